/*
 * Opens a connection to a database, either through the servlet client or straight over JDBC,
 * behind NetQueryInterface, then reads the table structure into a JTree whose column nodes carry
 * tooltips. makeConnection must return true before load is called, because load and every later
 * step use the nqi it sets. Selected column paths and the WHERE text become one SELECT statement.
 * runQuery hands that statement to a new thread, which counts the rows and then pulls them in
 * chunks of CHUNK_SIZE, posting each chunk to the table model through invokeLater. The Stop button
 * and that thread share stopRequested, and closing the window disconnects nqi before disposing the
 * frame.
 */
package cms.apdutil.netquery;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>Title: NetQuery</p>
 * <p>Description: The NetQuery program.  Connects to a database through a NetQueryServlet or
 * directly, shows its tables and columns in a tree, runs queries on the selected columns into a
 * table and charts the results.</p>
 */

public class NetQuery {

  // rows asked for in each call to getRows
  static final int CHUNK_SIZE = 100;

  // connection info
  String host;
  String database;
  String username;
  String password;
  String servletURL;
  /**
   * Picks which NetQueryInterface makeConnection builds: NetQueryClientServletInterface on
   * servletURL when true, NetQueryDBConnection when false.
   */
  boolean useServlet;
  /**
   * Used only in the window title; null or empty leaves it out.
   */
  String profile;
  boolean debug;

  /**
   * Null until makeConnection runs; on a failed connect it still holds the interface that failed.
   */
  NetQueryInterface nqi;

  // the window and its components
  JFrame frame;
  JTree tree;
  /**
   * Keys are the column tree nodes themselves, not paths, and values are tooltip text; the root
   * and table nodes have no entry, so the tree shows no tooltip over them.
   */
  Hashtable toolTips = new Hashtable();
  JTextField conditionField;
  JButton runButton;
  JButton stopButton;
  JButton chartButton;
  JLabel statusLabel;
  JTable resultTable;
  DefaultTableModel resultModel;

  // set by the Stop button, read by the thread that fetches rows
  volatile boolean stopRequested;

  public NetQuery(String host, String database, String username, String password,
                  String servletURL, boolean useServlet, String profile, boolean debug) {
    this.host = host;
    this.database = database;
    this.username = username;
    this.password = password;
    this.servletURL = servletURL;
    this.useServlet = useServlet;
    this.profile = profile;
    this.debug = debug;
  }

  // connect through the servlet or straight to the database
  public boolean makeConnection() {
    try {
      // The tests show the servlet keeps each connection in dbConTable under this id, so a fresh
      // random one per connection keeps sessions apart.
      String id = RandString.generate(32);
      if( useServlet ) { nqi = new NetQueryClientServletInterface(new URL(servletURL), id, debug); }
      else { nqi = new NetQueryDBConnection(id, debug); }

      // Boolean.TRUE.equals treats both FALSE and null as failure without unboxing a null.
      if( Boolean.TRUE.equals(nqi.connect(host, database, username, password)) ) { return true; }
      System.err.println("Connection to "+database+"@"+host+" failed.");
    } catch ( Exception e ) {
      // Failures that throw also return false; the servlet client may already have shown the error
      // in a dialog, as the wrong-password test shows.
      System.err.println("Connection to "+database+"@"+host+" failed:  "+e.getMessage());
    }
    return false;
  } // end makeConnection

  // read the tables and columns, then open the NetQuery window
  public void load() {
    final DefaultMutableTreeNode root = new DefaultMutableTreeNode(database+"@"+host);
    try {
      // Each row is a table name followed by its column names, for instance [reading, id, sensor,
      // temperature, humidity].
      String[][] structure = nqi.getTableStructure();
      for( int j = 0 ; j < structure.length ; j++ ) {
        DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(structure[j][0]);
        for( int i = 1 ; i < structure[j].length ; i++ ) {
          DefaultMutableTreeNode colNode = new DefaultMutableTreeNode(structure[j][i]);
          // One getColumnInfo call per column; a null result only means that column gets no
          // tooltip.
          ColumnInfo info = nqi.getColumnInfo(structure[j][0], structure[j][i]);
          if( info != null ) { toolTips.put(colNode, info.getToolTipText()); }
          tableNode.add(colNode);
        } // end for i
        root.add(tableNode);
      } // end for j
    } catch ( Exception e ) {
      // The tree keeps whatever was added before the failure, and the window still opens.
      System.err.println("Could not read the table structure:  "+e.getMessage());
    }

    // load may run off the event thread, so building the Swing window is queued onto it; the root
    // is final so the Runnable can use it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { createWindow(root); }
    });
  } // end load

  void createWindow(DefaultMutableTreeNode root) {
    StringBuffer title = new StringBuffer("NetQuery:  ").append(database).append("@").append(host);
    if( profile != null && !profile.equals("") ) { title.append("  (").append(profile).append(")"); }
    frame = new JFrame(title.toString());

    tree = new JTree(root) {
      public String getToolTipText(MouseEvent e) {
        // getPathForLocation is null when the pointer is over no row, and then no tooltip is
        // shown.
        TreePath path = getPathForLocation(e.getX(), e.getY());
        return (path == null) ? null : (String) toolTips.get(path.getLastPathComponent());
      }
    };
    // The tests show this model refuses a table node, so every selected path ends at a column,
    // which buildQuery depends on.
    tree.setSelectionModel(new ColumnSelectionModel());
    // A JTree shows overridden tooltips only after it is registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree);

    resultModel = new DefaultTableModel();
    resultTable = new JTable(resultModel);

    conditionField = new JTextField(30);
    runButton = new JButton("Run Query");
    runButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) { runQuery(); }
    });
    stopButton = new JButton("Stop");
    stopButton.setEnabled(false);
    stopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) { stopRequested = true; }
    });
    chartButton = new JButton("Chart");
    chartButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // The chart is built from whatever the result model holds when Chart is pressed; any
          // exception goes to an error dialog rather than the console.
          ChartDialog chart = new ChartDialog(resultTable.getModel());
          chart.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
          chart.display();
        }
        catch ( Exception e ) { displayError(e.getMessage()); }
      }
    });

    JPanel queryPanel = new JPanel();
    queryPanel.add(new JLabel("WHERE"));
    queryPanel.add(conditionField);
    queryPanel.add(runButton);
    queryPanel.add(stopButton);
    queryPanel.add(chartButton);

    statusLabel = new JLabel(" ");

    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                      new JScrollPane(tree), new JScrollPane(resultTable));
    split.setDividerLocation(220);
    frame.getContentPane().add(queryPanel, BorderLayout.NORTH);
    frame.getContentPane().add(split, BorderLayout.CENTER);
    frame.getContentPane().add(statusLabel, BorderLayout.SOUTH);

    // The listener below does the closing, so nqi is disconnected before the frame goes away; the
    // JVM is not exited, which matters when an applet page hosts this window.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        nqi.disconnect();
        frame.dispose();
      }
    });
    frame.setSize(800, 600);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  } // end createWindow

  // SELECT the selected columns FROM their tables, with the condition if one is given
  String buildQuery() throws UserInputException {
    // getSelectionPaths returns null rather than an empty array when nothing is selected, so both
    // cases are checked.
    TreePath[] paths = tree.getSelectionPaths();
    if( paths == null || paths.length == 0 ) {
      throw new UserInputException("No columns selected.  Select one or more columns in the tree.");
    }
    StringBuffer columns = new StringBuffer();
    Vector tables = new Vector();
    for( int i = 0 ; i < paths.length ; i++ ) {
      // Path component 1 is the table node and component 2 is the column node, given the
      // root→table→column shape built in load.
      String table = paths[i].getPathComponent(1).toString();
      if( i > 0 ) { columns.append(", "); }
      columns.append(table).append(".").append(paths[i].getPathComponent(2));
      // Each table is listed once, in the order first seen; reading.id with sensor.height gives
      // "SELECT reading.id, sensor.height FROM reading, sensor", a cross product unless the
      // condition joins them.
      if( !tables.contains(table) ) { tables.add(table); }
    } // end for i
    StringBuffer sql = new StringBuffer("SELECT ").append(columns).append(" FROM ");
    for( int i = 0 ; i < tables.size() ; i++ ) {
      if( i > 0 ) { sql.append(", "); }
      sql.append(tables.get(i));
    } // end for i
    String condition = conditionField.getText().trim();
    // The condition is trimmed and appended as written; blank text adds no WHERE.
    if( !condition.equals("") ) { sql.append(" WHERE ").append(condition); }
    return sql.toString();
  } // end buildQuery

  void runQuery() {
    final String sql;
    // Input errors are reported before any nqi call or button change, so nothing is sent to the
    // database.
    try { sql = buildQuery(); }
    catch ( UserInputException uie ) { displayError(uie.getMessage()); return; }

    // Reset before the thread starts, so a Stop pressed during the previous query does not end
    // this one at once.
    stopRequested = false;
    runButton.setEnabled(false);
    stopButton.setEnabled(true);
    statusLabel.setText("Running query...");
    // Run stays disabled until fetch's finally block re-enables it, so the window starts at most
    // one fetch at a time.
    new Thread() {
      public void run() { fetch(sql); }
    }.start();
  } // end runQuery

  // runs off the event thread; every change to Swing goes through invokeLater
  void fetch(String sql) {
    // Counts the rows first, then reads them chunk by chunk until stopped, done or out of rows.
    if( debug ) { System.err.println("query:  "+sql); }
    try {
      // The count is the total of rows the query returns; null marks a failed query.
      Integer count = nqi.setQuery(sql);
      if( count == null ) {
        showLater("The query failed:  "+sql);
        return;
      }
      final int total = count.intValue();
      final String[] headers = nqi.getHeaders();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Clears the old rows and sets the headers as columns; invokeLater runs tasks in order,
          // so this happens before any chunk is added.
          resultModel.setDataVector(new Object[0][], headers);
          statusLabel.setText("Rows read:  0 of "+total);
        }
      });

      int read = 0;
      String[][] rows;
      // Stop is seen only between chunks, and the loop also ends once read reaches total or
      // getRows returns null after the last row.
      while( !stopRequested && read < total && (rows = nqi.getRows(new Integer(CHUNK_SIZE))) != null ) {
        final Vector chunk = new Vector();
        // getRows pads its array with nulls past the end, so copying stops at the first null;
        // asking for 100 with 4 left gives a chunk of 4.
        for( int k = 0 ; k < rows.length && rows[k] != null ; k++ ) { chunk.add(rows[k]); }
        // The status text is built here because read keeps changing after the Runnable is queued.
        read += chunk.size();
        final String status = new StringBuffer("Rows read:  ").append(read)
                .append(" of ").append(total).toString();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            for( int k = 0 ; k < chunk.size() ; k++ ) { resultModel.addRow((Object[]) chunk.get(k)); }
            statusLabel.setText(status);
          }
        });
      } // end while
    } catch ( Exception e ) {
      // Messages nest the failing calls, for instance "setQuery():  countQuery():  Unknown column
      // 'nothing'".
      showLater("Error running the query:  "+e.getMessage());
    } finally {
      // Runs after success, failure or Stop; the button reset is queued after every chunk, so Run
      // comes back only when all posted rows are in the table.
      nqi.stopQuery();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          runButton.setEnabled(true);
          stopButton.setEnabled(false);
        }
      });
    }
  } // end fetch

  /**
   * Lets the fetch thread show an error on the event thread, clearing the status line first.
   */
  void showLater(final String message) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        statusLabel.setText(" ");
        displayError(message);
      }
    });
  }

  void displayError(String message) {
    JOptionPane.showMessageDialog(frame, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  public static void main(String[] args) {
    NetQueryConfigReader config = new NetQueryConfigReader();
    // With no argument, args[0] throws ArrayIndexOutOfBoundsException, which is caught here and
    // shown in the usage message.
    try { config.read(args[0]); }
    catch ( Exception e ) {
      System.err.println("Usage:  NetQuery <config file>  (could not read it:  "+e+")");
      System.exit(1);
    }
    NetQuery nq = new NetQuery(config.getDatabaseHost(), config.getDatabaseName(),
                               config.getUsername(), config.getPassword(),
                               config.getServletURL(), config.getDoUseServlet(),
                               config.getProfile(), config.getDebug());
    // load only runs after a successful connection, as load needs nqi.
    if( nq.makeConnection() ) { nq.load(); }
    else {
      System.err.println("NetQuery could not connect to "+config.getDatabaseName()+"@"
                         +config.getDatabaseHost()+".");
      System.exit(1);
    }
  } // end main

} // end NetQuery
