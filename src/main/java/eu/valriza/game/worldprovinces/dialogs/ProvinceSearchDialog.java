/*
 * Shows a searchable list of provinces in an AlertDialog and reports the user's choice through a
 * caller-supplied Handler. The caller's full list is only read. A second list owned by the dialog
 * backs the ProvinceItemAdapter, and filterList rebuilds it whenever the name text, type or parent
 * changes. Filter state lives in view tags: an Integer type on the radio group, a Long parent id
 * on the parent button, and 0 or 1 for the collapsed or expanded panel on the filter button.
 */
package eu.valriza.game.worldprovinces.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.GameDbQueries;
import app.util.ResourceUtils;
import database.ProvinceRecord;

import eu.valriza.game.worldprovinces.LayoutIds;
import eu.valriza.game.worldprovinces.StringIds;
import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.ViewIds;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ProvinceSearchDialog
{

    /**
     * Gives the listeners inside showSearchDialog access to sendMessageToHandler.
     */
    static void postMessage(Handler handler, int msg, Object obj) {
        sendMessageToHandler(handler, msg, obj);
    }


    /**
     * Forwards to updateFilterToggle, which changes something only when visible is 0 or 1.
     */
    static void toggleFilterLayout(Activity act, int visible,
        LinearLayout layoutFilter, Button filterButton)
    {
        updateFilterToggle(act, visible, layoutFilter, filterButton);
    }


    /**
     * typeTag is the radio group's Integer tag and parentTag the parent button's Long tag, as
     * filterList reads them.
     */
    static void applyFilter(ListView list, ProvinceItemAdapter adapter,
        ArrayList items, ArrayList filteredItems, String filter, Object typeTag, Object parentTag, long provinceId)
    {
        filterList(list, adapter, items, filteredItems, filter, typeTag, parentTag, provinceId);
    }


    /**
     * Builds and shows the dialog. list is the full item set the filter reads from, and provinceId
     * picks the row to select after each filter. parentId starts the parent filter and labels the
     * parent button, and a pageId found in the database hides the parent controls.
     */
    public static void showSearchDialog(final Activity activity, ArrayList list, final Handler handler,
          final long provinceId, final long parentId, final long pageId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater;
        View view;

        layoutInflater = activity.getLayoutInflater();
        view = layoutInflater.inflate(LayoutIds.searchDialog, null);

        // Cancel has an empty listener, so the dialog closes and nothing is posted to the handler.
        builder.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The filtered list the adapter displays. It starts empty and is filled by the first
        // applyFilter call.
        final ArrayList lst = new ArrayList();
        builder.setView(view);

        final ListView listView;

        listView = view.findViewById(ViewIds.listItems);

        // Text box used to filter the items by name
        final EditText txtFilter;

        txtFilter = view.findViewById(ViewIds.filterText);

        final Button btnFilter;

        btnFilter = view.findViewById(ViewIds.filterButton);

        final LinearLayout layoutFilter;

        layoutFilter = view.findViewById(ViewIds.filterLayout);

        final ProvinceItemAdapter adapter;

        // The adapter gets the application context for resources and inflation, and the activity
        // only to reach TMApplication.
        adapter = new ProvinceItemAdapter(activity.getApplicationContext(), activity,
            LayoutIds.searchListItem, lst);

        final RadioGroup radioGroupFilter;

        radioGroupFilter = view.findViewById(ViewIds.typeRadioGroup);

        final RadioButton radioButtonFilter;

        radioButtonFilter = view.findViewById(ViewIds.radioTypeDefault);

        final Button parentNameButton;
        parentNameButton = view.findViewById(ViewIds.parentButton);

        final Button clearParentButton;
        clearParentButton = view.findViewById(ViewIds.clearParentButton);

        final TextView parentNameLabel;
        parentNameLabel = view.findViewById(ViewIds.parentLabel);

        // The parent id is kept in the button's tag so the filter can read the current value; the
        // clear button later replaces it with 0.
        parentNameButton.setTag(new Long(parentId));

        // get the application object
        final TMApplication app = (TMApplication)activity.getApplication();

        // If a parent was given, show its name on the parent button;
        // if a page was given and it exists, hide the parent controls.
        if (parentId > 0) {
            ProvinceRecord selectedProvinceRecord = null;
            selectedProvinceRecord = GameDbQueries.findGameById(app, parentId);
            if (selectedProvinceRecord != null) {
                String parentName = "";
                // ResourceUtils.pickValue chooses the label from the record's status, resource
                // name and name. If no record is found, the button keeps its layout text.
                parentName = ResourceUtils.pickValue(activity, selectedProvinceRecord.getStatus(),
                    selectedProvinceRecord.getResourceName(), selectedProvinceRecord.getName(),
                    selectedProvinceRecord.getName());
                parentNameButton.setText(parentName);
            }
        }
        // This check only hides the controls; the parent id in the tag still filters the list.
        if (pageId > 0) {
            if (GameDbQueries.findPageById(app, pageId) != null) {
                clearParentButton.setVisibility(View.GONE);
                parentNameLabel.setVisibility(View.GONE);
                parentNameButton.setVisibility(View.GONE);
            }
        }

        // When text is entered in the Filter box, filter the items.
        txtFilter.addTextChangedListener(new TextWatcher() {
            // Each edit refilters from the full list with the current type and parent tags, and
            // any exception is ignored.
            public void afterTextChanged(Editable str) {
                try {
                    applyFilter(listView, adapter, list, lst, txtFilter.getText().toString(),
                        radioGroupFilter.getTag(), parentNameButton.getTag(), provinceId);
                }
                catch (Exception ex) {
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // When the type filter radiobutton state has changed,
        // filter the items.
        radioGroupFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each type button maps to one value: 0, 1, 2, 4, 8, 16 or 32. A checked id not
                // listed here keeps 0, which turns the type filter off.
                Integer tag = new Integer(0);

                if (checkedId == ViewIds.radioType0) {
                    tag = new Integer(0);
                }
                else if (checkedId == ViewIds.radioType4) {
                    tag = new Integer(4);
                }
                else if (checkedId == ViewIds.radioType1) {
                    tag = new Integer(1);
                }
                else if (checkedId == ViewIds.radioType16) {
                    tag = new Integer(16);
                }
                else if (checkedId == ViewIds.radioType2) {
                    tag = new Integer(2);
                }
                else if (checkedId == ViewIds.radioType8) {
                    tag = new Integer(8);
                }
                else if (checkedId == ViewIds.radioType32) {
                    tag = new Integer(32);
                }
                // The tag is stored before filtering because applyFilter reads the type from the
                // group's tag, not from checkedId.
                radioGroupFilter.setTag(tag);

                applyFilter(listView, adapter, list, lst, txtFilter.getText().toString(),
                    radioGroupFilter.getTag(), parentNameButton.getTag(), provinceId);
            }
        });

        // When the search filter button is clicked, show/hide the layout
        // containing the Filter box and type radiogroup.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag holds 0 while collapsed and 1 while expanded. A click flips it, and any
                // other value passes through unchanged.
                Integer visible = (Integer)btnFilter.getTag();

                switch(visible.intValue()) {
                    case 0:
                        visible = 1;
                        break;
                    case 1:
                        visible = 0;
                        break;
                }
                toggleFilterLayout(activity, visible, layoutFilter, btnFilter);
                btnFilter.setTag(visible);
            }
        });

        // If checking the default button changes the selection, it fires the group listener above,
        // which produces the first filtered list. The tag is then set to 0, so later filters start
        // with no type restriction.
        radioButtonFilter.setChecked(true);
        radioGroupFilter.setTag(new Integer(0));

        // The filter panel starts collapsed.
        Integer visible = new Integer(0);
        btnFilter.setTag(visible);
        updateFilterToggle(activity, visible, layoutFilter, btnFilter);

        // build the Dialog object
        final AlertDialog dialog;
        dialog = builder.create();
        dialog.setTitle(activity.getResources().getString(StringIds.searchTitle));

        // assign a listener to the parent button;
        // when it is clicked, the parent id is posted to the handler.
        parentNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Posts what 27 with the parentId given to showSearchDialog, not the button's
                // current tag, then closes the dialog.
                postMessage(handler, 27, new Long(parentId));
                dialog.cancel();
            }
        });

        // assign a listener to the clear button;
        // when it is clicked, the parent selection will be cleared.
        clearParentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting the parent tag to 0 tells filterList to drop the parent restriction, and
                // the list is refiltered at once.
                Long parent = new Long(0);
                parentNameButton.setTag(parent);
                parentNameButton.setText(activity.getResources().getString(StringIds.noParent));

                applyFilter(listView, adapter, list, lst, txtFilter.getText().toString(),
                    radioGroupFilter.getTag(), parentNameButton.getTag(), provinceId);
            }
        });

        // assign a listener to the list items;
        // when an item is clicked, it is posted to the handler.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Posts what 26 with the tapped item from the filtered list, or null if the lookup
            // fails, and closes the dialog either way.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProvinceItem selectedItem = null;

                try {
                    selectedItem = (ProvinceItem)lst.get(position);
                }
                catch (Exception ex) {
                }
                postMessage(handler, 26, selectedItem);
                dialog.cancel();
            }
        });


        // Assign a scroll listener to the list;
        // while the list is scrolling, placeholders are shown;
        // when it stops, the missing images of the visible rows are loaded.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }


            // Any movement sets the adapter's scrolling flag, so getView shows only placeholders.
            // On reaching idle the flag is cleared, and a load is queued for every visible row
            // whose item lacks either drawable.
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                try {
                    ProvinceItemAdapter adapter = (ProvinceItemAdapter)listView.getAdapter();
                    ImageView provinceImage = null;
                    ProvinceItemAdapter.ItemHolder holder;

                    // change the value of the isScrolling flag in the adapter;
                    // this is used to determine whether to load images in a background
                    // thread or show the placeholder.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        adapter.setScrolling(true);
                    }
                    else {
                        adapter.setScrolling(false);

                        int childCount = absListView.getChildCount();

                        for (int i = 0; i < childCount; i++) {
                            View row = absListView.getChildAt(i);
                            holder = (ProvinceItemAdapter.ItemHolder)row.getTag();
                            if (holder != null) {
                                provinceImage = holder.getImageView();
                             }

                            if (holder.getEntry() == null)
                                continue;

                            if (holder.getEntry().getThumbnail() == null ||
                                holder.getEntry().getImage() == null) {
                                adapter.loadThumbnail(i, provinceImage, holder.getEntry());
                            }
                        }
                        // Makes every visible row bind again through getView, now with the
                        // scrolling flag off.
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception ex) {
                }
            }
        });

        // display the Search Dialog
        dialog.show();
    }


    /**
     * Takes a Message from the handler's pool, zeroes both integer arguments and sends it. The
     * receiver tells events apart by what and reads the payload from obj.
     */
    private static void sendMessageToHandler(Handler handler, int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;

        msg.arg1 = 0;
        msg.arg2 = 0;
        msg.obj = obj;

        handler.sendMessage(msg);
    }


    /**
     * State 0 hides the panel and labels the button with the collapsed suffix, and state 1 shows
     * it with the expanded suffix. Any other state leaves both unchanged.
     */
    private static void updateFilterToggle(Activity activity, int state,
        LinearLayout layoutFilter, Button btnFilter)
    {
        switch (state) {
            case 0:
                layoutFilter.setVisibility(View.GONE);
                btnFilter.setText(activity.getApplicationContext().getResources().
                    getString(StringIds.filterLabel) + 
                    activity.getApplicationContext().getResources().
                        getString(StringIds.filterCollapsedSuffix));
                break;

            case 1:
                layoutFilter.setVisibility(View.VISIBLE);
                btnFilter.setText(activity.getApplicationContext().getResources().
                    getString(StringIds.filterLabel) + 
                    activity.getApplicationContext().getResources().
                        getString(StringIds.filterExpandedSuffix));
                break;
        }
    }


    /**
     * Rebuilds lst from listItems, keeping items that pass all three filters, then reattaches the
     * adapter and selects a row. Returns without changes when typeTag is null. parentTag must be a
     * non-null Long.
     */
    private static void filterList(ListView listView, ProvinceItemAdapter adapter,
        ArrayList listItems, ArrayList lst, String filter, Object typeTag, Object parentTag,
        long provinceId)
    {
        boolean filterMatch;
        boolean blockTypeMatch;

        // With no type tag yet, the displayed list is left as it was.
        if (typeTag == null)
            return;
        int blockType = ((Integer)typeTag).intValue();

        long selectedParentId = ((Long)parentTag).longValue();

        Locale locale;
        String textUpper;
        locale = Locale.getDefault();
        // Upper-casing both sides with the default locale makes the name match ignore case; for
        // example, the filter "nor" matches the name "Northmark".
        textUpper = filter.toUpperCase(locale);

        lst.clear();
        int nearestIndex = 0;

        for (int i = 0; i < listItems.size(); i++) {
            ProvinceItem item = (ProvinceItem)listItems.get(i);
            filterMatch = false;
            blockTypeMatch = false;
            boolean parentMatch = false; 

            // An empty filter keeps every name; otherwise the name must contain the text
            // somewhere.
            if (textUpper.equals("") ||
                item.getName().toUpperCase(locale).contains(textUpper))
                filterMatch = true;

            // The type must equal the mask exactly, not just share a bit. With type 4, an item
            // whose mask is 5 is dropped, while a type of 0 or below keeps all items.
            if (blockType <= 0 || 
                blockType == item.getTypeMask())
                blockTypeMatch = true;

            // A parent id of 0 or below keeps items under every parent.
            if (selectedParentId <= 0 || 
                selectedParentId == item.getParentId())
                parentMatch = true;

            if (filterMatch && blockTypeMatch && parentMatch) {
                lst.add(item);
            }
        }
        // Setting the adapter again makes the list rebuild from the new contents and return to the
        // top, which is why a row is selected afterwards.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Select the item with the given ProvinceId,
        // or the first item if it is not in the filtered list.
        if (lst.size() > 0 && provinceId > 0) {
            for (int i = 0; i < lst.size(); i++) {
                ProvinceItem item = (ProvinceItem)lst.get(i);
                if (item.getProvinceId() == provinceId) {
                    nearestIndex = i;
                    break;
                }
            }
            // nearestIndex stays 0 when the id is absent, so the first row is selected. With
            // provinceId 0 or below, or an empty list, no selection is made.
            listView.setSelection(nearestIndex);
        }
    }
}
