/*
 * Works on MapBorder point lists. totalArea sums each border's shoelace area for an Item, and
 * buildPath turns one border into a closed android.graphics.Path.
 */
package app.map;

import android.graphics.Path;

import java.util.ArrayList;

public abstract class MapGeometry
{
    /**
     * Every border's absolute area is added whatever its winding, and the sum is multiplied by the
     * fixed factor 1484.759.
     */
    public static float totalArea(Item dataList)
    {
        ArrayList dataMesh = dataList.getPolygons();
        dataList.getBounds();
        float area=0F;



            for(int k=0;k<dataMesh.size();k++)
            {
                MapBorder bd=(MapBorder)dataMesh.get(k);


                area=area+polygonArea(bd);
            }
            return area*1484.759F;



    }

            /**
             * Skips a point equal to the one before it, and adds a closing line only when the last
             * point differs from the first. An empty border makes get(0) throw, and the caught
             * exception leaves an empty Path.
             */
            public static Path buildPath(MapBorder polyLine)
            {
                Path boundPath = new Path();
                try
                {
                boundPath.moveTo(((MapPoint)polyLine.points.get(0)).x, ((MapPoint)polyLine.points.get(0)).y);


                for (int i = 1; i < polyLine.points.size(); i++)
                {

                    if(((MapPoint)polyLine.points.get(i)).x!=((MapPoint)polyLine.points.get(i-1)).x
                            ||((MapPoint)polyLine.points.get(i)).y!=((MapPoint)polyLine.points.get(i-1)).y )
                    {

                                boundPath.

                                lineTo(((MapPoint)polyLine.points.get(i)).x,((MapPoint)polyLine.points.get(i)).y );

                    }
                }

                if(((MapPoint)polyLine.points.get(0)).x!=((MapPoint)polyLine.points.get(polyLine.points.size()-1)).x
                        || ((MapPoint)polyLine.points.get(0)).y!=((MapPoint)polyLine.points.get(polyLine.points.size()-1)).y)
                {
                    boundPath.

                    lineTo(((MapPoint)polyLine.points.get(0)).x,((MapPoint)polyLine.points.get(0)).y );

                }

                }
                catch(Exception ex)
                {
                }
                return boundPath;
            }

            private static float polygonArea(MapBorder polyLine)
            {
                float area=0F;
                // j starts at the last vertex so the closing edge is included. For the square
                // (0,0), (1,0), (1,1), (0,1) the terms sum to -2, which is halved and made
                // positive to give 1. An empty border gives 0.
                int j= polyLine.points.size()-1;

                    for (int i = 0; i < polyLine.points.size(); i++)

                    {
                        MapPoint currentPoint= (MapPoint)polyLine.points.get(i);
                        MapPoint prevPoint= (MapPoint)polyLine.points.get(j);
                        area +=(prevPoint.x+currentPoint.x)*(prevPoint.y-currentPoint.y);
                        j=i;  //j is previous vertex to i

                    }
                            return Math.abs((float)(area/2.0));

            }


        }
