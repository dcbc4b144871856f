package cms.apdutil.netquery;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * <p>Title: NetQuerySplashScreen</p>
 * <p>Description: Splash screen for NetQuery applications.</p>
 */

public class NetQuerySplashScreen extends JWindow {

  String name;
  JLabel mainLabel, subLabel, actionLabel;

  public NetQuerySplashScreen(String n) {

    //Name of the application
    name = n;

    //Main label displays name of application
    mainLabel = new JLabel();
    mainLabel.setFont(new Font("SansSerif", Font.BOLD, 26));
    setMainLabel(name);
    mainLabel.setHorizontalAlignment(SwingConstants.CENTER);

    //Sub label used for version, etc
    subLabel = new JLabel();
    subLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
    setSubLabel(" ");
    subLabel.setHorizontalAlignment(SwingConstants.CENTER);

    //Action label used for loading status, etc
    actionLabel = new JLabel();
    actionLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
    setActionLabel(" ");
    actionLabel.setHorizontalAlignment(SwingConstants.CENTER);

    //Set window size and location
    setSize(400, 300);
    setLocationRelativeTo(null);

    //Put the components into a vertical box for display
    Box vBox = Box.createVerticalBox();
    vBox.setBorder(LineBorder.createBlackLineBorder());
    vBox.add(Box.createVerticalGlue());
    vBox.add(mainLabel);
    vBox.add(subLabel);
    vBox.add(Box.createVerticalStrut(30));
    vBox.add(actionLabel);
    vBox.add(Box.createVerticalGlue());
    Component[] components = vBox.getComponents();
    for(int i=0;i<components.length;i++) {
      ((JComponent)components[i]).setAlignmentX(JComponent.CENTER_ALIGNMENT);
      ((JComponent)components[i]).setAlignmentY(JComponent.CENTER_ALIGNMENT);
    }

    //Set the content pane
    Container cp = this.getContentPane();
    cp.setBackground(Color.white);
    cp.add(vBox);

  }

  public void display() {
    this.setVisible(true);
  }

  public void setMainLabel(String text) {
    mainLabel.setText(text);
    mainLabel.validate();
  }

  public void setSubLabel(String text) {
    subLabel.setText(text);
    subLabel.validate();
  }

  public void setActionLabel(String text) {
    actionLabel.setText(text);
    actionLabel.validate();
  }

  public void close() {
    this.setVisible(false);
  }

}
