package cms.apdutil.netquery;

import java.io.Serializable;

/**
 * <p>Title: RequestPackage</p>
 * <p>Description: Used for sending requests to a NetQueryServlet.
 * This class is used for sending requested information and data to a NetQueryServlet.</p>
 */

public class RequestPackage implements Serializable {
  //The target function ID to call
  int functionID;
  //Parameters as an array
  Object[] parameters;
  //Number of parameters - redundant if array length is used
  int numParameters;
  //Unique session ID
  String sessionID;

  /**
   *
   * @param id int
   * @param par Object[]
   */
  public RequestPackage(int id, Object[] par) {
    functionID = id;
    parameters = par;
    if(par == null) {
      numParameters = 0;
    }
    else {
      numParameters = par.length;
    }
  }

  public int getFunctionID() {
    return(functionID);
  }

  public Object[] getParameters() {
    return(parameters);
  }

  public int getNumParameters() {
    return(numParameters);
  }

  public void setSessionID(String id) {
    sessionID = id;
  }

  public String getSessionID() {
    return(sessionID);
  }

}
