/*
 * Declares a callback that receives a changed Item together with its display values such as row,
 * level, timestamp and text colour.
 */
package app.map;

public interface ItemListener
{
  public abstract void onItemChanged(Item item, int x, boolean explored, boolean focused, float currentExp, int currentLevel, long currentRel, int row, String timestamp, String characterImage, int textColor, int description);
}
