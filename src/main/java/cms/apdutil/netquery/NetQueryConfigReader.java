/*
 * Loads connection settings from a text file of one key/value pair per line. Each recognised key
 * sets its field, a later line overrides an earlier one, and unknown keys are ignored. Fields
 * whose key never appears stay null or false. Each pair read is echoed to stdout, with the
 * password value masked.
 */
package cms.apdutil.netquery;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * NetQueryConfigReader reads initialization options for NetQuery from
 * a config file on disk.  Its accessor methods should be called only
 * after the "read()" method has been called.
 */

public class NetQueryConfigReader {

  String databaseHost;
  String databaseName;
  String username;
  String password;
  String servletURL;
  boolean doUseServlet;
  String profile;
  boolean debug;

  public void read(String file) throws Exception {
    try {

      FileInputStream fStream = new FileInputStream(file);
      BufferedReader reader = new BufferedReader(new InputStreamReader(fStream));

      String line;
      while( (line = reader.readLine()) != null ) {
        // Spaces, tabs and '=' all separate tokens, so "databaseHost = db1" and "databaseHost=db1"
        // both give the key "databaseHost" with value "db1". A value holding a space or '=' keeps
        // only its first part.
        StringTokenizer st = new StringTokenizer(line," \n\t=");

        // protect against trying to read empty lines
        String key = "";
        String value = "";
        // On a blank line, or a key with no value, nextToken throws and the exception is
        // swallowed; the missing token stays "".
        try { key = st.nextToken();  value = st.nextToken(); }
        catch (Exception e) {}

        System.out.println("key:  "+key+"  value:  "+(key.equals("password") ? "****" : value));

        if( key.equals("databaseHost") ) { databaseHost = value; }
        else if( key.equals("databaseName") ) { databaseName = value; }
        else if( key.equals("username") ) { username = value; }
        else if( key.equals("password") ) { password = value; }
        else if( key.equals("servletURL") ) { servletURL = value; }
        else if( key.equals("doUseServlet") ) { doUseServlet = Boolean.valueOf(value).booleanValue(); }
        else if( key.equals("profile") ) { profile = value; }
        else if( key.equals("debug") ) { debug = Boolean.valueOf(value).booleanValue(); }

      } // end while

      reader.close();
      fStream.close();

    } catch (Exception e) { throw e; }
  } // end read

  public String getDatabaseHost() { return databaseHost; }

  public String getDatabaseName() { return databaseName; }

  public String getUsername() { return username; }

  public String getPassword() { return password; }

  public String getServletURL() { return servletURL; }

  public boolean getDoUseServlet() { return doUseServlet; }

  public String getProfile() { return profile; }

  public boolean getDebug() { return debug; }

}
