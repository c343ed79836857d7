/*
 * Holds one round value, or a list of RoundHolder entries in items.
 */
package database;

import java.util.ArrayList;

public class RoundHolder {

  public ArrayList items;
  public int round;


  public RoundHolder() {
    items = new ArrayList();

  }
}
