/*
 * Holds facts about one database column: its table and name, row count, type name, size, flag,
 * sign and extents. getToolTipText formats them as multi-line tooltip text, choosing the layout by
 * the flag.
 */
package cms.apdutil.netquery;

import java.io.Serializable;

public class ColumnInfo implements Serializable {

  /**
   * Flag codes used only as the cases in getToolTipText's switch; their values only need to differ
   * from one another.
   */
  final static int CHAR = 99;
  final static int INT = 999;
  final static int REAL = 9999;
  final static int UNKNOWN = 0;

  String colName = null;
  String tableName = null;
  int count = 0;
  String type = null;
  /**
   * Shown as the character count for CHAR and as the precision digits for REAL; the INT and
   * default tooltips leave it out.
   */
  int size = 0;
  int flag = UNKNOWN;
  boolean signed = false;

  Number min = null;
  Number max = null;

  /**
   * The flag starts as UNKNOWN, so until setColumnFlag is called the tooltip takes the short
   * one-line form.
   */
  public ColumnInfo(String tableName, String colName) {
    this.tableName = tableName;
    this.colName = colName;
    flag = UNKNOWN;
  }

  public String getColumnName() {
    return colName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setColumnSize(int size) {
    this.size = size;
  }

  public int getColumnSize() {
    return size;
  }

  public void setColumnFlag(int flag) {
    this.flag = flag;
  }

  public int getColumnFlag() {
    return flag;
  }

  public void setSigned(boolean signed) {
    this.signed = signed;
  }

  public boolean isSigned() {
    return signed;
  }

  public void setExtents(Number min, Number max) {
    this.min = min;
    this.max = max;
  }

  public Number getMin() {
    return min;
  }

  public Number getMax() {
    return max;
  }

  /**
   * Any flag other than CHAR, INT or REAL takes the default branch. For table t, column c, flag
   * INT, signed, type int and 5 rows, the lines are t.c, a blank line, Type:  Signed int, then
   * Number of Rows:  5.
   */
  public String getToolTipText() {

    String signStr = null;

    switch(flag) {
      case (CHAR):
        return new StringBuffer()
                .append(tableName).append(".").append(colName).append("\n")
                .append("\nType:  ").append(type).append("\nCharacters:  ").append(size)
                .append("\nNumber of Rows:  ").append(count).toString();

      case (INT):
        if(signed)
          signStr = "Signed";
        else
          signStr = "Unsigned";
        return new StringBuffer()
                .append(tableName).append(".").append(colName).append("\n")
                .append("\nType:  ").append(signStr).append(" ").append(type)
                .append("\nNumber of Rows:  ").append(count).toString();

      case (REAL):
        if(signed)
          signStr = "Signed";
        else
          signStr = "Unsigned";
        return new StringBuffer()
                .append(tableName).append(".").append(colName).append("\n")
                .append("\nType:  ").append(signStr).append(" ").append(type)
                .append("\nPrecision Digits:  ").append(size)
                .append("\nNumber of Rows:  ").append(count).toString();

      default:  //UNKNOWN
        return new StringBuffer()
                .append(tableName).append(".").append(colName).append("  Type:  ").append(type).toString();
    }
    
  }

}
