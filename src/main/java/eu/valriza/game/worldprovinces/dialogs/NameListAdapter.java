/*
 * Binds a list of TutorialItem objects to rows built from a given layout, showing each item's
 * title in the view with id ViewIds.itemTitle. getView reuses a recycled row only when the
 * NameHolder in its tag refers to an item with the same title. Otherwise it inflates a new row and
 * tags it with a fresh holder. The caller owns the backing list and must fill it only with
 * TutorialItem elements, because getView casts each one.
 */
package eu.valriza.game.worldprovinces.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.ViewIds;

import java.util.ArrayList;

public class NameListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list shared with the caller. getCount reads its size live, so changes appear once
     * the list view rebinds.
     */
    private ArrayList items;
    private boolean isScrolling = false;
    private LayoutInflater inflater;
    private int layoutResId;
    private Activity activity;
    private TMApplication app;


    public NameListAdapter(Context context, Activity act, int layoutRes, ArrayList list)
    {
        this.context = context;
        activity = act;
        items = list;
        layoutResId = layoutRes;
        inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        app = (TMApplication)activity.getApplication();
    }


    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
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
     * Any exception while binding is printed, and the row as it stands is returned: the recycled
     * view, or null if nothing was inflated yet. Causes include an element that is not a
     * TutorialItem, or a recycled row whose tag is not a NameHolder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        NameListAdapter.NameHolder holder = null;
        TutorialItem item;
        TextView textView;

        try {
            if (convertView != null) {
                holder = (NameListAdapter.NameHolder)convertView.getTag();
            }
            item = (TutorialItem)items.get(position);
            // Because rows are matched by title, two items with equal titles can share a recycled
            // row, and the holder keeps the item it was first built for.
            if (holder != null && item.getTitle().equals(holder.getEntry().getTitle())) {
                textView = holder.getTextView();
                row = convertView;
            }
            else {
                row = inflater.inflate(layoutResId, null);

                textView = (TextView) row.findViewById(ViewIds.itemTitle);

                row.setTag(new NameListAdapter.NameHolder(textView, item));
            }

            // display the item's name
            if (item != null) {
                textView.setText(item.getTitle());
                // The position tag lets listeners map the text view back to its list index.
                textView.setTag(new Integer(position));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return row;
        }
        return row;
    }


    /**
     * Pairs a row's title view with the item it was inflated for, so getView can decide whether
     * the row may be reused.
     */
    public class NameHolder {
        private TextView textView = null;
        private TutorialItem item = null;


        public TutorialItem getEntry() {
            return item;
        }


        public TextView getTextView() {
            return textView;
        }


        private NameHolder(TextView textView, TutorialItem item) {
            this.textView = textView;
            this.item = item;
        }
    }
}
