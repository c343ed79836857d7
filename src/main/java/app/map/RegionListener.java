/*
 * Declares a callback that reports a changed Region2 together with five int values.
 */
package app.map;

public interface RegionListener
{
  public abstract void onRegionChanged(Region2 item, int startTime, int settings, int keywords, int images, int links);
}
