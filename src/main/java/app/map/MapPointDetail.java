/*
 * Carries per-border data for MapEditor. It holds an extent (minX to maxY) that accumulateBounds
 * reads, current and original x and y that the transforms move and restore, and four ints and four
 * flags that are only stored and parcelled here. The fields are package-private, so MapEditor in
 * the same package reads and writes them directly.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class MapPointDetail implements Parcelable
{
    /**
     * MapEditor's transforms never change these four; only the constructor and the parcel set
     * them.
     */
    float minX =0;
    float minY = 0;
    float maxX = 0;
    float maxY =0;
    int firstIndex;
   int secondIndex;
   int thirdIndex;
   int fourthIndex;
boolean enabled;
boolean hidden;
boolean pinned;
boolean active;
/**
 * originalX and originalY are the baseline that resetToOriginal and translateFromOriginal return x
 * and y to.
 */
float originalX;
float originalY;
float x;
float y;



       /**
       * @return 0
       */

    public int describeContents() {
        return 0;

    }


       /**
       * Returns a fixed label for this <code>MapPointDetail</code>.
       */
       public String toString()    {

               return "MapPointRecord";

    }



       /**
       * Writes out the values of this <code>MapPointDetail</code>
       * when it is being parcelled.
       */
       public void writeToParcel(Parcel parcel, int n) {
           // The order is indices, extent, flags, original, current, and the private constructor
           // reads in exactly this order. Changing one without the other shifts every later value.
           parcel.writeInt(firstIndex);
           parcel.writeInt(secondIndex);
           parcel.writeInt(thirdIndex);
           parcel.writeInt(fourthIndex);
           parcel.writeFloat(minX);
           parcel.writeFloat(minY);
           parcel.writeFloat(maxX);
           parcel.writeFloat(maxY);
           // Booleans travel as 1 or 0 because they are written as ints.
           parcel.writeInt(enabled?1:0);
           parcel.writeInt(hidden?1:0);
           parcel.writeInt(pinned?1:0);
           parcel.writeInt(active?1:0);
           parcel.writeFloat(originalX);
           parcel.writeFloat(originalY);
           parcel.writeFloat(x);
           parcel.writeFloat(y);


           }



       public static final Creator<MapPointDetail> CREATOR = new Creator<MapPointDetail>() {
           @Override
        public MapPointDetail createFromParcel(Parcel source) {
               return new MapPointDetail(source);
           }

           @Override
        public MapPointDetail[] newArray(int size) {
               return new MapPointDetail[size];
           }
       };

       /**
        * Parameters follow the same order as the parcel layout.
        */
       public MapPointDetail(int firstIndex, int secondIndex, int thirdIndex, int fourthIndex,  float minX , float minY, float maxX, float maxY,boolean enabled, boolean hidden, boolean pinned, boolean active,float originalX, float originalY, float x, float y)
       {

           this.firstIndex=firstIndex;
           this.secondIndex=secondIndex;
           this.thirdIndex=thirdIndex;
           this.fourthIndex=fourthIndex;
           this.minX=minX;
           this.minY=minY;
           this.maxX=maxX;
           this.maxY=maxY;
           this.enabled=enabled;
           this.hidden=hidden;
           this.pinned=pinned;
           this.active=active;
           this.originalX=originalX;
           this.originalY=originalY;
           this.x=x;
           this.y=y;
       }

       private MapPointDetail(Parcel parcel)
       {
               this.firstIndex=parcel.readInt();
               this.secondIndex=parcel.readInt();
               this.thirdIndex=parcel.readInt();
               this.fourthIndex=parcel.readInt();
               this.minX=parcel.readFloat();
               this.minY=parcel.readFloat();
               this.maxX=parcel.readFloat();
               this.maxY=parcel.readFloat();
               // Any int other than 1 reads as false, so only an exact 1 restores a flag as true.
               this.enabled=parcel.readInt()==1?true:false;
               this.hidden=parcel.readInt()==1?true:false;
               this.pinned=parcel.readInt()==1?true:false;
               this.active=parcel.readInt()==1?true:false;
               this.originalX=parcel.readFloat();
               this.originalY=parcel.readFloat();
               this.x=parcel.readFloat();
               this.y=parcel.readFloat();

       }

}
