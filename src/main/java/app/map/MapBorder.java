/*
 * Wraps a list of MapPoint vertices as one border ring so it can pass through an Android Parcel.
 * The list is written with writeTypedList and rebuilt with MapPoint.CREATOR.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MapBorder implements Parcelable
{

       public ArrayList points;

       /**
       * @return 0
       */

    public int describeContents() {
        return 0;

    }


       /**
       * Returns a fixed label for this <code>MapBorder</code>.
       */
       public String toString()    {

        return "MapBorder";

    }

       /**
       * Writes out the values of this <code>MapBorder</code>
       * when it is being parcelled.
       */
       public void writeToParcel(Parcel parcel, int n) {


               parcel.writeTypedList(points);


           }



       public static final Creator<MapBorder> CREATOR = new Creator<MapBorder>() {
           @Override
        public MapBorder createFromParcel(Parcel source) {
               return new MapBorder(source);
           }

           @Override
        public MapBorder[] newArray(int size) {
               return new MapBorder[size];
           }
       };

       /**
        * Keeps the caller's list itself, so later changes to that list show in this border.
        */
       public MapBorder(ArrayList points)
       {

           this.points=points;
       }

       private MapBorder(Parcel parcel)
       {
           points= new ArrayList();
           // Reads back the typed-list form that writeToParcel wrote, into a fresh list of newly
           // created points.
           parcel.readTypedList(points, MapPoint.CREATOR);

       }
}
