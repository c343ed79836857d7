/*
 * Holds eight float style values and an enabled flag, and parcels them. MapEditor reads and writes
 * these package-private fields directly: it changes y, height, rotation and zIndex, and treats x,
 * width, scale and opacity as their saved baselines.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class MapPointStyle implements Parcelable
{
   float x;
float y;
float width;
float height;
   float scale;
   float rotation;
 float opacity;
float zIndex;
/**
 * The public constructor has no enabled parameter, so only the parcel constructor can make this
 * true.
 */
boolean enabled=false;


    /**
     * Returns the current value, which MapEditor's transforms may have changed since construction.
     */
    public float getY() {
        return y;
    }




    public float getRotation() {
        return rotation;
    }


       /**
       * @return 0
       */

    public int describeContents() {
        return 0;

    }


       /**
       * Returns a fixed label for this <code>MapPointStyle</code>.
       */
       public String toString()    {

        return "MapPointRecord";

    }

       /**
       * Writes out the values of this <code>MapPointStyle</code>
       * when it is being parcelled.
       */
       public void writeToParcel(Parcel parcel, int n) {
           // enabled comes first, then the eight floats in declaration order; the private
           // constructor reads the same sequence.
           parcel.writeInt(enabled?1:0);
           parcel.writeFloat(x);
           parcel.writeFloat(y);
           parcel.writeFloat(width);
           parcel.writeFloat(height);
           parcel.writeFloat(scale);
           parcel.writeFloat(rotation);
           parcel.writeFloat(opacity);
           parcel.writeFloat(zIndex);


           }



       public static final Creator<MapPointStyle> CREATOR = new Creator<MapPointStyle>() {
           @Override
        public MapPointStyle createFromParcel(Parcel source) {
               return new MapPointStyle(source);
           }

           @Override
        public MapPointStyle[] newArray(int size) {
               return new MapPointStyle[size];
           }
       };


       public MapPointStyle(float x, float y,float width, float height, float scale, float rotation, float opacity, float zIndex)
       {


   this.x=x;
   this.y=y;
   this.width=width;
   this.height=height;
   this.scale=scale;
   this.rotation=rotation;
   this.opacity=opacity;
   this.zIndex=zIndex;

       }

       private MapPointStyle(Parcel parcel)
       {

            // A flag int other than 1 reads as false.
            this.enabled=parcel.readInt()==1?true:false;
               this.x=parcel.readFloat();
               this.y=parcel.readFloat();
               this.width=parcel.readFloat();
               this.height=parcel.readFloat();
               this.scale=parcel.readFloat();
               this.rotation=parcel.readFloat();
               this.opacity=parcel.readFloat();
               this.zIndex=parcel.readFloat();

       }

}
