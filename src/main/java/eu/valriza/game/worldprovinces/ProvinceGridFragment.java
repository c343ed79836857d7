/*
 * Shows provinces as a two-column grid of thumbnails. On first view creation it reads province
 * rows from a nested typed array into ParcelableIcon items, which ThumbnailAdapter displays. Taps
 * reach the fragment's own handler as message 1 and open a link built from a string id held in the
 * tapped item, then record the time in PrefsStore. A scroll listener turns thumbnail loading off
 * while the grid moves and, when it stops, requests thumbnails for visible items whose icon is
 * still null. Items live on the fragment instance and are loaded only when the list is empty.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.list.ThumbnailAdapter;

import app.game.state.ParcelableIcon;

import app.settings.PrefsStore;

import app.util.AppMethods;

import app.util.DateFormats;

import java.util.ArrayList;

public class ProvinceGridFragment extends Fragment {

    private Activity activity;
    private GridView gridView;

    /**
     * Filled by loadProvinces and handed to each new ThumbnailAdapter; kept on the instance, so a
     * recreated view reuses the loaded items.
     */
    private ArrayList provinceItems = new ArrayList();
    private ThumbnailAdapter adapter = null;

    private int[][] provinceData;

    /**
     * Created with the looper of the thread that constructs the fragment; ThumbnailAdapter
     * receives it, and taps arrive in MessageCallback.
     */
    Handler handler = new Handler(new ProvinceGridFragment.MessageCallback());


    public ProvinceGridFragment() {

    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        } else {
            throw new IllegalStateException("Fragment must be attached to an Activity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                ResourceIds.fragmentProvinceGrid,
                container,
                false
        );

        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        onPaused();
    }

    protected void onBeforeGridSetup() {}

    protected void onPaused() {}

    private void loadProvinces() {

        provinceItems.clear();

        // A null result makes the loop below throw; initViews catches it and the grid is never set
        // up.
        provinceData = loadArrayResources(activity.getApplicationContext(), ArrayIds.provinceArray);

        for(int i = 0; i < provinceData.length; i++) {

            // The four columns go to the constructor in array order with no icon, and a null icon
            // later marks the item for loading.
            ParcelableIcon icon = new ParcelableIcon(
                provinceData[i][0],
                provinceData[i][1],
                provinceData[i][2],
                provinceData[i][3],
                null
            );

            provinceItems.add(icon);
        }
    }

    protected void setupGrid() {

        try {

            onBeforeGridSetup();

            this.adapter = new ThumbnailAdapter(
                activity.getApplicationContext(),
                ResourceIds.provinceGridItem,
                provinceItems,
                handler
            );

            gridView.setAdapter(adapter);

            // 8 dp converted to pixels for the current density, for example 16 px at density 2.0,
            // used for the padding and both spacings.
            int padding = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                getResources().getDisplayMetrics()
            );

            gridView.setNumColumns(2);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            gridView.setPadding(padding, padding, padding, padding);
            gridView.setHorizontalSpacing(padding);
            gridView.setVerticalSpacing(padding);

            // Selects position 1, the second item, not the first.
            gridView.setSelection(1);

            setScrollListener(gridView);
        } catch (Exception ex) {}
    }

    private void setScrollListener(GridView gridView) {

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                try {
                    ThumbnailAdapter thumbnailAdapter = (ThumbnailAdapter) ProvinceGridFragment.this.gridView.getAdapter();

                    // Any non-idle state, whether dragging or flinging, turns thumbnail loading
                    // off.
                    if(scrollState != SCROLL_STATE_IDLE){

                        thumbnailAdapter.loadingDisabled = true;
                    }else{

                        thumbnailAdapter.loadingDisabled = false;

                        int childCount = view.getChildCount();

                        // i is the child index among visible views, not the adapter position, and
                        // is passed to loadThumbnail as is.
                        for (int i = 0; i < childCount; i++) {

                            ThumbnailAdapter.ThumbnailHolder holder = (ThumbnailAdapter.ThumbnailHolder) view.getChildAt(i).getTag();

                            // Children without a ThumbnailHolder tag are skipped, and only items
                            // whose icon is still null are requested.
                            if (holder != null) {

                                ImageView thumbnail = holder.thumbnail;
                                ParcelableIcon item = holder.item;

                                if (item.icon == null) {

                                    thumbnailAdapter.loadThumbnail(i, thumbnail, item);
                                }
                            }
                        }

                        // After the requests, the adapter is told its data changed, so the visible
                        // rows are bound again.
                        thumbnailAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void initViews(View rootView, Bundle savedInstanceState) {

        try {

            gridView = (GridView)rootView.findViewById(ViewIds.gridView);

            // Loading happens only when the list is empty, so views recreated on the same instance
            // skip re-reading resources.
            if(provinceItems.size() == 0) {
                loadProvinces();
            }

            setupGrid();
        } catch (Exception ex) {}
    }

    // Each entry points to a typed array holding an int followed by three resource ids.
    public int[][] loadArrayResources(Context ctx, int resId) {

        // Same contract as the loader in AboutFragment but with four columns: null for a
        // non-positive id or an early failure, zeros in the rows after a failure inside the loop.
        int[][] list = null;

        if(resId <= 0) {
            return null;
        }

        try {

            Resources r = ctx.getResources();
            TypedArray array = r.obtainTypedArray(resId);
            int length = array.length();

            list = new int[length][4];

            for (int i = 0; i < length; ++i) {

                TypedArray innerArray = r.obtainTypedArray(array.getResourceId(i, 0));

                list[i][0] = innerArray.getInt(0, 0);
                list[i][1] = innerArray.getResourceId(1, 0);
                list[i][2] = innerArray.getResourceId(2, 0);
                // Absent items read as the default 0.
                list[i][3] = innerArray.getResourceId(3, 0);

                innerArray.recycle();
            }

            array.recycle();
        } catch (Exception ex) {}

        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {

            // Only code 1 is acted on, and only with a non-null ParcelableIcon; every message is
            // reported as handled by returning true.
            if(message.what == 1) {

                Object data = message.obj;

                if (data != null) {

                    ParcelableIcon item = (ParcelableIcon)data;

                    // The link is the linkPrefix string followed by the string whose id is stored
                    // in item.height, so that field must hold a string resource id.
                    AppMethods.openUrl(
                        activity.getApplicationContext(),
                        getResources().getString(ResourceIds3.linkPrefix) +
                        getResources().getString(item.height)
                    );

                    PrefsStore store = new PrefsStore(activity.getApplicationContext());

                    // After the link is opened, the current time in milliseconds is saved under
                    // adAppLastSeen.
                    store.setLongPref(PrefsStore.adAppLastSeen, DateFormats.getCurrentTimeMillis());
                }
            }

            return true;
        }
    };
}
