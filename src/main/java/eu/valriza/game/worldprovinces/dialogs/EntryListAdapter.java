package eu.valriza.game.worldprovinces.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.game.state.BitmapDecoder;
import app.game.state.IconSlot;
import app.util.AppMethods;
import app.util.GameDbQueries;

import eu.valriza.game.worldprovinces.DimenIds;
import eu.valriza.game.worldprovinces.DrawableIds;
import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.ViewIds;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the picker rows showing each entry's name and image. Images are decoded on a
 * background thread and kept on the ListEntry itself, so a row shown again needs no new load.
 */
public class EntryListAdapter
  extends BaseAdapter
{
  private Context context; //Provides access to specific resources and classes
  private Activity activity; //Activity owning the list
  private int layoutId = 0; //Layout ID
  private LayoutInflater inflater; //Used to inflate a layout from XML
  private ThreadPoolExecutor executor; //Thread pool executor
  private boolean scrolling = false; //Flag indicating whether the list is being scrolled
  private Drawable placeholder = null;
  private int smallWidth = 0; //Width of small flag or icon
  private int smallHeight = 0; //Height of small flag or icon
  private int largeWidth = 0; //Width of large flag or icon
  private int largeHeight = 0; //Height of large flag or icon
  /**
   * Elements are ListEntry. The caller keeps a reference to this list and refills it in place, so
   * getCount always follows the caller's current contents.
   */
  private ArrayList entries = null; //Array list used to store entries
  private TMApplication app;

  public EntryListAdapter(Context context, Activity activity, int layoutId, ArrayList entries) {

    //Initialize variables
    this.context = context;
    this.activity = activity;
    this.entries = entries;
    this.layoutId = layoutId;
    this.inflater =
      (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.app = ((TMApplication) activity.getApplication());
    smallWidth =
      context.getResources().getDimensionPixelSize(DimenIds.smallIconWidth);
    smallHeight =
      context.getResources().getDimensionPixelSize(DimenIds.smallIconHeight);
    largeWidth =
      context.getResources().getDimensionPixelSize(DimenIds.largeIconWidth);
    largeHeight =
      context.getResources().getDimensionPixelSize(DimenIds.largeIconHeight);
    // There is a single worker thread, so image loads run one at a time in the order they are
    // queued.
    executor =
      (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    // The worker ends after a second without work, so a closed picker leaves no thread behind;
    // the next load starts a new one.
    executor.setKeepAliveTime(1, TimeUnit.SECONDS);
    executor.allowCoreThreadTimeOut(true);
    placeholder = createPlaceholder();

  }

  /**
   * Returns null if loading fails or memory runs out. Rows that fall back to the placeholder then
   * show no image.
   */
  private Drawable createPlaceholder() {

    Drawable drawable = null;

    try {

      float density =
        context.getResources().getDisplayMetrics().density;
      // Converts pixels to density-independent units before loading. For example, 48 px at density
      // 2.0 gives 24.
      int scaledWidth = (int) (smallWidth / density);
      int scaledHeight = (int) (smallHeight / density);

      Bitmap bitmap =
        AppMethods.loadScaledBitmapSafely(context.getResources(), DrawableIds.placeholderIcon,
          1, scaledWidth, scaledHeight, "", true).bitmap;
      drawable = new BitmapDrawable(context.getResources(), bitmap);

    } catch (OutOfMemoryError e) {
      //
    } catch (Exception e) {
      //
    }

    return drawable;

  }

  @Override
  public int getCount() {

    return entries.size();

  }

  @Override
  public Object getItem(int position) {

    return null;

  }

  @Override
  public long getItemId(int position) {

    return 0;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    EntryViewHolder holder = null;
    ImageView image = null;
    TextView textView = null;
    ListEntry entry = null;

    /* Set image and text from "EntryViewHolder"
     * if current convertView and
     * existent holder have the same entry
     */
    try {
      // A recycled row is reused only if its holder was built for an entry with the same name.
      // Otherwise a fresh row is inflated.
      if (convertView != null) {
        holder = (EntryViewHolder)convertView.getTag();
      }
      entry = (ListEntry) entries.get(position);
      if (holder != null) {
        if (entry.getName().equals(holder.getEntry().getName())) {
          image = holder.getImage();
          textView = holder.getLabel();
        } else {
          holder = null;
        }
      }

      if (holder == null) {

        /*Inflates the view with the layout named by the "layoutId" parameter
         *Used when inflating to obtain image,
         *textView and holder
         */
        convertView =
          inflater.inflate(layoutId, null);
        image = (ImageView)convertView.findViewById(ViewIds.rowIcon);
        textView = (TextView)convertView.findViewById(ViewIds.rowName);
        holder = new EntryViewHolder(image, textView, entry);
        convertView.setTag(holder);

      }

      if (entry != null) {

        textView.setText(entry.getName());
        // Both views are tagged with the position so a late image result can check that the row
        // still shows this entry.
        textView.setTag(position);

        /*
         * Set image already loaded, or set placeholder and load image
         */
        if (entry.getIcon() != null && entry.getFlag() != null) {

          if (entry.getIcon() != null) {

            image.setImageDrawable(entry.getIcon());

          } else if (entry.getFlag() != null) {

            image.setImageDrawable(entry.getFlag());

          } else {

            image.setImageDrawable(placeholder);

          }

        } else {

          try {

            // No loads are queued during a scroll. The scroll listener queues them for the visible
            // rows once scrolling stops. The placeholder stands until an image arrives.
            image.setImageDrawable(placeholder);
            if (!scrolling) {
              loadImage(position, image, entry);
            } else {
              image.setImageDrawable(placeholder);
            }

          } catch (Exception e) {
            //
          }

        }

        image.setTag(position);

      }

    } catch (Exception e) {

      e.printStackTrace();

    }

    return convertView;

  }

  /**
   * The handler binds to the calling thread's looper, so this must be called on a thread that has
   * one, normally the UI thread. Results are stored on the entry and then posted back.
   */
  public void loadImage(int position, ImageView imageView, ListEntry entry) {

    Handler imageHandler = new ImageLoadHandler(position, imageView);
    Runnable loadImage = new Runnable() {

      @Override
      public void run() {

        BitmapDecoder decoder = null;
        boolean memoryLow = false;
        Bitmap iconBitmap = null;
        Bitmap flagBitmap = null;
        IconSlot iconSlot = null;

        try {

          //Get scaled density of both icon and flag
          float density =
            context.getResources().getDisplayMetrics().density;
          int smallWidthValue = (int) (smallWidth / density);
          int smallHeightValue = (int) (smallHeight / density);
          int largeWidthValue = (int) (largeWidth / density);
          int largeHeightValue = (int) (largeHeight / density);
          // Memory is checked before decoding. If it is low, the large images of other entries are
          // released after this load.
          memoryLow = AppMethods.isMemoryLow();

          /*Load small and large images from resources
           * if entry kind is 0
           */
          if (entry.getKind() == 0) {

            iconSlot =
              AppMethods.loadScaledBitmapSafely(
              context.getResources(), entry.getIconId(), 1, smallWidthValue, smallHeightValue, "", true);

            if (iconSlot != null) {
              iconBitmap = iconSlot.bitmap;
            }

            iconSlot =
              AppMethods.loadScaledBitmapSafely(
              context.getResources(), entry.getIconId(), 1, largeWidthValue, largeHeightValue, "", true);

            if (iconSlot != null) {
              flagBitmap = iconSlot.bitmap;
            }

          } else {

            decoder = new BitmapDecoder(context);

            //Load small thumbnail flags and large ones
            iconBitmap =
              GameDbQueries.loadThumbnail(app, entry.getId(),
              smallWidthValue, smallHeightValue, true);
            if (iconBitmap == null) {
              iconBitmap =
                decoder.decode(entry.getDescription(),
                null,
                null,
                smallWidthValue,
                smallHeightValue);
            }
            flagBitmap =
              GameDbQueries.loadThumbnail(app, entry.getId(),
              largeWidthValue, largeHeightValue, true);
            if (flagBitmap == null) {
              flagBitmap =
                decoder.decode(entry.getDescription(),
                null, null, largeWidthValue, largeHeightValue);
            }

          }

          /*
           * If memory low, set drawable
           * to null on other entries
           */
          if (memoryLow) {
            // Stops as soon as memory is no longer low. Only large images are dropped, so those
            // entries reload when next shown.
            for (int i=0; i<entries.size(); i++) {
              if (!AppMethods.isMemoryLow()) {
                break;
              }
              ListEntry other = (ListEntry) entries.get(i);
              if (other != entry) {
                if ((other.getFlag() != null)) {
                  other.setFlag(null);
                }
              }
            }

          }

          //Set small flag and large flag drawables of the current entry; a size that failed to
          //decode stays null, so it is loaded again when the row is next shown
          BitmapDrawable drawableIcon = (iconBitmap == null) ? null :
            new BitmapDrawable(context.getResources(), iconBitmap);
          entry.setIcon(drawableIcon);
          BitmapDrawable drawableFlag = (flagBitmap == null) ? null :
            new BitmapDrawable(context.getResources(), flagBitmap);
          entry.setFlag(drawableFlag);

        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }

        // If neither size decoded, no message is sent and the row keeps the placeholder.
        if (iconBitmap != null || flagBitmap != null) {

          try {

            //Notify handler that the entry images are loaded
            Message msg =
              new Message();
            msg.obj = entry;
            imageHandler.sendMessage(msg);

          } catch (Exception e) {
            //
          }

        }

      }

    };

    //Store image loading in thread pool executor
    executor.execute(loadImage);

  }

  public void setScrolling(boolean scrolling) {

    this.scrolling = scrolling;

  }

  /**
   * Stored as the row view's tag. The scroll listener reads it to find each visible row's image
   * and entry.
   */
  public class EntryViewHolder {
    //Values of specific Entry

    private ImageView image; //Image of the row
    private TextView label;
    private ListEntry entry; //Entry shown in the row

    //Class constructor giving values to each field
    private EntryViewHolder(ImageView image, TextView label, ListEntry entry) {

      this.image = image;
      this.label = label;
      this.entry = entry;

    }

    //Get private field values

    public ListEntry getEntry() {

      return entry;

    }

    public ImageView getImage() {

      return image;

    }

    public TextView getLabel() {

      return label;

    }

  }

  /**
   * Applies a finished load on the handler's thread, but only to a view that still shows the same
   * position.
   */
  public static class ImageLoadHandler extends Handler {

    private int position; //Position of the entry in the list
    private ImageView target; //Connects to the image

    //Constructor needs the position and the target values
    public ImageLoadHandler(int position, ImageView target) {

      this.position = position;
      this.target = target;

    }

    @Override
    public void handleMessage(Message msg) {

      try {

        //Selected position has the target image
        if ((Integer) target.getTag() == position) {

          if (msg.obj != null) {

            //Selected entry with different types of images
            ListEntry entry = (ListEntry) msg.obj;
            /*If flag is set, set image with flag
             *If icon is set, image is set with icon
             */

            if (entry.getFlag() != null) {

              target.setImageDrawable(entry.getFlag());

            } else if (entry.getIcon() != null) {

              target.setImageDrawable(entry.getIcon());

            }

          }

        }

      } catch (Exception e) {
        //
      }

    }

  }

}
