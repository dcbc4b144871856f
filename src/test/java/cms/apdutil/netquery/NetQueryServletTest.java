/*
 * Exercises the servlet through NetQueryClientServletInterface over a full session, and through
 * raw posts of function IDs to check that every failure comes back as GENERAL_ERROR with its
 * message. Also checks that the client shows servlet errors in a dialog and returns null, and that
 * stopping a server disconnects every session it holds.
 */
package cms.apdutil.netquery;

import static cms.apdutil.netquery.NetQueryInterface.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NetQueryServletTest {

  static final TestSupport server = TestSupport.shared();

  @Test
  public void oneSessionThroughTheClient() throws Exception {
    // The client picks the session id, and the servlet keys the connection by it.
    NetQueryClientServletInterface client = new NetQueryClientServletInterface(server.url, "session-1");
    assertEquals(Boolean.TRUE, client.connect("127.0.0.1", "test", "user", "pass"));

    String[][] structure = client.getTableStructure();
    assertEquals("[reading, id, sensor, temperature, humidity]", Arrays.toString(structure[0]));
    assertEquals("[sensor, name, height]", Arrays.toString(structure[1]));
    assertEquals("reading.temperature  Type:  DOUBLE",
                 client.getColumnInfo("reading", "temperature").getToolTipText());

    String[][] data = client.getDataArray("SELECT id, sensor FROM reading WHERE id < 3");
    // Row 0 of a data array holds the headers, qualified as table.column; the data rows follow.
    assertEquals("[[reading.id, reading.sensor], [1, north], [2, north]]", Arrays.deepToString(data));
    assertEquals(new Integer(2), client.countQuery("SELECT sensor FROM reading WHERE sensor = 'north'"));
    assertEquals(new Integer(5), client.countQuery("SELECT DISTINCT sensor FROM reading"));

    assertEquals(new Integer(5), client.setQuery("SELECT id, humidity FROM reading ORDER BY id"));
    assertArrayEquals(new String[] { "reading.id", "reading.humidity" }, client.getHeaders());
    // getRow takes one row, so getRows(6) then gets the four left plus two nulls of padding, and a
    // database null comes back as null.
    assertArrayEquals(new String[] { "1", "80" }, client.getRow());
    String[][] rows = client.getRows(new Integer(6));
    assertEquals("[[2, 75], [3, null], [4, 60], [5, 70], null, null]", Arrays.deepToString(rows));
    assertNull(client.getRows(new Integer(6)));
    client.stopQuery();

    assertTrue(server.servlet.dbConTable.containsKey("session-1"));
    client.disconnect();
    // Disconnect removes the session from the servlet's table.
    assertFalse(server.servlet.dbConTable.containsKey("session-1"));
  }

  @Test
  public void errorsComeBackAsGeneralError() throws Exception {
    // A failed connect comes back with the session id echoed and the error text in delivery[0].
    ResponsePackage response = server.post("session-2", CONNECT_TO_DATABASE,
                                           new Object[] { "127.0.0.1", "test", "user", "wrong" });
    assertEquals(GENERAL_ERROR, response.getStatusID());
    assertEquals("session-2", response.getSessionID());
    assertTrue((String) response.getDelivery()[0], ((String) response.getDelivery()[0]).contains("Access denied"));

    server.post("session-2", CONNECT_TO_DATABASE, new Object[] { "127.0.0.1", "test", "user", "pass" });
    response = server.post("session-2", GET_DATA_ARRAY, new Object[] { "SELECT nothing FROM reading" });
    assertEquals(GENERAL_ERROR, response.getStatusID());
    assertTrue(((String) response.getDelivery()[0]).startsWith("getDataArray():  Unknown column 'nothing'"));

    // An unknown function ID is answered with an error, not an exception.
    response = server.post("session-2", 12345, null);
    assertEquals(GENERAL_ERROR, response.getStatusID());
    assertEquals("ERROR:  Function not linked.  FunctionID: 12345", response.getDelivery()[0]);

    server.post("session-2", DISCONNECT, null);
    response = server.post("session-2", GET_TABLE_STRUCTURE, null);
    // After DISCONNECT the session is gone, so later calls on it fail.
    assertEquals(GENERAL_ERROR, response.getStatusID());
  }

  @Test
  public void clientShowsTheServletsError() throws Exception {
    final NetQueryClientServletInterface client = new NetQueryClientServletInterface(server.url, "session-3");
    client.connect("127.0.0.1", "test", "user", "pass");
    // Starts as a non-null marker, so the null assertion shows the call really returned null.
    final String[][][] result = { { { "not yet" } } };
    Thread call = new Thread() {
      public void run() { result[0] = client.getDataArray("SELECT nothing FROM reading"); }
    };
    call.start();
    // The client blocks in its error dialog until it is closed, which is why the call runs on its
    // own thread.
    String message = TestSupport.closeDialog();
    assertTrue(message, message.startsWith("ERROR from Servlet:  getDataArray():  Unknown column"));
    call.join();
    assertNull(result[0]);
  }

  @Test
  public void destroyDisconnectsEverySession() throws Exception {
    // A separate server, so stopping it leaves the shared one running.
    TestSupport other = new TestSupport();
    other.post("session-4", CONNECT_TO_DATABASE, new Object[] { "127.0.0.1", "test", "user", "pass" });
    NetQueryDBConnection session = (NetQueryDBConnection) other.servlet.dbConTable.get("session-4");
    assertFalse(session.con.isClosed());
    // Stopping the server closes each session's JDBC connection and empties the table.
    other.stop();
    assertTrue(session.con.isClosed());
    assertTrue(other.servlet.dbConTable.isEmpty());
  }
}
