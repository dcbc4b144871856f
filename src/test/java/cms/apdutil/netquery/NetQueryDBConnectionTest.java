/*
 * Runs a direct JDBC session against the test database: rows are read in chunks that are padded
 * with nulls, reading after stopQuery fails, a bad column fails, and disconnect closes the
 * connection. Also checks the error text for a wrong password and for a database name that carries
 * a driver option.
 */
package cms.apdutil.netquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class NetQueryDBConnectionTest {

  @Test
  public void rowWithNullInTheFirstColumnIsReturned() throws Exception {
    NetQueryDBConnection db = new NetQueryDBConnection("direct");
    assertEquals(Boolean.TRUE, db.connect("127.0.0.1", "test", "user", "pass"));
    assertEquals(new Integer(2), db.setQuery("SELECT humidity, id FROM reading WHERE id IN (3, 4) ORDER BY id"));
    // A null in the first column stays a null value inside its row; the array of 3 is padded with
    // null after the last of the two rows.
    assertEquals("[[null, 3], [60, 4], null]", Arrays.deepToString(db.getRows(new Integer(3))));
    // Once all rows are read, getRows returns null.
    assertNull(db.getRows(new Integer(3)));
    db.stopQuery();
    try {
      db.getRows(new Integer(3));
      fail();
    } catch ( Exception e ) {
      // Errors carry the method name as a prefix, followed by the driver's message.
      assertTrue(e.getMessage(), e.getMessage().startsWith("getRows():  Operation not allowed after ResultSet closed"));
    }

    try {
      db.setQuery("SELECT nothing FROM reading");
      fail();
    } catch ( Exception e ) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("setQuery():  Unknown column 'nothing'"));
    }
    db.disconnect();
    assertTrue(db.con.isClosed());
  }

  @Test
  public void wrongPasswordOrDatabaseThrows() {
    try {
      new NetQueryDBConnection("direct").connect("127.0.0.1", "test", "user", "wrong");
      fail();
    } catch ( Exception e ) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Couldn't connect to database:  Access denied"));
    }
    // a database name that would carry a driver option into the url
    try {
      new NetQueryDBConnection("direct").connect("127.0.0.1", "test?useSSL=false", "user", "pass");
      fail();
    } catch ( Exception e ) {
      // The name is refused before connecting, with host and database shown joined by a slash.
      assertEquals("Couldn't connect to database:  Invalid host or database:  127.0.0.1/test?useSSL=false", e.getMessage());
    }
  }

}
