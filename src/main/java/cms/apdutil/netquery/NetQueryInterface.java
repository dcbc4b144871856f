package cms.apdutil.netquery;

/**
* NetQuery performs queries on a MySQL database over a network.
*
* Requests are sent in a RequestPackage, which contains a code to identify which
* particular network-based function to execute, and arguments that the function
* may require, if any.  The ResponsePackage carries the returned data along with a
* status code that helps the client method decode the response.
*
* To get the client and the server to agree on uniform codes to identify network-based
* requests and responses, both programs implement the same interface.
*/

public interface NetQueryInterface {
  static final int CONNECT_TO_DATABASE = 10;  // connect(String, String, String, String);
  static final int GET_TABLE_STRUCTURE = 30;  // getTableStructure();
  static final int GET_DATA_ARRAY = 35;  // getDataArray(String);
  static final int GET_COLUMN_INFO = 36;  // getColumnInfo(String, String);
  static final int COUNT_QUERY = 38;  // countQuery(String);
  static final int SET_QUERY = 40;  // setQuery(String);
  static final int GET_HEADERS = 50;  // getHeaders();
  static final int GET_ROW = 60;  // getRow();
  static final int GET_ROWS = 70;  // getRows(Integer);
  static final int STOP_QUERY = 80;  // stopQuery();
  static final int DISCONNECT = 90;  // disconnect();
  static final int CONNECT_OK = 10010;  // connect() succeeded
  static final int CONNECT_FAILED = 10020;  // connect() failed
  static final int SUCCESSFUL_CALL = 10030;  // any successful call
  static final int GENERAL_ERROR = 10040;  // any unknown error
  static final int USER_ERROR = 10050; // any error that results from invalid user input

  public Boolean connect(String host, String database, String username, String password) throws Exception;
  public String[][] getTableStructure() throws Exception;
  public String[][] getDataArray(String sql) throws Exception;
  public ColumnInfo getColumnInfo(String s, String s2) throws Exception;
  public Integer countQuery(String sql) throws Exception;
  public Integer setQuery(String sql) throws Exception;
  public String[] getHeaders() throws Exception;
  public String[] getRow() throws Exception;
  public String[][] getRows(Integer numRows) throws Exception;
  public void stopQuery();
  public void disconnect();
}
