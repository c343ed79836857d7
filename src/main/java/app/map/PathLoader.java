/*
 * Parses a path string into MapBorder shapes, one per "M" segment, each with a MapPointDetail
 * bounding box, plus an overall extent and an anchor point. The constructor only stores the path,
 * offset and anchor strings and leaves shapes and bounds null, so parsePath must run before they
 * hold anything. Each point is shifted by a global x,y offset, and an optional third offset value
 * z pushes points near a segment's right edge further right. The anchor comes from the anchor
 * string, or else from the centre of the segment with the most tokens.
 */
package app.map;

import android.content.Context;

import app.util.AppMethods;

import java.util.ArrayList;

public class PathLoader
{
  /**
   * parsePath fills this with one MapBorder per segment; bounds holds the matching MapPointDetail
   * at the same index.
   */
  public ArrayList shapes;
  public ArrayList bounds;
  public MapPoint anchor;
  public MapPointStyle extent;

  private String pathData;
  private String anchorData;
  private String offsets;
  /**
   * Index into shapes and bounds of the segment with the most space-separated tokens, set by
   * parsePath.
   */
  public int maxIndex;

  public PathLoader(Context context, String pathData, String offsets, String anchorData)
  {
    this.shapes = null;
    this.bounds = null;
    this.anchor = new MapPoint(0.0f, 0.0f);
    this.extent = new MapPointStyle(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
    this.pathData = pathData;
    this.offsets = offsets;
    this.anchorData = anchorData;
  }

  // Splits the path data into "M" segments, builds a shape and its bounds for each segment
  // and sets the anchor point.
  public void parsePath(String currentPath, int scale, int offset)
  {
    String[] parts;
    String[] cells;
    String[] coordinates;
    ArrayList currentPart;
    MapBorder shape;
    MapPointDetail style;
    MapPoint point;
    float x;
    float y;
    float z;
    float currentX;
    float currentY;
    float previousX;
    float previousY;

    shapes = new ArrayList();
    bounds = new ArrayList();

    try
    {
      // Text before the first "M" lands in parts[0], which the loop skips by starting at 1; e.g.
      // "M1,2 3,4M5,6" gives ["", "1,2 3,4", "5,6"].
      parts = pathData.split("M");

      // offsets is "x,y" or "x,y,z"; with fewer than two values cells[1] throws, and the catch
      // ends parsing with empty shapes and bounds.
      if(!offsets.equals(""))
      {
        cells = offsets.split(",");
        x = AppMethods.stringToFloat(cells[0]);
        y = AppMethods.stringToFloat(cells[1]);

        if(cells.length == 3)
          z = AppMethods.stringToFloat(cells[2]);
        else
          z = 0.0f;
      }
      else
      {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
      }

      // maxSize holds the largest token count seen so far across segments.
      for(int i = 1, maxSize = 0; i < parts.length;)
      {
        coordinates = parts[i].split(" ");
        currentPart = new ArrayList();
        shape = new MapBorder(currentPart);
        style = new MapPointDetail(0, 0, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f, false, false, false, false, 0.0f, 0.0f, 0.0f, 0.0f);

        // Positions reset for each segment, so an H or V as the first token takes 0 for the
        // missing coordinate.
        currentY = 0.0f;
        currentX = 0.0f;
        previousX = 0.0f;
        previousY = 0.0f;

        for(int j = 0; j < coordinates.length; j++)
        {
          // "V" and "H" carry a single coordinate; the other one is taken from the previous point
          if(coordinates[j].contains("V"))
            coordinates[j] = coordinates[j].replace("V", AppMethods.floatToString(previousX) + ",");

          if(coordinates[j].contains("H"))
            coordinates[j] = coordinates[j].replace("H", "") + "," + AppMethods.floatToString(previousY);

          // previousX and previousY keep the raw values without the x,y offset, so H and V fill in
          // coordinates before the offset is added.
          cells = coordinates[j].split(",");

          // When offset is 1 every point takes its own coordinates; otherwise only the first token
          // is read, and every later point repeats that first position while previousX and
          // previousY still advance. E.g. "1,2 3,4" with offset 0 and no shift gives two points at
          // 1,2.
          if((offset == 1) || (j == 0))
          {
            currentY = 0.0f + AppMethods.stringToFloat(cells[1]) + y;
            currentX = 0.0f + AppMethods.stringToFloat(cells[0]) + x;
          }

          previousY = AppMethods.stringToFloat(cells[1]);
          previousX = AppMethods.stringToFloat(cells[0]);

          shape.points.add(new MapPoint(currentX, currentY));

          // These four flags seed minX, maxX, minY and maxY from the first point; after that all
          // four are set, and only the comparisons below move the bounds and the index of the
          // point that set them.
          if(!style.enabled)
          {
            style.enabled = true;
            style.minX = currentX;
            style.firstIndex = j;
          }

          if(!style.pinned)
          {
            style.pinned = true;
            style.maxX = currentX;
            style.thirdIndex = j;
          }

          if(!style.hidden)
          {
            style.hidden = true;
            style.minY = currentY;
            style.secondIndex = j;
          }

          if(!style.active)
          {
            style.active = true;
            style.maxY = currentY;
            style.fourthIndex = j;
          }

          // Strict comparisons keep the earliest point index when several points share an extreme
          // value.
          if(style.minX > currentX)
          {
            style.minX = currentX;
            style.firstIndex = j;
          }

          if(style.maxX < currentX)
          {
            style.maxX = currentX;
            style.thirdIndex = j;
          }

          if(style.minY > currentY)
          {
            style.minY = currentY;
            style.secondIndex = j;
          }

          if(style.maxY < currentY)
          {
            style.maxY = currentY;
            style.fourthIndex = j;
          }
        }

        // Shift the points lying within |z| of the right edge
        if(z != 0.0f)
        {
          for(int j = 0; j < shape.points.size(); j++)
          {
            point = (MapPoint)shape.points.get(j);

            // Compares the unshifted originalX with maxX from before the shift; e.g. maxX 10 and z
            // 2 moves points with x between 8 and 12, exclusive, by 2, then maxX becomes 12.
            if(Math.abs(style.maxX - point.originalX) < Math.abs(z))
            {
              point.originalX += z;
              point.x += z;
            }
          }

          style.maxX += z;
        }

        // Ties keep the earlier segment; maxIndex is i - 1 because parts[i] becomes entry i - 1 in
        // shapes and bounds.
        if(maxSize < coordinates.length)
        {
          maxSize = coordinates.length;
          maxIndex = i - 1;
        }

        // The centre is the midpoint of the box, e.g. minX 0 and maxX 10 give 5.
        style.originalX = (style.minX + style.maxX) / 2.0f;
        style.originalY = (style.minY + style.maxY) / 2.0f;

        style.x = style.originalX;
        style.y = style.originalY;

        // extent stores values in pairs: x and y the smallest minX, width and height the smallest
        // minY, scale and rotation the largest maxX, opacity and zIndex the largest maxY over all
        // segments. parsePath does not reset it, so a second call keeps widening the earlier
        // extent.
        if(!extent.enabled)
        {
          extent.enabled = true;
          extent.x = style.minX;
          extent.y = style.minX;
          extent.width = style.minY;
          extent.height = style.minY;
          extent.scale = style.maxX;
          extent.rotation = style.maxX;
          extent.opacity = style.maxY;
          extent.zIndex = style.maxY;
        }
        else
        {
          if(extent.x > style.minX)
          {
            extent.y = style.minX;
            extent.x = style.minX;
          }

          if(extent.width > style.minY)
          {
            extent.height = style.minY;
            extent.width = style.minY;
          }

          if(extent.scale < style.maxX)
          {
            extent.rotation = style.maxX;
            extent.scale = style.maxX;
          }

          if(extent.opacity < style.maxY)
          {
            extent.zIndex = style.maxY;
            extent.opacity = style.maxY;
          }
        }

        // Added at the same index as its shape, so bounds.get(k) describes shapes.get(k).
        bounds.add(style);
        shapes.add(shape);

        i++;
      }

      // Anchor data is "x,y"; both the current and the original position are set from it.
      if(!anchorData.equals(""))
      {
        cells = anchorData.split(",");

        anchor.x = AppMethods.stringToFloat(cells[0]);
        anchor.y = AppMethods.stringToFloat(cells[1]);

        anchor.originalX = AppMethods.stringToFloat(cells[0]);
        anchor.originalY = AppMethods.stringToFloat(cells[1]);
      }
      else
      {
        // Without anchor data, use the centre of the segment with the most points
        style = (MapPointDetail)bounds.get(maxIndex);

        anchor.x = style.x;
        anchor.y = style.y;

        anchor.originalX = style.x;
        anchor.originalY = style.y;
      }
    }
    catch(Exception ex)
    {}
  }
}
