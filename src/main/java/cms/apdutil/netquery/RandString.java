/*
 * Builds a string of the given length from random characters between '!' and '}'.
 */
package cms.apdutil.netquery;

import java.util.Random;

public abstract class RandString {
  public static String generate(int length) {
    Random r = new Random();
    char[] chars = new char[length];
    int range = 93;
    //Printable ASCII characters from '!' onwards
    for(int i=0; i<length; i++) {
      // nextInt(93) yields 0 to 92, so character codes run from 33 to 125.
      chars[i] = (char)(33 + r.nextInt(range));
    }
    return new String(chars);
  }
}
