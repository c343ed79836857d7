/*
 * Holds a list of Item features and moves, scales and restores their geometry in place. setData
 * hands in the lists, and accumulateBounds then grows a shared MapBounds from the features'
 * MapPointDetail extents. After that, scaleAll, translateAll, translateFromOriginal and
 * resetToOriginal each walk every feature and change, in step, its border points, per-border
 * details, center, four style fields and the bounds. A meshType of 1 picks each Item's polygons
 * and bounds lists, and 2 picks its simple ones. updateBounds separately measures one feature's
 * first border, and toView and toMap convert single coordinates between map and view space.
 */
package app.map;

import android.content.Context;

import java.util.ArrayList;

public class MapEditor {
        /**
         * Each element is cast to Item; an element of another type makes the cast throw, and the
         * surrounding catch stops that pass.
         */
        public ArrayList features = new ArrayList();
        public ArrayList overlays = new ArrayList();
        /**
         * These hold the extent of the last feature given to updateBounds; they stay 0 until it
         * runs and are separate from bounds.
         */
        private float minY = 0;
        private float maxY = 0;
        private float minX = 0;
        private float maxX = 0;
        /**
         * The current edges are minX to maxY. The original* fields keep a baseline that
         * resetToOriginal and translateFromOriginal return to. The edges start inverted, so the
         * first point accumulated sets them.
         */
        private MapBounds bounds = new MapBounds(Float.MAX_VALUE,Float.MAX_VALUE,-Float.MAX_VALUE,-Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,-Float.MAX_VALUE,-Float.MAX_VALUE,0,0,0,0);
        public MapEditor(Context context, int screenWidth, int screenHeight)
        {
            super();


        }
    /**
     * Reads only the first four points of the feature's first border; fewer than four points makes
     * get throw IndexOutOfBoundsException, which is not caught here. A null feature leaves the
     * previous extent.
     */
    public void updateBounds(Item feature)
    {
            if(feature != null)
            {
                MapBorder outerBorder = (MapBorder) feature.getPolygons().get(0);
                MapPoint innerpoint0 = (MapPoint) outerBorder.points.get(0);
                MapPoint innerpoint1 = (MapPoint) outerBorder.points.get(1);
                MapPoint innerpoint2 = (MapPoint) outerBorder.points.get(2);
                MapPoint innerpoint3 = (MapPoint) outerBorder.points.get(3);
                // The y values are boxed as Float, hence the casts when comparing. With y values
                // 4, 9, 2, 7 the loops below give minY 2 and maxY 9.
                ArrayList ys = new ArrayList();

                ys.add(innerpoint0.y);
               ys.add(innerpoint1.y);
                ys.add(innerpoint2.y);
                ys.add(innerpoint3.y);

                // find the lowest y value
                minY=((Float)ys.get(0)).floatValue();

                for (int i=1;i<ys.size();i++)
                {
                if (minY>((Float)ys.get(i)).floatValue())
                {
                    minY=((Float)ys.get(i)).floatValue();
                }
                }


                // find the highest y value
                maxY=((Float)ys.get(0)).floatValue();

                for (int i=1;i<ys.size();i++)
                {
                if (maxY<((Float)ys.get(i)).floatValue())
                {
                    maxY=((Float)ys.get(i)).floatValue();
                }
                }

                // The same min and max scan runs for x: each loop starts from element 0 and
                // compares the remaining three.
                ArrayList xs = new ArrayList();

                xs.add(innerpoint0.x);
                xs.add(innerpoint1.x);
                xs.add(innerpoint2.x);
                xs.add(innerpoint3.x);

                // find the lowest x value
                minX=((Float)xs.get(0)).floatValue();

                for (int i=1;i<xs.size();i++)
                {
                if (minX>((Float)xs.get(i)).floatValue())
                {
                    minX=((Float)xs.get(i)).floatValue();
                }
                }


                // find the highest x value
                maxX=((Float)xs.get(0)).floatValue();

                for (int i=1;i<xs.size();i++)
                {
                if (maxX<((Float)xs.get(i)).floatValue())
                {
                    maxX=((Float)xs.get(i)).floatValue();
                }
                }
            }
    }

// meshType 1 works on the outer borders, 2 on the holes
public void accumulateBounds(int meshType)
{
        try
        {
            // Widens bounds using each MapPointDetail's minX, minY, maxX and maxY, never its x and
            // y, so the transforms below, which move only x and y, do not alter what this reads.
            // This method only widens edges, so calling it again after a new setData keeps any
            // extent already reached.
            for (int i = 0; i < features.size(); i++) {

                 ArrayList regularPoints = null;
                Item thisRegularMesh = (Item) features.get(i);
                // Any meshType other than 1 or 2 leaves regularPoints null, so the first size()
                // call throws and the catch ends the pass silently.
                if(meshType==1) {
                        regularPoints = thisRegularMesh.getBounds();
                }
                if(meshType==2) {
                        regularPoints = thisRegularMesh.getSimpleBounds();
                }

                for (int ir = 0; ir < regularPoints.size(); ir++) {
                    MapPointDetail thisRegularPoint = (MapPointDetail) regularPoints.get(ir);

                                // widen the bounds so they include this point
                                if(bounds.minX>thisRegularPoint.minX)
                                {
                                    // Each widened edge is also copied into its original field,
                                    // which gives resetToOriginal and translateFromOriginal their
                                    // baseline. Starting from Float.MAX_VALUE, a first detail with
                                    // minX 5 sets both minX and originalMinX to 5, and a later one
                                    // with minX 8 changes neither.
                                    bounds.originalMinX=thisRegularPoint.minX;
                                    bounds.minX=thisRegularPoint.minX;
                                }
                                if(bounds.minY>thisRegularPoint.minY)
                                {
                                    bounds.originalMinY=thisRegularPoint.minY;
                                    bounds.minY=thisRegularPoint.minY;
                                }
                                if(bounds.maxX < thisRegularPoint.maxX)
                                {
                                    bounds.originalMaxX=thisRegularPoint.maxX;
                                    bounds.maxX=thisRegularPoint.maxX;
                                }
                                if(bounds.maxY < thisRegularPoint.maxY)
                                {
                                    bounds.originalMaxY=thisRegularPoint.maxY;
                                    bounds.maxY=thisRegularPoint.maxY;
                                }
                }
            }
        }
        catch(Exception ex)
        {

        }
    }

/// <summary>
/// Converts to VISIBLE Coordinate
/// </summary>
/// <param name="input">Input.</param>
/// <param name="pan">Pan.</param>
/// <param name="zoom">Zoom.</param>
public  float toView( float input,  float pan,  float zoom,  float maxDimension) {

        // Scales the distance from maxDimension by zoom, then shifts by pan: input 150,
        // maxDimension 100, zoom 2 and pan 10 give (150 - 100) * 2 + 100 + 10 = 210. toMap undoes
        // this.
        return (input - maxDimension) * zoom + maxDimension + pan;

}

/**
 * These four getters return the extent found by updateBounds, not the bounds field.
 */
public float getMaxY()
{
    return maxY;
}

public float getMaxX()
{
    return maxX;
}
public float getMinY()
{
    return minY;
}

public float getMinX()
{
    return minX;
}
/// <summary>
/// Converts to NATIVE Coordinates
/// </summary>
/// <param name="input">Input.</param>
/// <param name="pan">Pan.</param>
/// <param name="zoom">Zoom.</param>
   public float toMap( float input,  float pan,  float zoom,  float maxDimension) {

        // This inverts toView: 210 with pan 10, zoom 2 and maxDimension 100 gives (210 - 10 - 100)
        // / 2 + 100 = 150. A zoom of 0 yields a float infinity or NaN rather than an exception.
        return (input - pan - maxDimension) / zoom + maxDimension;

}

/**
 * Returns mesh2's style rotation minus mesh1's style y, for example 120 - 40 = 80. If reading
 * either one throws, for instance on a null Item, 0 is returned.
 */
public float horizontalGap(Item mesh1, Item mesh2)
{
        float rotation;
        float y;
        try
        {
            rotation = mesh2.getStyle().rotation;
            y = mesh1.getStyle().y;
        }
        catch(Exception ex)
        {
            return 0;
        }
    return rotation - y;
}

/**
 * Sets every border point, per-border detail and center back to its original coordinates, and
 * bounds back to the original edges that accumulateBounds recorded. This undoes any mix of
 * scaleAll and translate calls.
 */
public void resetToOriginal( int meshType)
{

        try
        {
            for (int i = 0; i < features.size(); i++) {

                 ArrayList regularMeshes = null;
                 ArrayList regularPoints = null;
                Item thisRegularMesh = (Item) features.get(i);
                if(meshType==1) {
                    regularMeshes = thisRegularMesh.getPolygons();
                        regularPoints = thisRegularMesh.getBounds();
                }
                if(meshType==2) {
                    regularMeshes = thisRegularMesh.getSimplePolygons();
                    regularPoints = thisRegularMesh.getSimpleBounds();
                }
                // Here an unknown meshType is tolerated: the border loop is skipped, but the
                // center and style are still reset.
                if(regularMeshes!=null)
                {
                    for (int ir = 0; ir < regularMeshes.size(); ir++) {
                        MapBorder thisRegularMesh1 = (MapBorder) regularMeshes.get(ir);
                        for (int irp = 0; irp < thisRegularMesh1.points.size(); irp++) {
                            MapPoint thisRegularPoint = (MapPoint) thisRegularMesh1.points.get(irp);
                                float irregularPointX = thisRegularPoint.originalX;
                                float irregularPointY =thisRegularPoint.originalY;
                                thisRegularPoint.x = irregularPointX;
                                thisRegularPoint.y = irregularPointY;
                        }
                        // Details are paired with borders by index, so the details list needs at
                        // least as many entries as the borders list; otherwise get throws and the
                        // catch ends the pass.
                        MapPointDetail innerpoint0 = (MapPointDetail) regularPoints.get(ir);

                            innerpoint0.x = innerpoint0.originalX;
                            innerpoint0.y = innerpoint0.originalY;
                    }
                }

                thisRegularMesh.getCenter().x=thisRegularMesh.getCenter().originalX;
                thisRegularMesh.getCenter().y=thisRegularMesh.getCenter().originalY;



                // The style's x, width, scale and opacity serve as the saved values for y, height,
                // rotation and zIndex, the four fields the transforms change.
                thisRegularMesh.getStyle().y = thisRegularMesh.getStyle().x;
                thisRegularMesh.getStyle().height = thisRegularMesh.getStyle().width;
                thisRegularMesh.getStyle().rotation = thisRegularMesh.getStyle().scale;
                thisRegularMesh.getStyle().zIndex = thisRegularMesh.getStyle().opacity;

            }

                bounds.minX=bounds.originalMinX;
                bounds.minY=bounds.originalMinY;
                bounds.maxX=bounds.originalMaxX;
                bounds.maxY=bounds.originalMaxY;

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Multiplies about the origin (0,0), not about any center: with factor 2 the point (10, 20)
     * becomes (20, 40), and the bounds edges double too. Repeated calls compound (2 then 2 gives
     * 4), while original values stay untouched, so resetToOriginal still restores.
     */
    public void scaleAll(int meshType, float scaleFactor)
    {
        try
        {
            for (int i = 0; i < features.size(); i++) {

                ArrayList regularMeshes = null;
                ArrayList regularPoints = null;
                Item thisRegularMesh = (Item) features.get(i);
                if(meshType==1) {
                    regularMeshes = thisRegularMesh.getPolygons();
                    regularPoints = thisRegularMesh.getBounds();
                }
                if(meshType==2) {
                    regularMeshes = thisRegularMesh.getSimplePolygons();
                    regularPoints = thisRegularMesh.getSimpleBounds();
                }

                // A meshType other than 1 or 2 leaves regularMeshes null and this loop throws.
                // Because the catch wraps the whole method, features already processed stay
                // changed and bounds are not scaled.
                for (int ir = 0; ir < regularMeshes.size(); ir++) {
                    MapBorder thisRegularMesh1 = (MapBorder) regularMeshes.get(ir);
                    // update the point
                    for (int irp = 0; irp < thisRegularMesh1.points.size(); irp++) {
                        MapPoint thisRegularPoint = (MapPoint) thisRegularMesh1.points.get(irp);
                            float irregularPointX = (thisRegularPoint.x*scaleFactor);
                            float irregularPointY =thisRegularPoint.y*scaleFactor;
                            thisRegularPoint.x = irregularPointX;
                            thisRegularPoint.y = irregularPointY;
                    }
                    MapPointDetail thisRegularPointDetail = (MapPointDetail) regularPoints.get(ir);
                        thisRegularPointDetail.x = thisRegularPointDetail.x * scaleFactor;
                        thisRegularPointDetail.y = thisRegularPointDetail.y * scaleFactor;
                }

                thisRegularMesh.getCenter().x=thisRegularMesh.getCenter().x*scaleFactor;
                thisRegularMesh.getCenter().y=thisRegularMesh.getCenter().y*scaleFactor;



                // The four style fields scale with the geometry, while their saved counterparts
                // (x, width, scale, opacity) keep their values.
                thisRegularMesh.getStyle().y =  thisRegularMesh.getStyle().y*scaleFactor;
                thisRegularMesh.getStyle().height =  thisRegularMesh.getStyle().height*scaleFactor;
                thisRegularMesh.getStyle().rotation =  thisRegularMesh.getStyle().rotation*scaleFactor;
                thisRegularMesh.getStyle().zIndex =  thisRegularMesh.getStyle().zIndex*scaleFactor;


            }

            bounds.minX=bounds.minX*scaleFactor;
            bounds.minY=bounds.minY*scaleFactor;
            bounds.maxX=bounds.maxX*scaleFactor;
            bounds.maxY=bounds.maxY*scaleFactor;
        }
        catch(Exception ex)
        {


        }
    }


    /**
     * Adds the offset to the current values, so two calls with (5, 0) move everything 10 to the
     * right. A throw part-way leaves earlier features moved and bounds unshifted, as in scaleAll.
     */
    public void translateAll(int meshType, float x, float y)
    {
        try
        {
            for (int i = 0; i < features.size(); i++) {



                ArrayList regularMeshes = null;
                ArrayList regularPoints = null;
                Item thisRegularMesh = (Item) features.get(i);
                if(meshType==1) {
                    regularMeshes = thisRegularMesh.getPolygons();
                    regularPoints = thisRegularMesh.getBounds();
                }
                if(meshType==2) {
                    regularMeshes = thisRegularMesh.getSimplePolygons();
                    regularPoints = thisRegularMesh.getSimpleBounds();
                }

                for (int ir = 0; ir < regularMeshes.size(); ir++) {
                    MapBorder thisRegularMesh1 = (MapBorder) regularMeshes.get(ir);
                    // update the point
                    for (int irp = 0; irp < thisRegularMesh1.points.size(); irp++) {
                        MapPoint thisRegularPoint = (MapPoint) thisRegularMesh1.points.get(irp);
                            float irregularPointX = (thisRegularPoint.x+x);
                            float irregularPointY =thisRegularPoint.y+y;
                            thisRegularPoint.x = irregularPointX;
                            thisRegularPoint.y = irregularPointY;
                    }




                    MapPointDetail thisRegularPointDetail = (MapPointDetail) regularPoints.get(ir);
                        thisRegularPointDetail.x = thisRegularPointDetail.x+x;
                        thisRegularPointDetail.y = thisRegularPointDetail.y+y;

                }

                thisRegularMesh.getCenter().x=thisRegularMesh.getCenter().x+x;
                thisRegularMesh.getCenter().y=thisRegularMesh.getCenter().y+y;



                // The x offset is added to style y and rotation, and the y offset to height and
                // zIndex.
                thisRegularMesh.getStyle().y =  thisRegularMesh.getStyle().y+x;
                thisRegularMesh.getStyle().height =  thisRegularMesh.getStyle().height+y;
                thisRegularMesh.getStyle().rotation =  thisRegularMesh.getStyle().rotation+x;
                thisRegularMesh.getStyle().zIndex =  thisRegularMesh.getStyle().zIndex+y;



            }

            bounds.minX=bounds.minX+x;
            bounds.minY=bounds.minY+y;
            bounds.maxX=bounds.maxX+x;
            bounds.maxY=bounds.maxY+y;
        }
        catch(Exception ex)
        {


        }




    }

    /**
     * Places everything at its original value plus the offset instead of adding to the current
     * value, so repeated calls with the same (5, 0) do not accumulate: an original x of 10 always
     * becomes 15. Any earlier scaling is discarded as well.
     */
    public void translateFromOriginal(int meshType, float x, float y)
    {

        try
        {
            for (int i = 0; i < features.size(); i++) {



                ArrayList regularMeshes = null;
                ArrayList regularPoints = null;
                Item thisRegularMesh = (Item) features.get(i);
                if(meshType==1) {
                    regularMeshes = thisRegularMesh.getPolygons();
                        regularPoints = thisRegularMesh.getBounds();
                }
                if(meshType==2) {
                    regularMeshes = thisRegularMesh.getSimplePolygons();
                        regularPoints = thisRegularMesh.getSimpleBounds();
                }

                for (int ir = 0; ir < regularMeshes.size(); ir++) {
                    MapBorder thisRegularMesh1 = (MapBorder) regularMeshes.get(ir);

                    // update the point
                    for (int irp = 0; irp < thisRegularMesh1.points.size(); irp++) {
                        MapPoint thisRegularPoint = (MapPoint) thisRegularMesh1.points.get(irp);
                            float irregularPointX = (thisRegularPoint.originalX+x);
                            float irregularPointY =thisRegularPoint.originalY+y;
                            thisRegularPoint.x = irregularPointX;
                            thisRegularPoint.y = irregularPointY;
                    }
                    MapPointDetail thisRegularPointDetail = (MapPointDetail) regularPoints.get(ir);
                        thisRegularPointDetail.x = thisRegularPointDetail.originalX+x;
                        thisRegularPointDetail.y = thisRegularPointDetail.originalY+y;
                }

                thisRegularMesh.getCenter().x=thisRegularMesh.getCenter().originalX+x;
                thisRegularMesh.getCenter().y=thisRegularMesh.getCenter().originalY+y;



                // Style fields start from their saved counterparts, so, as with the points, the
                // result does not depend on earlier calls.
                thisRegularMesh.getStyle().y = thisRegularMesh.getStyle().x + x;
                thisRegularMesh.getStyle().height = thisRegularMesh.getStyle().width + y;
                thisRegularMesh.getStyle().rotation = thisRegularMesh.getStyle().scale + x;
                thisRegularMesh.getStyle().zIndex = thisRegularMesh.getStyle().opacity + y;


            }

            // Bounds come from the original edges, which accumulateBounds sets, so that method
            // should run before this.
            bounds.minX=bounds.originalMinX+x;
            bounds.minY=bounds.originalMinY+y;
            bounds.maxX=bounds.originalMaxX+x;
            bounds.maxY=bounds.originalMaxY+y;
        }
        catch(Exception ex)
        {


        }




    }

    /**
     * Stores the caller's lists themselves, so every transform edits the caller's Items directly.
     * Bounds are not recomputed here; call accumulateBounds afterwards.
     */
    public void setData(ArrayList meshes, ArrayList holes)
    {
        try
        {
            this.features=meshes;
            this.overlays=holes;
        }
        catch (Exception EX)
        {

        }
    }






}
