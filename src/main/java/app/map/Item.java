/*
 * Holds one map feature's data, all of it set by the constructor. Afterwards only visible, mark
 * and area can change, and neighbors starts empty and is filled through the list that getNeighbors
 * returns. findPolygonId does the hit test with an even-odd ray-casting rule over the polygons of
 * the chosen render mode.
 */
package app.map;

import java.util.ArrayList;

/**
 * One map feature (province, region, sea, lake or neutral area) with its full and simplified
 * geometry, as ProvinceDataLoader builds it from the game data. Polygons are the full shapes
 * (render mode 1), simple polygons the label shapes (render mode 2); each bounds list is parallel
 * to its polygon list.
 */
public class Item {
    private Tag key;
    private String name;
    private int type;
    private int minScale;
    private int maxScale;
    private String layer;
    private int rank;
    private int color;
    private int tier;
    private int visible;
    private ArrayList polygons;
    private ArrayList bounds;
    private ArrayList simplePolygons;
    private ArrayList simpleBounds;
    private MapPoint center;
    private MapPointStyle style;
    private int mark;
    private String neighbourCodes;
    private int area;
    private ArrayList neighbors = new ArrayList();

    /**
     * The four lists are kept as passed, not copied, so changes the caller makes to them show
     * through the getters.
     */
    public Item(Tag key, String name, int type, int minScale, int maxScale, String layer, int rank, int color, int tier, int visible,
                ArrayList polygons, ArrayList bounds, ArrayList simplePolygons, ArrayList simpleBounds,
                MapPoint center, MapPointStyle style, int mark, String neighbourCodes, int area) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.layer = layer;
        this.rank = rank;
        this.color = color;
        this.tier = tier;
        this.visible = visible;
        this.polygons = polygons;
        this.bounds = bounds;
        this.simplePolygons = simplePolygons;
        this.simpleBounds = simpleBounds;
        this.center = center;
        this.style = style;
        this.mark = mark;
        this.neighbourCodes = neighbourCodes;
        this.area = area;
    }

    public Tag getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLayer() {
        return layer;
    }

    public int getRank() {
        return rank;
    }

    public int getColor() {
        return color;
    }

    public int getTier() {
        return tier;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public ArrayList getPolygons() {
        return polygons;
    }

    public ArrayList getBounds() {
        return bounds;
    }

    public ArrayList getSimplePolygons() {
        return simplePolygons;
    }

    public ArrayList getSimpleBounds() {
        return simpleBounds;
    }

    public MapPoint getCenter() {
        return center;
    }

    public MapPointStyle getStyle() {
        return style;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getNeighbourCodes() {
        return neighbourCodes;
    }

    /**
     * Returns the live list, so adding to it changes this item.
     */
    public ArrayList getNeighbors() {
        return neighbors;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    /**
     * Whether the point lies in the current bounding box of all polygons.
     */
    public boolean contains(float x, float y) {
        return x >= style.y && x <= style.rotation && y >= style.height && y <= style.zIndex;
    }

    /**
     * The key id when a polygon of the given render mode (1 full, 2 simplified) holds the point,
     * else 0.
     */
    public long findPolygonId(int renderMode, float x, float y) {
        // Any mode other than 2 uses the full polygons. Each element must be a MapBorder, or the
        // cast fails.
        ArrayList list = renderMode == 2 ? simplePolygons : polygons;
        for (int k = 0; k < list.size(); k++) {
            ArrayList points = ((MapBorder) list.get(k)).points;
            boolean inside = false;
            // j trails i by one vertex and starts at the last one, so each pass also tests the
            // closing edge. An empty point list leaves inside false.
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                MapPoint a = (MapPoint) points.get(i);
                MapPoint b = (MapPoint) points.get(j);
                // An edge counts when it straddles the horizontal line through y and its crossing
                // lies to the right of x. The straddle test also guarantees that b.y differs from
                // a.y before the division. For the square (0,0),(10,0),(10,10),(0,10) and the
                // point (5,5), only the edge (10,10)-(10,0) qualifies: it crosses at x=10, which
                // is greater than 5, so one toggle gives inside.
                if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
            // Polygons are tried in list order and the first hit wins; no hit anywhere gives 0.
            if (inside) {
                return key.getId();
            }
        }
        return 0;
    }
}
