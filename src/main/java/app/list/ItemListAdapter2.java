/*
 * Binds each entry of a list to a row view, reusing the row's ItemViewHolder where it can. getView
 * casts the entry to CountryRecord and builds or reuses a holder kept as the view's tag. By the
 * record's row type and position, it then hands the row's root to the application's consent helper
 * for a banner ad, fills the three text views, or hides the row. A row whose root holds an ad is
 * rebuilt from scratch before it shows a record again.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;

import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.ViewIds;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import database.CountryRecord;

import app.util.AppMethods;
import app.util.DateFormats;

public class ItemListAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Raw list read by position; every entry is cast to CountryRecord in getView, so any other
     * type makes that row fail inside the catch.
     */
    private ArrayList items;
    private ThreadPoolExecutor executor;
    private LayoutInflater inflater;
    private int layoutRes;
    private TMApplication app;
    public boolean skipImages = false;
    private Drawable placeholder = null;

    public ItemListAdapter2(Context context, Activity activity, int layoutRes, ArrayList items) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (TMApplication) activity.getApplication();
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for every position, so a row's record is reachable only through the items list.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View vi, ViewGroup parent) {
        try {
            ItemViewHolder holder = null;

            if (vi != null && vi.getTag() instanceof ItemViewHolder) {
                holder = (ItemViewHolder) vi.getTag();
            }

            // The holder's item is set only when the holder is built, so the id check below
            // compares against the record this row view was first inflated for, not the one it
            // last showed.
            CountryRecord item = (CountryRecord) items.get(position);

            // The recycled views are kept only when the holder's record id differs from this one
            if (holder == null || item.getId() == holder.item.getId()) {
                vi = inflater.inflate(layoutRes, null);

                LinearLayout     root = vi.findViewById(ViewIds.listItemRoot);
                TextView         text = vi.findViewById(ViewIds.listItemName);
                TextView detailText = vi.findViewById(ViewIds.listItemDetail);
                TextView     dateText  = vi.findViewById(ViewIds.listItemDate);

                holder = new ItemViewHolder(root, text, detailText, dateText, item);
                vi.setTag(holder);
            }

            if (item != null) {
                // Type 1 at position 5 is an ad slot
                if (position == 5 && item.getRowType() == 1) {
                    app.getConsentHelper().loadListViewBannerAd(holder.root, 2);
                }
                else if (item.getRowType() == 0) {
                    View existingAd = holder.root.findViewWithTag("ads_item");

                    // The ad took the place of the row's own views, so a fresh row is built.
                    if (existingAd != null) {
                        holder.root.removeView(existingAd);
                        ((AdView) existingAd).destroy();
                        // The call passes no view, so it inflates a new row without an ad and the
                        // recursion ends after one level.
                        return getView(position, null, parent);
                    }
                    holder.root.setVisibility(View.VISIBLE);

                    // Each bound view is tagged with its position, e.g. row 7 gets tag 7 on its
                    // root and on all three text views.
                    holder.root.setTag(position);
                    holder.nameView.setText(AppMethods.intToString(item.getNumber()));
                    holder.nameView.setTag(position);
                    holder.detailView.setText(item.getName());
                    holder.detailView.setTag(position);
                    // Shows the record's timestamp to the minute, in year-month-day order.
                    holder.dateView.setText(DateFormats.formatTimestamp(item.getTimestamp(), "yyyy-MM-dd HH:mm"));
                    holder.dateView.setTag(position);
                }
                else {
                    // Any other type hides the row's root, including type 1 at positions other
                    // than 5. A type 0 row shows it again.
                    holder.root.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as a non-CountryRecord entry or a null record with a reused
            // holder, is printed and the view is returned as it stands, which may be the recycled
            // view still bound to its old row.
            e.printStackTrace();
        }

        return vi;
    }

    public class ItemViewHolder {
        public CountryRecord item;
        public LinearLayout root;
        public TextView nameView;
        public TextView detailView;
        public TextView dateView;

        private ItemViewHolder(LinearLayout root,TextView nameView, TextView detailView, TextView dateView, CountryRecord item) {
            this.root = root;
            this.nameView = nameView;
            this.detailView = detailView;
            this.dateView = dateView;
            this.item = item;
        }
    }
}
