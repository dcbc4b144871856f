/*
 * Keeps one NetQueryDBConnection per client session ID and runs database calls on it for
 * serialized requests. doPost reads one RequestPackage from the request body through a class
 * filter, creates the session's connection the first time its ID is seen, refreshes its access
 * time, switches on the function ID and writes back one ResponsePackage carrying the same session
 * ID. A timer started in init disconnects sessions left idle too long, and destroy cancels that
 * timer and disconnects every remaining session. dbConTable is shared by request threads and the
 * timer thread.
 */
package cms.apdutil.netquery;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: NetQueryServlet</p>
 * <p>Description: Servlet for NetQuery.  Capable of connecting to a SQL database and
 * executing queries, then returning the results to a NetQueryClient in a ResponsePackage
 * object.</p>
 */

public class NetQueryServlet extends HttpServlet {

  /**
   * Maps session ID strings to their NetQueryDBConnection; entries are added by doPost and removed
   * by DISCONNECT, the idle sweep and destroy.
   */
  Hashtable dbConTable;
  Timer timer;
  /**
   * When true, per-call and per-sweep log lines are written; nothing in this class sets it.
   */
  boolean debug = false;

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    log("NetQueryServlet started.");
    System.err.println("NetQueryServlet started.");
    dbConTable = new Hashtable();

    //Timer and timer task to clean out dead connections when inactive for a long time
    TimerTask cleanupTask = new TimerTask() {
      // Runs on the timer's own thread, so it walks dbConTable while doPost may be changing it.
      public void run() {
        //Check all connections to see if it is time to disconnect
        Enumeration keyEnum = dbConTable.keys();
        while(keyEnum.hasMoreElements()) {
          String id = (String)keyEnum.nextElement();
          NetQueryDBConnection nqdbc = (NetQueryDBConnection)dbConTable.get(id);
          // Idle time in seconds: a last access 1,200,000 ms ago gives 1200.0, which passes the
          // 1000-second limit below.
          double duration = (System.currentTimeMillis() - nqdbc.getLastAccessTime()) / 1000.0;
          if(debug) {
            log("ID:  " + id + "  DURATION:  " + duration);
          }
          if(duration > 1000.0) {
            // The connection is closed before its entry is removed, so it is not dropped from the
            // table while still open.
            nqdbc.disconnect();
            dbConTable.remove(id);
            log("Removed dead session " + id);
            log("Number of active sessions:  " + dbConTable.size());
          }
        }
      }
    };
    timer = new Timer();
    // The first sweep runs 5 ms after init and then every 500,000 ms (500 s); with the 1000 s
    // limit a session can sit idle up to about 1500 s before removal.
    timer.scheduleAtFixedRate(cleanupTask, 5, 500000);
  }

  public void destroy() {
    log("Destroying NetQuery.");
    System.err.println("Destroying NetQuery");
    // The timer is cancelled before the loop, so no sweep is started while this loop closes the
    // connections.
    timer.cancel();
    Enumeration keyEnum = dbConTable.keys();
    while(keyEnum.hasMoreElements()) {
      String id = (String)keyEnum.nextElement();
      NetQueryDBConnection nqdbc = (NetQueryDBConnection)dbConTable.get(id);
      nqdbc.disconnect();
      dbConTable.remove(id);
    }
    super.destroy();
  }


  public void doPost(HttpServletRequest req, HttpServletResponse resp) {

    //Open ObjectInput and ObjectOutput streams
    ObjectInputStream in = null;
    ObjectOutputStream out = null;
    try {
      in = new ObjectInputStream(req.getInputStream()) {
        // Called for each class descriptor in the stream, so any class outside isRequestClass
        // makes readObject fail with InvalidClassException before that class is resolved.
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if(!isRequestClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Unexpected class in request");
          }
          return super.resolveClass(desc);
        }

        // Every dynamic proxy descriptor is refused, whatever its interfaces.
        protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
          throw new InvalidClassException("Unexpected proxy class in request");
        }
      };
      // The output stream is opened second; ObjectOutputStream writes its stream header as soon as
      // it is constructed.
      out = new ObjectOutputStream(resp.getOutputStream());
    }
    catch(IOException ioe) {
      log("Error opening streams:  " + ioe.getMessage());
      return;
    }

    //Read in the RequestPackage
    RequestPackage requestPackage = null;
    try {
      // Any failure here, including a rejected class or a failed cast, closes both streams and
      // ends the request without writing a response object.
      requestPackage = (RequestPackage)in.readObject();
    }
    catch(Exception e) {
      try {
        in.close();
        out.close();
      }
      catch(IOException ioe) {
        log("Error closing streams:  " + ioe.getMessage());
      }
      log("Error reading in requestPackage object:" + e.getMessage());
      return;
    }

    //Get the session ID
    String sessionID = requestPackage.getSessionID();

    //If a session doesn't exist yet, create one
    if(!dbConTable.containsKey(sessionID)) {
      // Any ID not yet in the table gets a new connection, whatever function the request asks for,
      // so the first request with a fresh ID allocates a session.
      NetQueryDBConnection dbCon = new NetQueryDBConnection(sessionID);
      dbConTable.put(sessionID, dbCon);
      log("Creating new session for:  " + sessionID);
      log("Number of active sessions:  " + dbConTable.size());
    }

    //Update time session was last accessed
    ((NetQueryDBConnection)dbConTable.get(sessionID)).refresh();

    //Get the information from the requestPackage
    int functionID = requestPackage.getFunctionID();
    // Parameters are read by position and cast per function; a null or short array raises an
    // exception that the general catch below turns into GENERAL_ERROR.
    Object[] paramD = requestPackage.getParameters();

    //Prepare a ResponsePackage to return to the client
    ResponsePackage response = null;
    String error = null;

    //Determine what to do with receieved package.
    try {
      switch(functionID) {
        case NetQueryInterface.CONNECT_TO_DATABASE:
          if(debug) {
            log(sessionID + " CONNECT_TO_DATABASE called...");
          }
          // paramD[0] to paramD[3] are passed in order to connect as four strings; its boolean
          // result picks CONNECT_OK or CONNECT_FAILED.
          if( ( (NetQueryDBConnection) dbConTable.get(sessionID)).connect( (String)
              paramD[0], (String) paramD[1], (String) paramD[2], (String) paramD[3])) {
            //Connected successfully
            response = new ResponsePackage(NetQueryInterface.CONNECT_OK, new Object[] {new Boolean(true)});
            log("Connection made to database for session:  " + sessionID);
          }
          else {
            //Connection failed
            response = new ResponsePackage(NetQueryInterface.CONNECT_FAILED, new Object[] {"ERROR:  " + error});
            log("Connection failed for " + sessionID + ":  " + error);
          }
          break;

        case NetQueryInterface.GET_TABLE_STRUCTURE:
          if(debug) {
            log(sessionID + " GET_TABLE_STRUCTURE called...");
          }
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).getTableStructure()});
          break;

        case NetQueryInterface.GET_DATA_ARRAY:
          if(debug) {
            log(sessionID + " GET_DATA_ARRAY called...");
          }
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).getDataArray( (String) paramD[0])});
          break;

        case NetQueryInterface.GET_COLUMN_INFO:
          if(debug) {
            log(sessionID + " GET_COLUMN_INFO called...");
          }
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).getColumnInfo( (String) paramD[0], (String) paramD[1])});
          break;

        case NetQueryInterface.COUNT_QUERY:
          if(debug) {
            log(sessionID + " COUNT_QUERY called...");
          }
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).countQuery( (String) paramD[0]) });
          break;

        case NetQueryInterface.SET_QUERY:
          if(debug) {
            log(sessionID + " SET_QUERY called...");
          }
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).setQuery( (String) paramD[0])});
          break;

        case NetQueryInterface.GET_HEADERS:
          if(debug) {
            log(sessionID + " GET_HEADERS called...");
          }
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).getHeaders()});
          break;

        case NetQueryInterface.GET_ROW:
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).getRow()});
          break;

        case NetQueryInterface.GET_ROWS:
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL,
                                         new Object[] {
                                         ( (NetQueryDBConnection) dbConTable.get(
              sessionID)).getRows( (Integer) paramD[0])});
          // Expects an Integer row count in paramD[0]; any other type fails the cast and ends in
          // the general catch.
          break;

        case NetQueryInterface.STOP_QUERY:
          if(debug) {
            log(sessionID + " STOP_QUERY called...");
          }
          ( (NetQueryDBConnection) dbConTable.get(sessionID)).stopQuery();
          // A null delivery gives a response with zero packages.
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL, null);
          break;

        case NetQueryInterface.DISCONNECT:
          if(debug) {
            log(sessionID + " DISCONNECT called...");
          }
          log("Disconnecting and removing session " + sessionID);
          ( (NetQueryDBConnection) dbConTable.get(sessionID)).disconnect();
          // The entry is removed after disconnecting, so a later request with the same ID creates
          // a fresh, unconnected session.
          dbConTable.remove(sessionID);
          response = new ResponsePackage(NetQueryInterface.SUCCESSFUL_CALL, null);
          break;

        default:
          // Unknown function IDs get an error response instead of an exception, and the session
          // created above stays in the table.
          response = new ResponsePackage(NetQueryInterface.GENERAL_ERROR, new Object[]{"ERROR:  Function not linked.  FunctionID: " + functionID});
          break;

      }
    }

    catch(IllegalStateException ise) {
      //Error due to trying to access a session thats been removed
      error = ise.getMessage();
      String errorMsg = "Session invalid:  " + error;
      log(errorMsg + " Session:  " + sessionID);
      // Only the exception message goes back to the client; the session ID appears in the log
      // only.
      response = new ResponsePackage(NetQueryInterface.GENERAL_ERROR, new Object[]{error});
    }

    catch(Exception e) {
      //Exception when attempting something
      error = e.getMessage();
      String errorMsg = "Exception handling function call:  " + e.getMessage();
      log(errorMsg + "  Session: " + sessionID);
      response = new ResponsePackage(NetQueryInterface.GENERAL_ERROR, new Object[]{error});
      // The stack trace goes to standard error in addition to the log line above.
      e.printStackTrace();
    }

    //Set the session ID to return to the client
    response.setSessionID(sessionID);

    //Send the response
    try {
      // One response object is written per request; if writing fails, both streams are closed and
      // the failure is logged.
      out.writeObject(response);
    }
    catch(Exception e) {
      try {
        in.close();
        out.close();
      }
      catch(IOException ioe) {
        log("Error closing streams:  " + ioe.getMessage());
      }
      log("Error writing responsePackage object:  " + e.getMessage());
    }

  }

  //Classes that make up a RequestPackage and its parameters
  private static boolean isRequestClass(String name) {
    // Whitelist used by resolveClass. Number is listed because a serialized Integer's descriptor
    // includes its superclass, so a parameter of any other type cannot be read from a request.
    return name.equals(RequestPackage.class.getName())
        || name.equals(Object[].class.getName())
        || name.equals(String.class.getName())
        || name.equals(Integer.class.getName())
        || name.equals(Number.class.getName());
  }


}
