package cms.apdutil.netquery;

import java.io.Serializable;

/**
 * <p>Title: ResponsePackage</p>
 * <p>Description: Used for returning requested information, data, and error messages to
 * a client/server calling a priorly received RequestPackage object.</p>
 */

public class ResponsePackage implements Serializable {
  //Status ID for determining what has come in
  int statusID;
  //Delivery payload as an array of objects
  Object[] delivery;
  //Number of objects - redundant if array length is used
  int numPackages;
  //Unique session ID
  String sessionID;

  /**
   *
   * @param id int
   * @param del Object[]
   */
  public ResponsePackage(int id, Object[] del) {
    statusID = id;
    delivery = del;
    if(del == null) {
      numPackages = 0;
    }
    else {
      numPackages = del.length;
    }
  }

  public int getStatusID() {
    return(statusID);
  }

  public Object[] getDelivery() {
    return(delivery);
  }

  public int getNumPackages() {
    return(numPackages);
  }

  public void setSessionID(String id) {
    sessionID = id;
  }

  public String getSessionID() {
    return(sessionID);
  }

}
