/*
 * Plain holder of twelve public floats, assigned in constructor order. Each current field (minX,
 * minY, maxX, maxY, x, y) is paired with an original field, and callers may change any of them
 * directly.
 */
package app.map;

/**
 * The current and original edges of the map, moved and scaled by MapEditor's bulk edits.
 */
public class MapBounds {
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    public float originalMinX;
    public float originalMinY;
    public float originalMaxX;
    public float originalMaxY;
    public float x;
    public float y;
    public float originalX;
    public float originalY;

    /**
     * Arguments map one to one onto the fields. Nothing is derived or checked, so a min may exceed
     * its max.
     */
    public MapBounds(float minX, float minY, float maxX, float maxY, float originalMinX, float originalMinY, float originalMaxX, float originalMaxY, float x, float y, float originalX, float originalY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.originalMinX = originalMinX;
        this.originalMinY = originalMinY;
        this.originalMaxX = originalMaxX;
        this.originalMaxY = originalMaxY;
        this.x = x;
        this.y = y;
        this.originalX = originalX;
        this.originalY = originalY;
    }
}
