/*
 * Holds a from and to name with a distance and a point list. toString prints, for example, "A > B
 * :12.5" for from A, to B and distance 12.5.
 */
package app.map;

import java.util.ArrayList;

public class RouteSegment
{
       public RouteSegment(String source, String destination, double distance)    {
           this.from=source;
           this.to=destination;
           this.distance=distance;

    }

       private String from;
       private String to;
       private double distance;


       public double getDistance()
        {

        return distance;
       }

    public ArrayList getPoints() {
        return points;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Replaces the list reference, so afterwards getPoints returns the caller's list.
     */
    public void setPoints(ArrayList points) {
        this.points = points;
    }

    private ArrayList points=new ArrayList();

    public String toString() {

        return from + " > "+ to +" :" + distance;
    }

}
