/*
 * Hosts NetQueryApplet in a JFrame with an AppletStub fed from name/value pairs, pointed at the
 * shared test servlet. The tests log in through the form or the button, check that a NetQuery
 * window opens or that login fails, and after each test check that stop and destroy leave the
 * closed message.
 */
package cms.apdutil.netquery;

import static cms.apdutil.netquery.TestSupport.click;
import static cms.apdutil.netquery.TestSupport.closeDialog;
import static cms.apdutil.netquery.TestSupport.find;
import static cms.apdutil.netquery.TestSupport.onEdt;
import static cms.apdutil.netquery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

@SuppressWarnings("removal")
public class NetQueryAppletTest {

  static final TestSupport server = TestSupport.shared();
  NetQueryApplet applet;
  JFrame frame;

  // does the host's part, as examples/AppletHost does
  void startApplet(String... parameters) throws Exception {
    // servletURL always points at the test server; the pairs given come after it, so they can
    // override it.
    final Properties p = new Properties();
    p.setProperty("servletURL", server.url.toString());
    // Parameters come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
    for( int i = 0 ; i < parameters.length ; i += 2 ) { p.setProperty(parameters[i], parameters[i+1]); }
    onEdt(new Runnable() {
      public void run() {
        applet = new NetQueryApplet();
        applet.setStub(new AppletStub() {
          // Always active, unlike AppletHost, where activity follows the frame's visibility.
          public boolean isActive() { return true; }
          public URL getDocumentBase() { return null; }
          public URL getCodeBase() { return null; }
          public String getParameter(String name) { return p.getProperty(name); }
          public AppletContext getAppletContext() { return null; }
          public void appletResize(int width, int height) {}
        });
        frame = new JFrame();
        frame.getContentPane().add(applet);
        applet.init();
        applet.start();
        frame.setSize(400, 250);
        frame.setVisible(true);
      }
    });
  }

  @After
  public void destroy() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        applet.stop();
        applet.destroy();
      }
    });
    // Whatever happened in the test, stop and destroy must leave this label.
    assertNotNull(find(applet.getContentPane(), JLabel.class, "Program Closed.  Reload page to run again."));
    onEdt(new Runnable() {
      public void run() {
        // nq or its frame is null when login failed, so only an opened window is disposed.
        if( applet.nq != null && applet.nq.frame != null ) { applet.nq.frame.dispose(); }
        frame.dispose();
      }
    });
  }

  void waitForLabel(final String text) throws Exception {
    waitFor(new Callable<Boolean>() {
      public Boolean call() { return Boolean.valueOf(find(applet.getContentPane(), JLabel.class, text) != null); }
    });
  }

  void login(final String user, final String pass, final String profile) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        applet.userField.setText(user);
        applet.passField.setText(pass);
        applet.profileField.setText(profile);
        // Firing the password field's action does what pressing Enter there would do and starts
        // the login.
        applet.passField.postActionEvent();
      }
    });
  }

  @Test
  public void loginFormConnectsAndOpensNetQuery() throws Exception {
    startApplet("useLogin", "true", "useProfileLogin", "true");
    // The profile field appears only with useProfileLogin set.
    assertNotNull(find(applet.getContentPane(), JLabel.class, "profile (optional):  "));
    login("user", "pass", "demo");
    waitForLabel("Program up and running");
    assertTrue(applet.nq.frame.isShowing());
    // The profile entered in the form reaches the NetQuery window title.
    assertEquals("NetQuery:  test@127.0.0.1  (demo)", applet.nq.frame.getTitle());
  }

  @Test
  public void wrongPasswordFails() throws Exception {
    startApplet();
    // With no parameters there is no profile field.
    assertEquals(null, find(applet.getContentPane(), JLabel.class, "profile (optional):  "));
    login("user", "wrong", "");
    // The error dialog is closed first; the Login Failed label is then awaited.
    assertTrue(closeDialog().contains("Access denied"));
    waitForLabel("Login Failed");
    assertFalse(applet.loginOK);
  }

  @Test
  public void pushToLoginUsesTheParameters() throws Exception {
    startApplet("useLogin", "false", "username", "user", "password", "pass");
    // With useLogin false, the button logs in with the username and password parameters.
    click(applet.getContentPane(), "Push to Login");
    waitForLabel("Program up and running");
    assertTrue(applet.nq.frame.isShowing());
  }

}
