/*
 * Opens NetQuery windows against the shared test server, both through the servlet and straight
 * over JDBC, and drives them on the event thread. The helpers select columns, run queries, read
 * the result rows and close windows. The tests check the tree, the built queries, the results and
 * the charting, that bad input sends nothing, and that closing a window ends its session.
 */
package cms.apdutil.netquery;

import static cms.apdutil.netquery.TestSupport.click;
import static cms.apdutil.netquery.TestSupport.clickThenCloseDialog;
import static cms.apdutil.netquery.TestSupport.closeDialog;
import static cms.apdutil.netquery.TestSupport.onEdt;
import static cms.apdutil.netquery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class NetQueryTest {

  static final TestSupport server = TestSupport.shared();

  /**
   * The window is built later on the event thread, so this waits until the frame is showing.
   */
  static NetQuery open(boolean useServlet) throws Exception {
    final NetQuery nq = new NetQuery("127.0.0.1", "test", "user", "pass", server.url.toString(),
                                     useServlet, "demo", false);
    assertTrue(nq.makeConnection());
    nq.load();
    waitFor(new Callable<Boolean>() {
      public Boolean call() { return Boolean.valueOf(nq.frame != null && nq.frame.isShowing()); }
    });
    return nq;
  }

  /**
   * Finds a node by table and column name; a null column gives the table's own path, and a name
   * not found gives null.
   */
  static TreePath path(NetQuery nq, String table, String column) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) nq.tree.getModel().getRoot();
    for( int j = 0 ; j < root.getChildCount() ; j++ ) {
      DefaultMutableTreeNode t = (DefaultMutableTreeNode) root.getChildAt(j);
      if( !t.toString().equals(table) ) { continue; }
      if( column == null ) { return new TreePath(t.getPath()); }
      for( int i = 0 ; i < t.getChildCount() ; i++ ) {
        if( t.getChildAt(i).toString().equals(column) ) {
          return new TreePath(((DefaultMutableTreeNode) t.getChildAt(i)).getPath());
        }
      }
    }
    return null;
  }

  // selects the columns, runs the query with the condition and waits until it is done
  static void run(final NetQuery nq, final String condition, final TreePath[] columns) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        nq.tree.setSelectionPaths(columns);
        nq.conditionField.setText(condition);
        nq.runButton.doClick();
      }
    });
    // Run is enabled again only after every chunk of rows has been posted, so the results are
    // complete when this returns.
    waitFor(new Callable<Boolean>() {
      public Boolean call() { return Boolean.valueOf(nq.runButton.isEnabled()); }
    });
  }

  /**
   * Cells are joined with commas and each row ends with ";", for instance "2,120;".
   */
  static String rows(NetQuery nq) {
    StringBuffer sb = new StringBuffer();
    for( int r = 0 ; r < nq.resultModel.getRowCount() ; r++ ) {
      for( int c = 0 ; c < nq.resultModel.getColumnCount() ; c++ ) {
        sb.append(c == 0 ? "" : ",").append(nq.resultModel.getValueAt(r, c));
      }
      sb.append(";");
    }
    return sb.toString();
  }

  static void close(final Window window) throws Exception {
    onEdt(new Runnable() {
      // Sends WINDOW_CLOSING so the window's own listener runs, as a user closing it would.
      public void run() { window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)); }
    });
    assertFalse(window.isDisplayable());
  }

  @Test
  public void browseAndQueryThroughTheServlet() throws Exception {
    final NetQuery nq = open(true);
    assertEquals("NetQuery:  test@127.0.0.1  (demo)", nq.frame.getTitle());
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) nq.tree.getModel().getRoot();
    assertEquals("test@127.0.0.1", root.toString());
    assertEquals("reading", root.getChildAt(0).toString());
    assertEquals("sensor", root.getChildAt(1).toString());
    assertEquals(4, root.getChildAt(0).getChildCount());
    assertEquals("sensor.height  Type:  INT", nq.toolTips.get(path(nq, "sensor", "height").getLastPathComponent()));

    // only columns are selectable
    onEdt(new Runnable() {
      public void run() { nq.tree.setSelectionPath(path(nq, "reading", null)); }
    });
    // The table node is refused, so nothing is selected.
    assertNull(nq.tree.getSelectionPaths());

    // The unqualified temperature and the join on sensor name make the SELECT over reading and
    // sensor match each reading to its sensor.
    run(nq, "temperature > 13 AND reading.sensor = sensor.name",
        new TreePath[] { path(nq, "reading", "id"), path(nq, "sensor", "height") });
    assertEquals("reading.id", nq.resultModel.getColumnName(0));
    assertEquals("sensor.height", nq.resultModel.getColumnName(1));
    assertEquals("2,120;3,40;4,40;5,75;", rows(nq));
    assertEquals("Rows read:  4 of 4", nq.statusLabel.getText());

    click(nq.frame, "Chart");
    ChartDialog chart = null;
    Frame[] frames = Frame.getFrames();
    for( int i = 0 ; i < frames.length ; i++ ) {
      if( frames[i] instanceof ChartDialog && frames[i].isShowing() ) { chart = (ChartDialog) frames[i]; }
    }
    assertNotNull(chart);
    // The chart sees all four rows read.
    assertEquals(4, chart.numRows);
    close(chart);

    String session = ((NetQueryClientServletInterface) nq.nqi).sessionID;
    assertTrue(server.servlet.dbConTable.containsKey(session));
    close(nq.frame);
    assertFalse(server.servlet.dbConTable.containsKey(session));
  }

  @Test
  public void noColumnSelectedSendsNothing() throws Exception {
    final NetQuery nq = open(true);
    final NetQueryInterface real = nq.nqi;
    final int[] calls = { 0 };
    // The proxy counts every interface call while passing it on to the real connection.
    nq.nqi = (NetQueryInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { NetQueryInterface.class }, new InvocationHandler() {
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
          calls[0]++;
          return m.invoke(real, args);
        }
      });
    assertEquals("No columns selected.  Select one or more columns in the tree.",
                 clickThenCloseDialog(nq.frame, "Run Query"));
    // A query with no columns selected makes no call at all.
    assertEquals(0, calls[0]);
    close(nq.frame);
  }

  @Test
  public void wrongPasswordDoesNotConnect() throws Exception {
    final NetQuery nq = new NetQuery("127.0.0.1", "test", "user", "wrong", server.url.toString(),
                                     true, null, false);
    final boolean[] connected = { true };
    // makeConnection runs on its own thread because the client's error dialog blocks it until
    // closed.
    Thread login = new Thread() {
      public void run() { connected[0] = nq.makeConnection(); }
    };
    login.start();
    assertTrue(closeDialog().contains("Access denied"));
    login.join();
    assertFalse(connected[0]);
  }

  @Test
  public void queryStraightOverJdbc() throws Exception {
    final NetQuery nq = open(false);
    run(nq, "height < 100", new TreePath[] { path(nq, "sensor", "name") });
    assertEquals("east;south;", rows(nq));

    onEdt(new Runnable() {
      public void run() { nq.conditionField.setText("nothing > 1"); }
    });
    // The error message shows the nesting of calls, with setQuery wrapping countQuery.
    assertTrue(clickThenCloseDialog(nq.frame, "Run Query").startsWith("Error running the query:  setQuery():  countQuery():  Unknown column 'nothing'"));

    close(nq.frame);
    // Closing the window also closes the JDBC connection.
    assertTrue(((NetQueryDBConnection) nq.nqi).con.isClosed());
  }

}
