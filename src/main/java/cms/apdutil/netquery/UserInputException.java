/*
 * A checked exception carrying only a message.
 */
package cms.apdutil.netquery;

public class UserInputException extends Exception {
  public UserInputException(String message) {
    super(message);
  }
}
