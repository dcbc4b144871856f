/*
 * Starts the servlet in an embedded Jetty server on loopback, on a port chosen when it opens, and
 * gives tests helpers that drive it either directly or through Swing. Direct tests serialize a
 * RequestPackage to the servlet's URL and read back a ResponsePackage. GUI tests click buttons on
 * the event dispatch thread, then poll until a modal dialog is showing, read its option pane
 * message and dispose of it. Both clicking helpers locate their button through the recursive find,
 * and dialog polling goes through waitFor.
 */
package cms.apdutil.netquery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The servlet in an embedded Jetty on a free loopback port, and what the GUI tests need to
 * drive Swing without waiting on a modal dialog.
 */
public class TestSupport {

  Server server;
  NetQueryServlet servlet = new NetQueryServlet();
  URL url;

  public TestSupport() throws Exception {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/NetQuery");
    context.addServlet(new ServletHolder(servlet), "/NetQueryServlet");
    server.setHandler(context);
    server.start();
    // The port is read only after start, because the connector is given no fixed port and learns
    // its real one when it opens.
    url = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/NetQuery/NetQueryServlet");
  }

  static TestSupport shared;

  // one server for all the tests that need it
  public static synchronized TestSupport shared() {
    try {
      // Created lazily once; the synchronized method keeps two threads calling it first from
      // starting two servers.
      if( shared == null ) { shared = new TestSupport(); }
      return shared;
    } catch ( Exception e ) { throw new IllegalStateException(e); }
  }

  public void stop() throws Exception {
    server.stop();
  }

  // posts a request straight to the servlet, as the client does, but shows no dialog
  public ResponsePackage post(String sessionID, int functionID, Object[] parameters) throws Exception {
    RequestPackage request = new RequestPackage(functionID, parameters);
    request.setSessionID(sessionID);
    URLConnection con = url.openConnection();
    con.setDoOutput(true);
    ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
    out.writeObject(request);
    // Closing flushes the whole serialized request out before the response stream is opened and
    // read.
    out.close();
    ObjectInputStream in = new ObjectInputStream(con.getInputStream());
    ResponsePackage response = (ResponsePackage) in.readObject();
    in.close();
    return response;
  }

  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // Polls every 50 ms and gives up after 20 seconds.
    long end = System.currentTimeMillis() + 20000;
    while( !condition.call().booleanValue() ) {
      if( System.currentTimeMillis() > end ) { throw new AssertionError("timed out"); }
      Thread.sleep(50);
    }
    // An empty invokeAndWait makes events already queued on the event dispatch thread run before
    // the caller continues.
    onEdt(new Runnable() { public void run() {} });
  }

  // the first component of the class, and with the text where one is given
  public static Component find(Container c, Class type, String text) {
    Component[] children = c.getComponents();
    for( int i = 0 ; i < children.length ; i++ ) {
      Component child = children[i];
      // With null text any component of the type matches; otherwise only buttons and labels whose
      // text equals it do. The search is depth first, checking a child before its descendants.
      if( type.isInstance(child) && (text == null
          || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
          || (child instanceof JLabel && text.equals(((JLabel) child).getText()))) ) { return child; }
      if( child instanceof Container ) {
        Component found = find((Container) child, type, text);
        if( found != null ) { return found; }
      }
    }
    return null;
  }

  public static void click(final Container c, final String text) throws Exception {
    onEdt(new Runnable() {
      public void run() { ((AbstractButton) find(c, AbstractButton.class, text)).doClick(); }
    });
  }

  // clicks without waiting on the modal dialog that the click opens, then closes it
  public static String clickThenCloseDialog(final Container c, final String text) throws Exception {
    // invokeLater is used because doClick on a button that opens a modal dialog does not return
    // until the dialog closes, so waiting on it would hang.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { ((AbstractButton) find(c, AbstractButton.class, text)).doClick(); }
    });
    return closeDialog();
  }

  // waits for a message dialog, closes it and returns its message
  public static String closeDialog() throws Exception {
    final JDialog[] dialog = new JDialog[1];
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        Window[] windows = Window.getWindows();
        for( int i = 0 ; i < windows.length ; i++ ) {
          // If several dialogs are showing, the last one in window order is kept.
          if( windows[i] instanceof JDialog && windows[i].isShowing() ) { dialog[0] = (JDialog) windows[i]; }
        }
        return Boolean.valueOf(dialog[0] != null);
      }
    });
    Object message = ((JOptionPane) find(dialog[0], JOptionPane.class, null)).getMessage();
    // A message placed in a scroll pane is expected to hold a text area, whose text is returned
    // instead; any other non-string message is returned through String.valueOf.
    if( message instanceof JScrollPane ) {
      message = ((JTextArea) ((JScrollPane) message).getViewport().getView()).getText();
    }
    onEdt(new Runnable() { public void run() { dialog[0].dispose(); } });
    return String.valueOf(message);
  }

}
