/*
 * Shows a list of Province records as thumbnail rows and loads their images off the main thread.
 * getView reuses any ThumbnailHolder found on the recycled view. By item type and position, it
 * then gives the row's root to the consent helper for a banner ad, fills the text views and
 * thumbnail, or hides the row. When an item lacks a drawable, loadImage queues a decode on a
 * single worker thread that stores large and small drawables on the item itself. An ImageHandler
 * on the thread that called getView then puts the image into the row if the row still shows that
 * position.
 */
package app.list;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;

import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.DimenIds;
import eu.valriza.game.worldprovinces.DrawableIds;
import eu.valriza.game.worldprovinces.ViewIds;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import database.Province;

import app.game.state.BitmapDecoder;
import app.game.state.IconSlot;

import app.util.AppMethods;
import app.util.GameDbQueries;
import app.util.ResourceUtils;

public class ThumbnailAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Shared between getView and the worker: the worker writes decoded drawables into these
     * records and may clear other records' small drawables.
     */
    private ArrayList items;
    /**
     * One worker thread, so image loads run one at a time in the order getView queues them.
     */
    private ThreadPoolExecutor executor;
    private LayoutInflater inflater;
    private int layoutRes;
    private TMApplication app;
    /**
     * When true, rows missing a drawable keep the placeholder and no load is queued.
     */
    public boolean skipImages = false;
    /**
     * One drawable instance shared by every row waiting for its image; null if it could not be
     * built.
     */
    private Drawable placeholder = null;
    /**
     * Thumbnail sizes in pixels from dimension resources; loads convert them to dp by dividing by
     * the screen density.
     */
    private int largeWidth = 0;
    private int largeHeight = 0;
    private int smallWidth = 0;
    private int smallHeight = 0;

    public ThumbnailAdapter2(Context context, Activity activity, int layoutRes, ArrayList items) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        largeWidth  = context.getResources().getDimensionPixelSize(DimenIds.thumbLargeWidth);
        largeHeight = context.getResources().getDimensionPixelSize(DimenIds.thumbLargeHeight);
        smallWidth  = context.getResources().getDimensionPixelSize(DimenIds.thumbSmallWidth);
        smallHeight = context.getResources().getDimensionPixelSize(DimenIds.thumbSmallHeight);
        app = (TMApplication) activity.getApplication();
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        // The worker ends after a second without work, so an adapter the screen drops leaves no
        // thread behind; the next load starts a new one.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        placeholder = createPlaceholder();
    }

    /**
     * Builds the placeholder at the small thumbnail size in dp, e.g. 120 px at density 2.0 gives
     * 60 dp. A null slot from the loader throws on .bitmap, and that or running out of memory
     * gives a null placeholder.
     */
    private Drawable createPlaceholder() {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int dpWidth = (int) (smallWidth / metrics.density);
            int dpHeight = (int) (smallHeight / metrics.density);
            Bitmap bmp = AppMethods.loadScaledBitmapSafely(context.getResources(), DrawableIds.thumbPlaceholder, 1, dpWidth, dpHeight, "", true).bitmap;
            return new BitmapDrawable(context.getResources(), bmp);
        }
        catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns null and, below, id 0 for every position, so rows are reached only through the items
     * list.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View vi, ViewGroup parent) {
        String debug = "p=" + position;

        try {
            ThumbnailHolder holder = null;

            if (vi != null) {
                debug += "$";

                // A recycled view is reused whenever its tag is a ThumbnailHolder, whatever record
                // it showed before; the holder's item field keeps the record it was built for.
                if (vi.getTag() instanceof ThumbnailHolder) {
                    debug += "%";
                    holder = (ThumbnailHolder) vi.getTag();
                }
                else {
                    debug += "*";
                }
            }

            // Every entry must be a Province; anything else throws and is caught below, leaving
            // the view as it was passed in.
            Province item = (Province) items.get(position);

            debug += " t=" + item.getTypeId() + " c=" + item.getName();

            LinearLayout root;
            ImageView thumbView;
            TextView labelView;
            TextView nameView;
            TextView detailView;
            TextView dateView;

            if (holder != null) {
                debug = "O" + debug;
                root = holder.root;
                thumbView = holder.thumbView;
                labelView = holder.labelView;
                nameView = holder.nameView;
                detailView = holder.detailView;
                dateView = holder.dateView;
            }
            else {
                debug = "N" + debug;

                vi = inflater.inflate(layoutRes, null);

                root = vi.findViewById(ViewIds.thumbItemRoot);
                thumbView = vi.findViewById(ViewIds.thumbItemImage);
                labelView = vi.findViewById(ViewIds.thumbItemLabel);
                nameView = vi.findViewById(ViewIds.thumbItemName);
                detailView = vi.findViewById(ViewIds.thumbItemDetail);
                dateView = vi.findViewById(ViewIds.thumbItemDate);

                holder = new ThumbnailHolder(root, thumbView, labelView, nameView, detailView, dateView, item);
                vi.setTag(holder);
            }

            // Type 1 at position 5 is an ad slot
            if (position == 5 && item.getItemType() == 1) {
                app.getConsentHelper().loadListViewBannerAd(holder.root, 1);
            }
            else if (item.getItemType() == 0) {
                View existingAd = holder.root.findViewWithTag("ads_item");

                // The ad took the place of the row's own views, so a fresh row is built. A root
                // hidden for another type is shown again.
                if (existingAd != null) {
                    holder.root.removeView(existingAd);
                    ((AdView) existingAd).destroy();
                    return getView(position, null, parent);
                }
                holder.root.setVisibility(View.VISIBLE);

                // The name view falls back to the code when firstNonEmpty returns an empty string,
                // and the detail view below falls back to the code when the name alone is empty.
                String name = ResourceUtils.firstNonEmpty(item.getName(), item.getAlternateName());

                holder.nameView.setText(name);

                if (name.equals("")) {
                    holder.nameView.setText(item.getCode());
                }

                holder.nameView.setTag(position);
                holder.detailView.setText(item.getName());

                if (item.getName().equals("")) {
                    holder.detailView.setText(item.getCode());
                }

                holder.detailView.setTag(position);

                if (!item.getLabel().equals("")) {
                    holder.labelView.setText(item.getLabel());
                }
                else {
                    holder.labelView.setText("");
                }

                holder.labelView.setTag(position);

                // Only positive levels get a flag label; zero or negative leaves the field blank.
                if (item.getLevel() > 0) {
                    holder.dateView.setText(ResourceUtils.getLabelForFlag(context, item.getLevel()));
                }
                else {
                    holder.dateView.setText("");
                }

                holder.dateView.setTag(position);

                // Either drawable missing starts a fresh load of both; the placeholder shows until
                // the handler replaces it.
                if (item.getLargeDrawable() == null || item.getSmallDrawable() == null) {
                    try {
                        holder.thumbView.setImageDrawable(placeholder);

                        if (!skipImages) {
                            loadImage(position, holder.thumbView, item);
                        }
                        else {
                            holder.thumbView.setImageDrawable(placeholder);
                        }
                    }
                    catch (Exception e) {}
                }
                else if (item.getSmallDrawable() != null) {
                    holder.thumbView.setImageDrawable(item.getSmallDrawable());
                }
                else if (item.getLargeDrawable() != null) {
                    holder.thumbView.setImageDrawable(item.getLargeDrawable());
                }
                else {
                    holder.thumbView.setImageDrawable(placeholder);
                }

                // The tag is set after loadImage queues work; the handler reads it only later,
                // since its message is handled on this same thread once getView returns.
                holder.thumbView.setTag(position);
            }
            else {
                // Any other type, and type 1 away from position 5, hides the row; a later type 0
                // bind shows it again.
                holder.root.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    public class ThumbnailHolder {
        public Province item;
        public LinearLayout root;
        public ImageView thumbView;
        public TextView labelView;
        public TextView nameView;
        public TextView detailView;
        public TextView dateView;

        private ThumbnailHolder(LinearLayout root,
                                ImageView thumbView,
                                TextView labelView,
                                TextView nameView,
                                TextView detailView,
                                TextView dateView,
                                Province item) {
            this.root = root;
            this.thumbView = thumbView;
            this.labelView = labelView;
            this.nameView = nameView;
            this.detailView = detailView;
            this.dateView = dateView;
            this.item = item;
        }
    }

    /**
     * Queues a load of both image sizes for one item; the handler is created here, on the thread
     * calling getView, so its result is applied on that thread.
     */
    public void loadImage(int position, ImageView thumbView, Province item) {
        Handler handler = new ImageHandler(position, thumbView);

        Runnable r = new Runnable() {
            Bitmap largeBitmap  = null;
            Bitmap smallBitmap = null;

            public void run() {
                try {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    int largeWidthDp = (int) (largeWidth / metrics.density);
                    int largeHeightDp = (int) (largeHeight / metrics.density);
                    int smallWidthDp = (int) (smallWidth / metrics.density);
                    int smallHeightDp = (int) (smallHeight / metrics.density);

                    boolean memoryLow = AppMethods.isMemoryLow();

                    // Status 0 items decode from the bundled resource id. Other items first try
                    // the stored thumbnail for the country id and fall back to decoding the image
                    // path, once for each size.
                    if (item.getStatus() == 0) {
                        IconSlot slot = AppMethods.loadScaledBitmapSafely(context.getResources(), item.getImageResId(),
                                1, largeWidthDp, largeHeightDp, "", true);

                        if (slot != null) {
                            largeBitmap = slot.bitmap;
                        }

                        slot = AppMethods.loadScaledBitmapSafely(context.getResources(), item.getImageResId(),
                                1, smallWidthDp, smallHeightDp, "", true);

                        if (slot != null) {
                            smallBitmap = slot.bitmap;
                        }
                    }
                    else {
                        BitmapDecoder decoder = new BitmapDecoder(context);

                        largeBitmap = GameDbQueries.loadThumbnail(app, item.getCountryId(), largeWidthDp, largeHeightDp, true);

                        if (largeBitmap == null) {
                            largeBitmap = decoder.decode(item.getImagePath(), null, null, largeWidthDp, largeHeightDp);
                        }

                        smallBitmap = GameDbQueries.loadThumbnail(app, item.getCountryId(), smallWidthDp, smallHeightDp, true);

                        if (smallBitmap == null) {
                            smallBitmap = decoder.decode(item.getImagePath(), null, null, smallWidthDp, smallHeightDp);
                        }
                    }

                    // Free the other items' small images while memory stays low
                    if (memoryLow) {
                        // The loop condition rechecks memory on every step, so clearing stops as
                        // soon as memory is no longer low; cleared items load again when their
                        // rows are next shown.
                        for (int i = 0; i < items.size() && AppMethods.isMemoryLow(); i++) {
                            Province other = (Province) items.get(i);

                            if (other != item) {
                                if (other.getSmallDrawable() != null) {
                                    other.setSmallDrawable(null);
                                }
                            }
                        }
                    }

                    // A bitmap that failed to decode leaves its drawable null, so getView shows
                    // the placeholder and queues another load for this item.
                    BitmapDrawable largeDrawable = (largeBitmap == null) ? null : new BitmapDrawable(context.getResources(), largeBitmap);
                    // Drawables are written from the worker thread onto the shared record, where
                    // getView reads them on the main thread.
                    item.setLargeDrawable(largeDrawable);

                    BitmapDrawable smallDrawable = (smallBitmap == null) ? null : new BitmapDrawable(context.getResources(), smallBitmap);
                    item.setSmallDrawable(smallDrawable);
                }
                catch (OutOfMemoryError oom) {}
                catch (Exception ei) {}

                try {
                    // No message is sent when both decodes failed, so the row keeps the
                    // placeholder.
                    if (largeBitmap != null || smallBitmap != null) {
                        if (item != null) {
                            Message message = new Message();
                            message.obj = item;
                            handler.sendMessage(message);
                        }
                    }
                }
                catch (Exception ei) {}
            }
        };

        executor.execute(r);
    }

    /**
     * Static, so it holds only the row position and image view given to it, not the adapter.
     */
    public static class ImageHandler extends Handler {
        private int position;
        private ImageView imageView;

        public ImageHandler(int position, ImageView imageView) {
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public void handleMessage(Message message) {
            try {
                // Only apply the image if the view still shows the same position
                if (position == (Integer) imageView.getTag()) {
                    if (message.obj != null) {
                        Province item = (Province) message.obj;

                        // Prefers the small drawable and falls back to the large one.
                        if (item.getSmallDrawable() != null) {
                            imageView.setImageDrawable(item.getSmallDrawable());
                        }
                        else if (item.getLargeDrawable() != null) {
                            imageView.setImageDrawable(item.getLargeDrawable());
                        }
                    }
                }
            }
            catch (Exception e) {}
        }
    }
}
