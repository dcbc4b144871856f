// Stands in for an applet host (no served one runs on Java 17): it hands the applet its
// parameters through an AppletStub, shows it in a frame, and starts and stops it. Nothing more.
// Arguments are the applet's parameters as name=value, for instance useLogin=false.

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

import cms.apdutil.netquery.NetQueryApplet;

@SuppressWarnings("removal")
public class AppletHost {

  public static void main(String[] args) {
    final Properties parameters = new Properties();
    for( int i = 0 ; i < args.length ; i++ ) {
      int eq = args[i].indexOf('=');
      if( eq > 0 ) { parameters.setProperty(args[i].substring(0, eq), args[i].substring(eq+1)); }
    }

    final NetQueryApplet applet = new NetQueryApplet();
    final JFrame frame = new JFrame("NetQuery Applet");
    applet.setStub(new AppletStub() {
      public boolean isActive() { return frame.isVisible(); }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return parameters.getProperty(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { frame.setSize(width, height); }
    });

    frame.getContentPane().add(applet);
    frame.setSize(400, 250);
    frame.setLocationRelativeTo(null);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        applet.stop();
        applet.destroy();
      }
    });
    applet.init();
    applet.start();
    frame.setVisible(true);
  } // end main

} // end AppletHost
