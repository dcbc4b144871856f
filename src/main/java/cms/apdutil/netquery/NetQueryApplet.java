/*
 * Applet front end that reads its settings from applet parameters and shows either a login form or
 * a single login button. An action on either starts a worker thread that runs connectToDB, which
 * builds the NetQuery object behind a splash screen, connects, loads and records the outcome in
 * loginOK. Back on the Swing event thread, that outcome either replaces the content pane with a
 * running notice or reports failure. init must run before connectToDB, because it sets the fields
 * and text fields that connectToDB reads.
 */
package cms.apdutil.netquery;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.jfree.layout.CenterLayout;

public class NetQueryApplet extends JApplet {

  NetQuery nq;

  JTextField userField;
  JPasswordField passField;
  JTextField profileField;

  JLabel loginLabel;
  JPanel loginPanel;

  boolean useLogin;
  boolean useProfileLogin;

  String servletURL;

  boolean loginOK;

  NetQueryApplet thisApplet;

  /**
   * Like most of the parameter getters, this falls back to a default when the parameter is missing
   * or empty, so it never returns null; getDefaultProfile is the one with no default.
   */
  private String getServletURL() {
    String sURL = getParameter("servletURL");
    if(sURL == null || sURL.equals(""))
      sURL = "http://127.0.0.1:8080/NetQuery/NetQueryServlet";
    return sURL;
  }

  private String getDatabaseHost() {
    String databaseHost = getParameter("databaseHost");
    if(databaseHost == null || databaseHost.equals(""))
      databaseHost = "127.0.0.1";
    return databaseHost;
  }

  private String getDatabaseName() {
    String databaseName = getParameter("databaseName");
    if(databaseName == null || databaseName.equals(""))
      databaseName = "test";
    return databaseName;
  }


  /**
   * A missing or empty value means true; any value other than true, in any letter case, means
   * false.
   */
  private boolean getUseLogin() {
    String useLoginString = getParameter("useLogin");
    if(useLoginString == null || useLoginString.equals(""))
      return true;
    if(useLoginString.equalsIgnoreCase("true"))
      return true;
    else
      return false;
  }

  private String getUsername() {
    String username = getParameter("username");
    if(username == null || username.equals(""))
      username = "user";
    return username;
  }

  private String getPassword() {
    String password = getParameter("password");
    if(password == null || password.equals(""))
      password = "pass";
    return password;
  }

  /**
   * Unlike useLogin, a missing value here means false.
   */
  private boolean getUseProfileLogin() {
    String useProfileLoginString = getParameter("useProfileLogin");
    if(useProfileLoginString == null || useProfileLoginString.equals(""))
      return false;
    if(useProfileLoginString.equalsIgnoreCase("true"))
      return true;
    else
      return false;
  }

  /**
   * Returns null when the parameter is absent, and connectToDB passes that on as the profile.
   */
  private String getDefaultProfile() {
    String defaultProfile = getParameter("defaultProfile");
    return defaultProfile;
  }

  public void init() {

    // Logs the resolved parameters to standard error with the password masked.
    System.err.println(new StringBuffer().append("PARAMETERS:  \n")
                        .append("   servletURL:       ").append(getServletURL()).append("\n")
                        .append("   databaseHost:     ").append(getDatabaseHost()).append("\n")
                        .append("   databaseName:     ").append(getDatabaseName()).append("\n")
                        .append("   useLogin:         ").append(getUseLogin()).append("\n")
                        .append("   username:         ").append(getUsername()).append("\n")
                        .append("   password:         ").append("********").append("\n")
                        .append("   useProfileLogin:  ").append(getUseProfileLogin()).append("\n")
                        .append("   defaultProfile:   ").append(getDefaultProfile()).toString());
 
    String vers = System.getProperty("java.version");
    // A plain string comparison: 1.3.1 sorts before 1.4 and triggers the warning, while 1.4.2 does
    // not; the applet continues in either case.
    if(vers.compareTo("1.4") < 0) {
      System.out.println(
              "!!!WARNING: NetQuery must be run with a 1.4 or higher version VM!!!");
    }
    System.err.println("java.version:  " + vers);

    try {
      UIManager.setLookAndFeel(
              UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception exc) {
      System.err.println("Error loading L&F: " + exc);
    }

    // Lets the anonymous listener, thread and runnable below reach the applet's methods.
    thisApplet = this;

    servletURL = getServletURL();
    useLogin = getUseLogin();
    useProfileLogin = getUseProfileLogin();

    loginLabel = new JLabel();

    // Shared by the text fields and the login button; each action event starts a separate worker
    // thread, so the connection runs off the Swing event thread.
    ActionListener loginListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        loginLabel.setText("Attempting Login...");

        final Thread loginWorker = new Thread() {
          public void run() {

          thisApplet.connectToDB();

            // Swing components are changed on the event thread, after connectToDB has set loginOK.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                if(loginOK) {
                  loginLabel.setText("Login Successful");
                  thisApplet.getContentPane().removeAll();
                  //layout and add components to contentPane
                  JPanel panel = new JPanel();
                  panel.setLayout(new BorderLayout());
                  // loginLabel now refers to the label on the new panel, which is the one destroy
                  // later updates.
                  loginLabel = new JLabel("Program up and running", JLabel.CENTER);
                  panel.add(loginLabel, BorderLayout.CENTER);
                  panel.setBorder(new BevelBorder(BevelBorder.RAISED));
                  thisApplet.setContentPane(panel);
                }
                else
                  loginLabel.setText("Login Failed");
              }
            });

          }
        };

        loginWorker.start();
      }
    };


    // Stacks the status label, a 10 pixel gap, then either the form or the button.
    loginPanel = new JPanel();
    loginPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
    loginPanel.setLayout(new BoxLayout(loginPanel, BoxLayout.Y_AXIS));


    // add to login panel
    loginLabel.setAlignmentX(0.5f);
    loginPanel.add(loginLabel);

    loginPanel.add(Box.createVerticalStrut(10));


    if(useLogin) {

      loginLabel.setText("Enter username and password to login.");

      userField = new JTextField();
      userField.setColumns(10);
      passField = new JPasswordField();
      passField.setColumns(10);
      // Always created and listened to, but shown only when useProfileLogin is true, which is also
      // the only case in which connectToDB reads it.
      profileField = new JTextField();
      profileField.setColumns(10);

      userField.addActionListener(loginListener);
      passField.addActionListener(loginListener);
      profileField.addActionListener(loginListener);

      Box vBox1 = Box.createVerticalBox();
      Box vBox2 = Box.createVerticalBox();
      Box hBox = Box.createHorizontalBox();

      // Maximum sizes stop BoxLayout from stretching the fields across the full width.
      Dimension fieldSize = new Dimension(130,18);
      userField.setMaximumSize(fieldSize);
      passField.setMaximumSize(fieldSize);
      profileField.setMaximumSize(fieldSize);

      JLabel userLabel = new JLabel("username:  ");
      // Right-aligned labels in the left column meet left-aligned fields in the right column, so
      // each label sits beside its field row by row.
      userLabel.setAlignmentX(1.0f);
      vBox1.add(userLabel);
      userField.setAlignmentX(0.0f);
      vBox2.add(userField);
      JLabel passLabel = new JLabel("password:  ");
      passLabel.setAlignmentX(1.0f);
      vBox1.add(passLabel);
      passField.setAlignmentX(0.0f);
      vBox2.add(passField);

      if(useProfileLogin) {
        JLabel profileLabel = new JLabel("profile (optional):  ");
        profileLabel.setAlignmentX(1.0f);
        vBox1.add(profileLabel);
        profileField.setAlignmentX(0.0f);
        vBox2.add(profileField);
      }

      hBox.add(vBox1);
      hBox.add(vBox2);
      JPanel hBoxPanel = new JPanel();
      hBoxPanel.setAlignmentX(0.5f);
      hBoxPanel.add(hBox);

      loginPanel.add(hBoxPanel);

      userField.requestFocus();

    }
    else {
      loginLabel.setText("Welcome to NetQuery");
      JPanel buttonPanel = new JPanel();
      // Setting all three sizes fixes the panel at 200 by 80, and CenterLayout centers the button
      // inside it.
      Dimension d = new Dimension(200,80);
      buttonPanel.setMinimumSize(d);
      buttonPanel.setMaximumSize(d);
      buttonPanel.setPreferredSize(d);
      buttonPanel.setAlignmentX(0.5f);
      buttonPanel.setLayout(new CenterLayout());
      JButton loginButton = new JButton("Push to Login");
      loginButton.addActionListener(loginListener);
      loginButton.setAlignmentX(0.5f);
      buttonPanel.add(loginButton);

      loginPanel.add(Box.createVerticalGlue());
      loginPanel.add(buttonPanel);

    }
    getContentPane().add(loginPanel);
    
  }

  /**
   * Credentials come from the form when useLogin is true and from the username and password
   * parameters otherwise. The profile is the field text when useProfileLogin is true and the
   * defaultProfile parameter otherwise, which may be null.
   */
  public void connectToDB() {


    String host = getDatabaseHost();
    String database = getDatabaseName();
    String user;
    String pass;
    if(useLogin) {
      user = userField.getText();
      pass = new String(passField.getPassword());
    }
    else {
      user = getUsername();
      pass = getPassword();
    }
    String profile = "";
    if(useProfileLogin) {
      profile = profileField.getText();
    }
    else
      profile = getDefaultProfile();

    NetQuerySplashScreen splash =
            new NetQuerySplashScreen("NetQuery ver. 1.2.3");
    splash.setSubLabel(new StringBuffer()
            .append(database).append("@").append(host).toString());
    splash.display();

    splash.setActionLabel("Initializing NetQuery...");
    nq = new NetQuery(host, database, user, pass, servletURL, true, profile, false);

    splash.setActionLabel(new StringBuffer().
            append("Connecting to ").append(host).append("...").toString());
    // load runs only after a successful connection; loginOK is set in both cases, and the splash
    // screen is closed either way.
    boolean success = nq.makeConnection();

    if(success) {
      splash.setActionLabel("Loading NetQuery...");
      nq.load();
      loginOK = true;
    }
    else
      loginOK = false;

    splash.setActionLabel("NetQuery up and running...");
    splash.close();

  }

  public void destroy() {
    // Updates whichever label loginLabel refers to now: the login status label, or the running
    // notice after a successful login.
    loginLabel.setText("Program Closed.  Reload page to run again.");
    super.destroy();
  }


}
