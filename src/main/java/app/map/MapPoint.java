/*
 * Holds a point's current x and y together with the original values it can be reset to, and
 * parcels all four floats.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class MapPoint implements Parcelable
{
    public float originalX=0;
   public float originalY=0;
   public float x=0;
   public float y=0;

      /**
      * @return 0
      */

   public int describeContents() {
       return 0;

   }


      /**
      * Returns a fixed label for this <code>MapPoint</code>.
      */
      public String toString()    {

       return "MapPointRecord";

   }


      /**
      * Writes out the values of this <code>MapPoint</code>
      * when it is being parcelled.
      */
      public void writeToParcel(Parcel parcel, int n) {
          // The order originalX, originalY, x, y must match the reads in the private constructor.
          parcel.writeFloat(originalX);
          parcel.writeFloat(originalY);
          parcel.writeFloat(x);
          parcel.writeFloat(y);


          }



      public static final Creator<MapPoint> CREATOR = new Creator<MapPoint>() {
          @Override
       public MapPoint createFromParcel(Parcel source) {
              return new MapPoint(source);
          }

          @Override
       public MapPoint[] newArray(int size) {
              return new MapPoint[size];
          }
      };


      /**
       * Both the original and the current coordinates start at the given values, so a new point
       * sits at its baseline.
       */
      public MapPoint(float x, float y)
      {
        this.originalX =x;
          this.originalY=y;



          this.x=x;
          this.y=y;


      }

    /**
     * Lets the current position differ from the baseline from the start.
     */
    public MapPoint(float originalX, float originalY, float x, float y)
    {
        this.originalX=originalX;
        this.originalY=originalY;
        this.x=x;
        this.y=y;
    }

      private MapPoint(Parcel parcel)
      {
          originalX =0;
          originalY=0;



          x=0;
          y=0;

              // These reads replace the zeros set above, in the same order writeToParcel used.
              this.originalX=parcel.readFloat();
              this.originalY=parcel.readFloat();
              this.x=parcel.readFloat();
              this.y=parcel.readFloat();

      }
}
