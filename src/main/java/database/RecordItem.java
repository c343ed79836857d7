/*
 * Plain data record extending BaseRecord with a key, name, code, label and count; every field has
 * a setter, all but key have a getter, and no values are checked.
 */
package database;

public class RecordItem extends BaseRecord {

  private long key;

  private String name;


  private String code;

  private String label;

  private int count;

  public String getName() {
    return name;
  }

  public String getCode() {
    return code;
  }

  public String getLabel() {
    return label;
  }
  
  public int getCount() {
    return count;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setKey(long key) {
    this.key = key;
  }

  public void setLabel(String label) {
    this.label = label;
  }
  
  public void setCount(int n) {
    this.count = n;
  }  
}
