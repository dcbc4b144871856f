package cms.apdutil.netquery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class NetQueryDBConnection implements NetQueryInterface {

  // persistent connection info
  String id;
  long lastAccessTime;
  Connection con;

  // variables that track a query
  Statement sqlStatement;
  ResultSet resultSet;
  int colCount;

  boolean debug = false;

  public NetQueryDBConnection(String connectionId) {
    id = connectionId;
    lastAccessTime = System.currentTimeMillis();
  }

  public NetQueryDBConnection(String connectionId, boolean enableDebug) {
    this(connectionId);
    debug = enableDebug;
    if(debug) { System.err.println("NetQueryDBConnection debug:  "+debug); }
  }

  public String getID() { return id; }

  public long getLastAccessTime() {
    return lastAccessTime;
  }

  public void refresh() {
    lastAccessTime = System.currentTimeMillis();
  }

  // make a connection to the database
  public Boolean connect(String host, String database, String username, String password)
      throws Exception {
    disconnect();
    con = null;
    boolean success = true;
    String error = null;
    try {

      // only a host[:port] and a database name go into the url, and the user and password go
      // apart from it, so that no value adds driver options to it
      if( !host.matches("[\\w.:\\[\\]-]+") || database.indexOf('?') != -1 ) {
        throw new SQLException("Invalid host or database:  "+host+"/"+database);
      }
      String url = "jdbc:mysql://"+host+"/"+database;
      if( debug ) { System.err.println("Using connection url:  "+url+"  user:  "+username); }

      Class.forName("com.mysql.jdbc.Driver");
      if( debug ) { System.err.println("Driver fetched."); }

      con = DriverManager.getConnection(url, username, password);

      if( debug ) { System.err.println("Connection Made."); }

    } catch( SQLException e ) {
      error = "Couldn't connect to database:  "+e.getMessage();
      success = false;
    } catch ( ClassNotFoundException e ) {
      error = "ClassNotFoundException in connect():  "+e;
      success = false;
    } catch ( Exception e ) {
      error = "Unknown Exception:  "+e;
      success = false;
    } finally { if( error != null ) {
        if( debug ) { System.err.println("Error:  "+error); }
        throw new Exception(error);
      } else {
        if( debug ) { System.err.println("Connection successful."); }
        return success;
    } }
  } // end connect

  // get an array of arrays listing the table name and its column
  // names, one array for each table in the database
  public String[][] getTableStructure() throws Exception {
    String[][] structure = null;

    try {

      Statement statement = con.createStatement();
      ResultSet rs = statement.executeQuery("SHOW tables");
      String[] tables = new String[findLastRow(rs)];
      structure = new String[tables.length][];

      for( int j = 0 ; j < tables.length ; j++ ) {
        rs.next();
        String name = rs.getString(1);

        Statement statement2 = con.createStatement();
        ResultSet rs2 = statement2.executeQuery("DESCRIBE "+name);

        String[] colList = new String[findLastRow(rs2)+1];
        colList[0] = name;
        for( int i = 1 ; i < colList.length ; i++ ) {
          rs2.next();
          colList[i] = rs2.getString(1);
        }
        statement2.close();
        structure[j] = colList;

      } // end outer for
      statement.close();

      return structure;

    } catch ( SQLException sqle ) {
      String error = "getTableStructure():  "+sqle.getMessage();
      throw new Exception(error);
    } catch ( Exception e ) { String error = "getTableStructure():  "+e.getMessage();
      throw new Exception(error);
    }
  } // end getTableStructure


  // retrieve information about the data in a single column
  public ColumnInfo getColumnInfo(String tableName, String colName) throws Exception {
    try {
      // create the column info
      ColumnInfo cInfo = new ColumnInfo(tableName, colName);

      String sql = "SELECT "+colName+" FROM "+tableName+" LIMIT 1";

      Statement statement = con.createStatement();
      ResultSet rs = statement.executeQuery(sql);

      ResultSetMetaData rsmd = rs.getMetaData();
      cInfo.setType(rsmd.getColumnTypeName(1));
      statement.close();

      cInfo.setColumnFlag(ColumnInfo.UNKNOWN);

      return cInfo;

    } catch ( SQLException sqle ) {
      throw new Exception("getColumnInfo():  "+sqle.getMessage());
    } catch ( ClassCastException cce ) {
      throw new Exception("getColumnInfo():  "+cce.getMessage());
    } catch ( Exception e ) {
      throw new Exception("getColumnInfo():  "+e.getMessage());
    }
  } // end getColumnInfo

  // execute an SQL select expression, and return a two dimensional String array
  // containing the information resulting from that query
  public String[][] getDataArray(String sql) throws Exception {
    try {

      Statement statement = con.createStatement();
      ResultSet rs = statement.executeQuery(sql);

      // get the appropriate metadata
      ResultSetMetaData meta = rs.getMetaData();
      int numCols = meta.getColumnCount();
      int numRows = findLastRow(rs);

      String[][] data = new String[numRows+1][numCols];
      for( int i = 0 ; i < numRows+1 ; i++ ) {
        if( i != 0) { rs.next(); }
        for( int j = 0 ; j < numCols ; j++ ) {
          String dataElem;
          if( i == 0 ) { dataElem = meta.getTableName(j+1)+"."+meta.getColumnName(j+1); }
          else { dataElem = rs.getString(j+1); }
          data[i][j] = dataElem;
        } // end for j
      } // end for i
      statement.close();

      return data;

    } catch ( SQLException sqle ) {
      throw new Exception("getDataArray():  "+sqle.getMessage());
    }
  } // end getDataArray

  // Find the number of rows that a query would return.  The DISTINCT
  // qualifier has special meaning (defined and explained below).
  public Integer countQuery(String sql) throws Exception {

    Integer count = null;

    try {

      boolean isDistinct = false;
      StringTokenizer st = new StringTokenizer(sql);
      String fromSt = null;
      // try to find the "DISTINCT" and the "FROM" keywords
      while( st.hasMoreTokens() ) {
        String s = st.nextToken();
        if ( s.equalsIgnoreCase("DISTINCT") ) { isDistinct = true; }
        if ( s.equalsIgnoreCase("FROM") ) { fromSt = s; }
      } // end while

      if( fromSt != null ) { // make sure "FROM" was found, this should always be true

        // choose the correct SELECT string, with/without DISTINCT
        String selString = null;
        // "SELECT DISTINCT" returns the number of distinct table entries, one count per table
        if( isDistinct ) { selString = "SELECT DISTINCT COUNT(*) "; }
        // "SELECT" return the number of database entries actually returned by the query
        else { selString = "SELECT COUNT(*) "; }

        // find the start of the query's FROM clause
        int breakPoint = sql.indexOf(fromSt);
        // combine
        String countSQL = selString + sql.substring(breakPoint);
        Statement countStatement = con.createStatement();

        ResultSet rs = countStatement.executeQuery(countSQL);
        rs.next();
        count = new Integer(rs.getInt(1));
        countStatement.close();

      } // end if not null

    } catch( SQLException sqle ) { String error = sqle.getMessage();
      throw new Exception("countQuery():  "+error);
    }
    return count;
  } // end countQuery


  public Integer setQuery(String sql) throws Exception {

    Integer count = null;

    try {

      // close the last query first; its streaming results would block the connection
      stopQuery();
      // get the row count for the statement
      count = countQuery(sql);

      sqlStatement = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                         ResultSet.CONCUR_READ_ONLY);
      // fetch rows one at a time
      sqlStatement.setFetchSize(Integer.MIN_VALUE);
      sqlStatement.execute(sql);
      resultSet = sqlStatement.getResultSet();

      ResultSetMetaData meta = resultSet.getMetaData();
      colCount = meta.getColumnCount();

    } catch ( SQLException sqle ) { String error = sqle.getMessage();
      throw new Exception("setQuery():  "+error);
    } catch( Exception e ) { String error = e.getMessage();
      throw new Exception("setQuery():  "+error);
    }
    return count;

  } // end setQuery

  public String[] getHeaders() throws Exception {
    try {
      // set the column headers
      ResultSetMetaData meta = resultSet.getMetaData();
      String[] headers = new String[colCount];
      for( int h = 1 ; h <= colCount ; h++ ) {
        headers[h-1] = meta.getTableName(h)+"."+meta.getColumnName(h);
      } // end for h

      return headers;

    } catch ( SQLException sqle ) { String error = sqle.getMessage();
      throw new Exception("getHeaders():  "+error);
    }
  } // end getHeaders

  public String[] getRow() throws Exception {
    try {

      if( resultSet.next() ) {

        String[] row = new String[colCount];
        for( int i = 0 ; i < colCount ; i++ ) {
          row[i] = resultSet.getString(i+1);  // the first column is 1, not 0
        } // end for i
        return row;

      } else { return null; } // indicate end of results

    } catch ( SQLException sqle ) { String error = sqle.getMessage();
      throw new Exception("getRow():  "+error);
    }
  } // end getRow

  public String[][] getRows(Integer numRows) throws Exception {
    int n = numRows.intValue();
    String[][] rows = new String[n][];
    int read = 0;

    try {

      for( int k = 0 ; k < n ; k++ ) {

        if( resultSet.next() ) {
          rows[k] = new String[colCount];
          read++;
          for( int i = 0 ; i < colCount ; i++ ) {
            rows[k][i] = resultSet.getString(i+1);  // the first column is 1, not 0
          } // end for i
        } // end if not last row

      } // end for k


    } catch ( SQLException sqle ) { String error = sqle.getMessage();
      throw new Exception("getRows():  "+error);
    }
    // no rows read means the end of the results; rows past the last are null
    if( read == 0 ) { return null; }
    else { return rows; }
  } // end getRows

  public void stopQuery() {
    try {
      if ( resultSet != null && sqlStatement != null ) {
        resultSet.close();
        sqlStatement.close();
      } // end if
    } catch ( SQLException sqle ) { /* no need to act */ }
  } // end stopQuery

  public void disconnect() {
    try {
      if ( resultSet != null && sqlStatement != null ) {
        resultSet.close();
        sqlStatement.close();
      } // end if
      if ( con != null ) {
        con.close();
      } // end if
    } catch ( SQLException sqle ) { /* no need to act */ }
  } // end disconnect

  public int findLastRow(ResultSet resultSet) throws Exception {
    int i = -1;
    String error = null;
    try {
      resultSet.last();
      i = resultSet.getRow();
      resultSet.beforeFirst();
    } catch ( SQLException sqle ) {
      error = "findLastRow():  "+sqle.getMessage();
    } finally { if( error != null ) { throw new Exception(error); }
                else { return i; } }
  } // end findLastRow

} // end NetQueryDBConnection
