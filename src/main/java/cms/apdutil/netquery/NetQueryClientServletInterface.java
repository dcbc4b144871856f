/*
 * Client side of the query protocol: each public query method wraps its arguments with an
 * operation code in a RequestPackage, passes it to functionCall, and casts the first element of
 * the response's delivery array to its own return type. functionCall opens a fresh connection to
 * the servlet URL on every call, stamps the request with the session ID given at construction,
 * writes it as a serialized object, and reads back a ResponsePackage whose classes are limited to
 * primitives, java.lang and this class's own package. A response with a different session ID is
 * rejected. The wrappers catch any Exception, log it to stderr and return null or nothing.
 */
package cms.apdutil.netquery;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

public class NetQueryClientServletInterface implements NetQueryInterface {

  /**
   * Endpoint for every request; a new connection to it is opened per call.
   */
  URL servletURL;
  /**
   * Copied into each outgoing request and compared with the ID in each response.
   */
  String sessionID;
  boolean debug = false;

  public NetQueryClientServletInterface(URL sURL, String id) {
    servletURL = sURL;
    sessionID = id;
  }

  public NetQueryClientServletInterface(URL sURL, String id, boolean d) {
    this(sURL,id);
    debug = d;
    if(debug) { System.err.println("NetQueryClientServletInterface debug:  "+debug); }
    if(debug) { System.err.println("servlet:  "+servletURL); }
  }

  /**
   * Shows a modal error dialog with no parent frame; functionCall uses it for connection failures
   * and for error statuses from the servlet.
   */
  public void displayError(String message) {
    JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Sends one request and returns the decoded response. A connection setup failure shows a dialog
   * and is rethrown. A class-filter rejection or a session mismatch is thrown without a dialog. A
   * GENERAL_ERROR status shows a dialog, but the response is still returned.
   */
  public ResponsePackage functionCall(RequestPackage request) throws Exception {
    if(debug) { System.err.println("functionCall()"); }
    URLConnection con = null;

    // open URLConnection
    try {
      con = servletURL.openConnection();
      con.setDoInput(true);  // enables reading
      con.setDoOutput(true);  // enables writing
      // Disables caching so every call reaches the servlet rather than reusing an earlier reply.
      con.setUseCaches(false);

      con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
    } catch ( IOException ioe ) {
      this.displayError("Problem connecting to server.");
      System.err.println("Could not setup URLConnection:  "+ioe.getMessage());
      // Rethrown after the dialog so the calling wrapper logs it and returns null.
      throw ioe;
    }

    // add sessionID to request
    request.setSessionID(sessionID);

    // write request data
    ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
    // The whole request is written, flushed and the output closed before the input stream is
    // requested, so the servlet has the complete object before any reply is read.
    out.writeObject(request);
    out.flush();
    out.close();

    // read response
    ObjectInputStream in = new ObjectInputStream(con.getInputStream()) {
      // Runs for each class named in the stream before its objects are built. An unaccepted class
      // ends the read with InvalidClassException, which leaves functionCall through the finally
      // block.
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        Class c = super.resolveClass(desc);
        if( !isResponseClass(c) ) {
          throw new InvalidClassException(desc.getName(), "Unexpected class in response");
        }
        return c;
      }
    };
    try {
      ResponsePackage response = (ResponsePackage) in.readObject();

      // A mismatch throws, so a reply belonging to another session never reaches the caller.
      if( !response.getSessionID().equals(sessionID) ) {
        throw new Exception("Session ID Mismatch");
      }

      // check for error conditions
      if( response.getStatusID() == GENERAL_ERROR ) {
        Object[] delivery = response.getDelivery();
        String error = (String) delivery[0];
        // Messages containing "Syntax error" get a generic hint about the input fields; any other
        // message is shown verbatim.
        if( error.matches(".*Syntax error.*") ) {
          this.displayError("There was a problem executing your request.  Check the input fields for errors.");
        } else {
          this.displayError("ERROR from Servlet:  "+error);
        }
      }

      return response;
    } finally { in.close(); }
  }

  /**
   * Returns everything before the last dot of the class name, e.g. "java.lang.String" gives
   * "java.lang"; a name with no dot gives "".
   */
  private static String packageOf(Class c) {
    String name = c.getName();
    int dot = name.lastIndexOf('.');
    return (dot < 0) ? "" : name.substring(0, dot);
  }

  /**
   * Accepts a class if, after stripping all array dimensions, it is primitive or sits exactly in
   * java.lang or this class's package. For example, String[][] reduces to String and passes, while
   * a java.util class fails. Subpackages such as java.lang.reflect do not count as java.lang.
   */
  private static boolean isResponseClass(Class c) {
    while( c.isArray() ) { c = c.getComponentType(); }
    if( c.isPrimitive() ) { return true; }
    String pkg = packageOf(c);
    return pkg.equals("java.lang") || pkg.equals(packageOf(NetQueryClientServletInterface.class));
  }

  /**
   * Returns the Boolean sent by the servlet on CONNECT_OK and false on CONNECT_FAILED or any other
   * status. Returns null when functionCall or the cast throws.
   */
  public Boolean connect(String host, String database, String username, String password) {
    if(debug) { System.err.println("calling CONECT_TO_DATABASE..."); }
    if(debug) { System.err.println("connection info:\n"+
                                   " servlet:   "+servletURL+"\n"+
                                   " host:      "+host+"\n"+
                                   " database:  "+database+"\n"+
                                   " username:  "+username+"\n"+
                                   " password:  ****"); }

    // Arguments go in the same order as the interface's connect parameters: host, database,
    // username, password.
    RequestPackage request = new RequestPackage(CONNECT_TO_DATABASE,
                                                new Object[] { host, database, username, password });

    try {
      ResponsePackage response = functionCall(request);

      int statusID = response.getStatusID();
      Object[] delivery = response.getDelivery();
      if( statusID == CONNECT_OK ) {
        System.err.println("Connection OK.  "+delivery[0]);
        return (Boolean) delivery[0];
      }
      if( statusID == CONNECT_FAILED ) {
        System.err.println("CONNECTION ERROR:  "+delivery[0]);
        return false;
      }

      System.err.println("Impossible point reached.");
      return false;

    } catch (Exception e) {
      System.err.println("ERROR:  CONNECT_TO_DATABASE:  "+e.getMessage());
    }
    return null;
  }

  public String[][] getTableStructure() {
    if(debug) { System.err.println("Calling GET_TABLE_STRUCTURE"); }

    // No-argument operations send a null argument array.
    RequestPackage request = new RequestPackage(GET_TABLE_STRUCTURE, null);

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      // If delivery[0] is not a String[][], for example the error String of a GENERAL_ERROR reply,
      // the cast throws and the method returns null.
      return (String[][]) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  GET_TABLE_STRUCTURE:  "+e.getMessage());
    }
    return null;
  }

  public String[][] getDataArray(String sql) {
    if(debug) { System.err.println("Calling GET_DATA_ARRAY"); }

    RequestPackage request = new RequestPackage(GET_DATA_ARRAY, new Object[] {sql});

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      return (String[][]) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  GET_DATA_ARRAY:  "+e.getMessage());
    }
    return null;
  }

  public ColumnInfo getColumnInfo(String tableName, String colName) {
    if(debug) { System.err.println("Calling GET_COLUMN_INFO"); }

    RequestPackage request = new RequestPackage(GET_COLUMN_INFO, new Object[] {tableName, colName});

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      return (ColumnInfo) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  GET_COULUMN_INFO:  "+e.getMessage());
    }
    return null;
  }

  public Integer countQuery(String sql) {
    if(debug) { System.err.println("Calling COUNT_QUERY"); }

    RequestPackage request = new RequestPackage(COUNT_QUERY, new Object[] {sql});

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      return (Integer) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  COUNT_QUERY:  "+e.getMessage());
    }
    return null;
  }

  public Integer setQuery(String sql) {
    if(debug) { System.err.println("Calling SET_QUERY..."); }

    RequestPackage request = new RequestPackage(SET_QUERY, new Object[] {sql});

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      return (Integer) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  SET_QUERY:  "+e.getMessage());
    }
    return null;
  }

  public String[] getHeaders() {
    if(debug) { System.err.println("calling GET_HEADERS..."); }

    RequestPackage request = new RequestPackage(GET_HEADERS, null);

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      return (String[]) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  GET_HEADERS:  "+e.getMessage());
    }
    return null;
  }

  public String[] getRow() {
    if(debug) { System.err.println("calling GET_ROW..."); }

    RequestPackage request = new RequestPackage(GET_ROW, null);

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      return (String[]) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  GET_ROW:  "+e.getMessage());
    }
    return null;
  }

  /**
   * The requested row count travels boxed as the single argument.
   */
  public String[][] getRows(Integer numRows) {
    if(debug) { System.err.println("calling GET_ROWS..."); }

    RequestPackage request = new RequestPackage(GET_ROWS, new Object[] {numRows});

    try {
      ResponsePackage response = functionCall(request);

      Object[] delivery = response.getDelivery();

      return (String[][]) delivery[0];

    } catch (Exception e) {
      System.err.println("ERROR:  GET_ROWS:  "+e.getMessage());
    }
    return null;
  }

  /**
   * The response is ignored; only failures are logged.
   */
  public void stopQuery() {
    if(debug) { System.err.println("calling STOP_QUERY..."); }

    RequestPackage request = new RequestPackage(STOP_QUERY, null);

    try {
      functionCall(request);

    } catch (Exception e) {
      System.err.println("ERROR:  STOP_QUERY:  "+e.getMessage());
    }
  }

  /**
   * As with stopQuery, only a failure leaves a trace, on stderr.
   */
  public void disconnect() {
    if(debug) { System.err.println("calling DISCONNECT..."); }

    RequestPackage request = new RequestPackage(DISCONNECT, null);

    try {
      functionCall(request);

    } catch (Exception e) {
      System.err.println("ERROR:  DISCONNECT:  "+e.getMessage());
    }
  }
}
