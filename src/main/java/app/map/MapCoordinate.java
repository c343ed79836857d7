/*
 * Holds an integer start and end pair, parcels it as two ints in that order, and prints it as, for
 * example, ">3-7" for start 3 and end 7.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class MapCoordinate implements Parcelable {

       private int start = 0;
       private int end = 0;

    /**
     * Only end has a getter; start is seen only through toString and the parcel.
     */
    public int getEnd() {
        return end;
    }

    public int describeContents() {
        return 0;

    }


       /**
       * Returns a <code>String</code> object which represents the content of
       * this <code>MapCoordinate</code>.
       */
       public String toString()    {

           return ">" + start + "-" + end;

    }



       /**
       * Writes out the values of this <code>MapCoordinate</code>
       * when it is being parcelled.
       */
       public void writeToParcel(Parcel parcel, int n) {
           // The order must match the private constructor, which reads start before end.
           parcel.writeInt(start);
           parcel.writeInt(end);

           }



       public static final Creator<MapCoordinate> CREATOR =  new Creator<MapCoordinate>() {
           @Override
        public MapCoordinate createFromParcel(Parcel source) {
               return new MapCoordinate(source);
           }

           @Override
        public MapCoordinate[] newArray(int size) {
               return new MapCoordinate[size];
           }
       };


       public MapCoordinate(int start, int end)
       {
           this.start=start;
           this.end=end;
       }

       private MapCoordinate(Parcel parcel)
       {
           // If a read throws, the exception is dropped and any field not yet read keeps its
           // initial 0.
           try{
               this.start=parcel.readInt();
               this.end=parcel.readInt();
           }
           catch(Exception ex)
           {

           }
       }
}
