/*
 * Backs the search dialog's list of ProvinceItem rows, each with a name, a description and a
 * picture. getView binds the text at once. When an item's drawables are missing, it shows a shared
 * placeholder and, unless the list is scrolling, queues a load on a single background thread. The
 * loader decodes a full and a small bitmap, stores them on the item and posts the item to an
 * ImageHandler. That handler applies the picture only if the image view still carries the
 * requested position tag.
 */
package eu.valriza.game.worldprovinces.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

public class ProvinceItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list owned by the dialog. The filter rebuilds it in place, and both getView and the
     * loader's low-memory pass read it.
     */
    private ArrayList items;
    /**
     * True while the list scrolls. getView then shows only the placeholder, and loading waits for
     * the scroll listener.
     */
    private boolean isScrolling = false;
    private LayoutInflater inflater;
    private int layoutResId;
    private Activity activity;
    private Drawable placeholderDrawable = null;
    private TMApplication app;
    /**
     * Full and small picture sizes in pixels, read once from dimension resources and divided by
     * the display density before each decode.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int smallWidth = 0;
    private int smallHeight = 0;
    /**
     * A pool of exactly one thread, so queued loads run one at a time in the order they were
     * submitted.
     */
    private ThreadPoolExecutor executor;


    public ProvinceItemAdapter(Context context, Activity act, int layoutRes, ArrayList list)
    {
        this.context = context;
        activity = act;
        items = list;
        layoutResId = layoutRes;
        inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        app = (TMApplication)activity.getApplication();

        imageWidth = context.getResources().getDimensionPixelSize(DimenIds.imageWidth);
        imageHeight = context.getResources().getDimensionPixelSize(DimenIds.imageHeight);
        smallWidth = context.getResources().getDimensionPixelSize(DimenIds.smallImageWidth);
        smallHeight = context.getResources().getDimensionPixelSize(DimenIds.smallImageHeight);

        // Executors.newFixedThreadPool returns a ThreadPoolExecutor, and the cast relies on that
        // to reach the keep-alive settings below.
        executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
        // The worker ends after a second without work, so a closed dialog leaves no thread
        // behind; the next load starts a new one.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);

        placeholderDrawable = createPlaceholder();
    }


    /**
     * Loads the shared placeholder once, at the full picture size converted by density; for
     * example, 192 pixels at density 2.0 becomes 96. Any exception or OutOfMemoryError yields
     * null, and rows waiting for pictures then show no drawable.
     */
    private Drawable createPlaceholder()
    {
        // Create a fallback placeholder bitmap.
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final int width = (int)((float)imageWidth / metrics.density);
            final int height = (int)((float)imageHeight / metrics.density);

            IconSlot iconSlot = AppMethods.loadScaledBitmapSafely(context.getResources(), DrawableIds.placeholderImage,
                  1, width, height, "", true);

            return new BitmapDrawable(context.getResources(), iconSlot.bitmap);
        }
        catch (OutOfMemoryError oomError) {
            return null;
        }
        catch (Exception ex) {
            return null;
        }
    }


    public int getCount() {
        return items.size();
    }


    public Object getItem(int position) {
        return null;
    }


    public long getItemId(int position) {
        return 0;
    }


    /**
     * Works in three steps: recover the ItemHolder from a recycled view, pick or inflate the row,
     * then bind text and picture. A failure in the first two steps returns the view as it stands.
     * A failure while binding is printed, and the partly bound row is still returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        View row = convertView;

        try {
            if (convertView != null)
                holder = (ItemHolder)convertView.getTag();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return convertView;
        }
        ProvinceItem item;
        ImageView image;
        TextView titleTextView, detailTextView;

        try {
            item = (ProvinceItem) items.get(position);
            // A recycled row is reused only when its holder refers to an item with the same name.
            // Any other recycled row is dropped and a new one is inflated and tagged.
            if (holder == null || !item.getName().equals(holder.getEntry().getName())) {
                row = inflater.inflate(layoutResId, null);

                image = (ImageView)row.findViewById(ViewIds.itemImage);
                titleTextView = (TextView) row.findViewById(ViewIds.itemName);
                detailTextView = (TextView) row.findViewById(ViewIds.itemDescription);
                holder = new ItemHolder(image, titleTextView, detailTextView, item);
                row.setTag(holder);
            }
            else {
                row = convertView;
                image = holder.getImageView();
                titleTextView = holder.getTitleView();
                detailTextView = holder.getSubtitleView();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return row;
        }
        try {
            if (item != null) {
                titleTextView.setText(item.getName());
                // Position tags on the text views let listeners map a view back to its list index.
                titleTextView.setTag(new Integer(position));

                detailTextView.setText(item.getDescription());
                detailTextView.setTag(new Integer(position));

                // The row skips loading only when both drawables are present. If either is
                // missing, the placeholder is shown and, when not scrolling, both sizes are loaded
                // again.
                if (item.getThumbnail() == null || item.getImage() == null) {
                    try {
                        // The placeholder stands until the loaded image arrives.
                        image.setImageDrawable(placeholderDrawable);
                        if (!isScrolling)
                            // Load the item's images in a background thread.
                            loadThumbnail(position, image, item);
                        else
                            // Display the placeholder image in the list while the list is scrolling.
                            image.setImageDrawable(placeholderDrawable);
                    }
                    catch (Exception ex) {
                    }
                }
                else {
                    // Both drawables are non-null here, so the full-size thumbnail is the one
                    // shown.
                    if (item.getThumbnail() != null) {
                        image.setImageDrawable(item.getThumbnail());
                    }
                    else if (item.getImage() != null) {
                        image.setImageDrawable(item.getImage());
                    }
                    else {
                        image.setImageDrawable(placeholderDrawable);
                    }
                }
                // getView runs on the thread that delivers ImageHandler messages, so this tag is
                // set before any queued result can be applied. If the row is later bound to
                // another position, the tag changes and a late result for this position is
                // ignored.
                image.setTag(new Integer(position));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return row;
    }


    /**
     * Creates the ImageHandler on the calling thread, so the result comes back on that thread's
     * looper, then queues the decode on the single-thread executor. The given position is the
     * value the handler later compares with the image view's tag.
     */
    public void loadThumbnail(int position, ImageView image, ProvinceItem item)
    {
        Handler handler = new ImageHandler(position, image);
        Runnable run = new Runnable(){
            public void run() {
                BitmapDecoder decoder;
                Bitmap bitmap = null;
                Bitmap smallBitmap = null;
                boolean lowMemFlag;

                try {
                    // convert the image sizes from pixels by the screen density
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    // Dimension resources are in pixels, and dividing by density converts them;
                    // for example, 300 pixels at density 1.5 gives 200.
                    final int width = (int)((float)imageWidth / metrics.density);
                    final int height = (int)((float)imageHeight / metrics.density);
                    final int smallWidthDp = (int)((float)smallWidth / metrics.density);
                    final int smallHeightDp = (int)((float)smallHeight / metrics.density);

                    // get the memory usage level; if memory is getting low, delete images from the list
                    lowMemFlag = AppMethods.isMemoryLow();

                    // load both images from a drawable resource
                    if (item.getImageSource() == 0) {
                        IconSlot iconSlot = AppMethods.loadScaledBitmapSafely(context.getResources(), item.getImageResId(),
                              1, width, height, "", true);

                        // A null slot from the loader leaves that bitmap null instead of failing
                        // the load.
                        if (iconSlot != null)
                            bitmap = iconSlot.bitmap;

                        IconSlot smallIconSlot = AppMethods.loadScaledBitmapSafely(context.getResources(), item.getImageResId(),
                              1, smallWidthDp, smallHeightDp, "", true);

                        if (smallIconSlot != null)
                            smallBitmap = smallIconSlot.bitmap;
                    }
                    else {
                        // Each size is first looked up by parent id, and the decoder is used only
                        // for a size whose lookup returned null.
                        decoder = new BitmapDecoder(context);
    
                        // get the image stored for the item's parent
                        bitmap = GameDbQueries.loadThumbnail(app, item.getParentId(), width, height, true);
                        if (bitmap == null) {
                            // otherwise decode the image from the item's extra data
                            bitmap = decoder.decode(item.getExtra(), null, null, width, height);
                        }

                        smallBitmap = GameDbQueries.loadThumbnail(app, item.getParentId(), smallWidthDp, smallHeightDp, true);
                        if (smallBitmap == null) {
                            // otherwise decode the image from the item's extra data
                            smallBitmap = decoder.decode(item.getExtra(), null, null, smallWidthDp, smallHeightDp);
                        }
                    }
                    
                    // if memory is getting low, delete the images of the other entries in the list
                    if (lowMemFlag) {
                        // Walks the shared list while memory is still reported low and clears only
                        // the small image of other entries. Thumbnails and the item being loaded
                        // are kept, and a cleared entry is loaded again when its row is next
                        // bound.
                        for (int i = 0; i < items.size(); i++) {
                            if (AppMethods.isMemoryLow() == false)
                                break;
                            ProvinceItem entry = (ProvinceItem)items.get(i);
                            if (entry != item) {
                                if (entry.getImage() != null)
                                    // remove the image from the entry
                                    entry.setImage(null);
                            }
                        }
                    }
                    // The full-size bitmap becomes the thumbnail and the small one becomes the
                    // image. A null bitmap leaves its drawable null, so the item is loaded again
                    // when its row is next shown.
                    Drawable thumbnail = (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
                    item.setThumbnail(thumbnail);

                    Drawable preview = (smallBitmap == null) ? null : new BitmapDrawable(context.getResources(), smallBitmap);
                    item.setImage(preview);
                }
                catch(OutOfMemoryError oomError) {
                }
                catch (Exception ex) {
                }
                
                // A message is sent when at least one bitmap was produced, even if an error
                // stopped the drawables from being stored. With neither bitmap, the row keeps its
                // placeholder.
                if (bitmap != null || smallBitmap != null) {
                    try {
                        Message msg = new Message();
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }
                    catch(Exception ex){
                    }
                }
            }
        };
        executor.execute(run);
    }


    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }


    /**
     * Caches a row's three views and the item it was inflated for, so getView and the dialog's
     * scroll listener can reach them without searching the row again.
     */
    public class ItemHolder {
        private ImageView imageView = null;
        private TextView titleView = null;
        private TextView subtitleView = null;
        private ProvinceItem item = null;


        public ProvinceItem getEntry() {
            return item;
        }


        public ImageView getImageView() {
            return imageView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }

        public TextView getTitleView() {
            return titleView;
        }


        private ItemHolder(ImageView image, TextView titleTextView, TextView detailTextView, ProvinceItem item) {
            imageView = image;
            titleView = titleTextView;
            subtitleView = detailTextView;
            this.item = item;
        }
    }


    /**
     * Static, so it holds no reference to the adapter. It keeps only the target view and the
     * position the load was requested for.
     */
    public static class ImageHandler extends Handler {
        private int position = 0;
        private ImageView imageView;


        public ImageHandler(int position, ImageView image) {
            this.position = position;
            imageView = image;
        }


        public void handleMessage(Message message) {
            ProvinceItem item;

            try {
                // A tag that is missing or is not an Integer throws; the exception is ignored and
                // the view is left unchanged.
                int index = ((Integer)imageView.getTag()).intValue();
                if (index == position){
                    if (message.obj != null) {
                        item = (ProvinceItem)message.obj;
                        // Prefers the small image and falls back to the full-size thumbnail when
                        // the image has been cleared.
                        if (item.getImage() != null)
                            imageView.setImageDrawable(item.getImage());
                        else if (item.getThumbnail() != null)
                            imageView.setImageDrawable(item.getThumbnail());
                    }
                }
            }
            catch(Exception ex){
            }
        }
    }
}
