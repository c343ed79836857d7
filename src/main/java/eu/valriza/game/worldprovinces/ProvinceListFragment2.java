/*
 * Shows the in-memory CountryRecord list in a ListView, filtered by search text, numbered, with
 * one marker row after the fifth record. onLoadData fills allItems once from GameDbQueries.
 * onCreateViews looks up the views and adds a header row, and onViewReady runs initViews, which
 * restores preferences, wires the controls, purges stale data and fills the list. Each refresh
 * pairs buildItemList, which rebuilds items from allItems, with bindAdapter, which builds a new
 * adapter over items and updates the count. Taps and context-menu choices become handler messages
 * carrying the selected record, and onPaused writes filter, modes and scroll position back to
 * preferences.
 */
package eu.valriza.game.worldprovinces;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.list.ItemListAdapter2;
import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.GameDbQueries;
import database.CountryRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ProvinceListFragment2  extends BaseFragment
{
    /**
     * Rows bound to the adapter: the filtered records plus at most one marker row (row type 1).
     * buildItemList clears and refills this same list, and each new ItemListAdapter2 receives it.
     */
    private ArrayList items = new ArrayList<>();
    // all records loaded from the database
    private List allItems = null;
    /**
     * After typing, this holds the search text upper-cased in the default locale. The empty string
     * means no filter, and the label then shows "(0)".
     */
    private String filterText = ""; // filter search text
    // saved first visible list position
    private int savedPosition = -1;
    /**
     * The reset button sets this back to "02". It is saved under mapsListFilterType.
     */
    private String sortMode = "02";
    /**
     * Handed to ItemComparator as its sortField on every rebuild, and saved under
     * mapsListMainSortType.
     */
    private String sortKey = "01";
    private ListView listView = null;
    private EditText searchBox = null;
    private ImageButton clearButton = null;
    private TextView countText = null;
    private Button resetButton = null;
    private FloatingActionButton fab = null;
    private Button filterButton = null;
    // filter panel showing or hiding filters
    private LinearLayout filterPanel = null;
    private Button clearSelectionButton = null;
    private Button clearSelectionAltButton = null;
    private LinearLayout emptyPanel = null;
    private ItemListAdapter2 adapter = null;
    /**
     * Created in onCreateViews. loadPrefs and onPaused each build their own PrefsStore instead of
     * using this one.
     */
    PrefsStore prefs = null;

    /**
     * Its callback accepts and drops every message posted to this handler.
     */
    Handler handler = new Handler(new NoOpHandlerCallback());

    /**
     * Empty constructor. Only the two-argument form passes the layout id and handler to
     * BaseFragment.
     */
    public ProvinceListFragment2()
    {
    }

	public ProvinceListFragment2(Context context, Handler handler)
    {
        super(context, ResourceIds.fragmentList, handler, false);
    }

    /**
     * Default callback ignoring messages
     */
    class NoOpHandlerCallback implements
            android.os.Handler.Callback
    {
        /**
         * Returning true marks each message as handled, so Handler.handleMessage is never reached
         * for this handler.
         */
        public boolean handleMessage(Message msg)
        {
            return true;
        }
    }

    /**
     * Restore settings, attach listeners and fill the list
     */
    protected void initViews()
    {
        // A single catch covers the whole setup, so one null view aborts the remaining listeners
        // and the first fill without any report.
        try
        {
            // Saved filter text is loaded before the search box is set. The text watcher is
            // attached only after setText, so restoring the text does not trigger a rebuild.
            loadPrefs();
            updateFilterLabel();
            // Search box
            searchBox.setText(filterText);
            // Add listeners
            searchBox.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable s)
                {
                    try
                    {
                        // The typed text is upper-cased so it matches the upper-cased names in
                        // buildItemList. For example, "ab" becomes "AB" and matches a name like
                        // "Cabo", read as "CABO".
                        String filterWord = searchBox.getText().toString();
                        Locale locale = Locale.getDefault();
                        filterText = filterWord;
                        filterText = filterText.toUpperCase(locale);
                        // Rebuild, rebind, then relabel, so the "(0)"/"(1)" suffix reflects the
                        // new filterText.
                        buildItemList();
                        bindAdapter();
                        updateFilterLabel();
                    } catch (Exception e)
                    {
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {
                }
            });
            // Only sortMode is reset here. The filter text and search box keep their contents.
            resetButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Reset: restore default mode
                    sortMode = "02";
                    buildItemList();
                    bindAdapter();
                    updateFilterLabel();
                }
            });
            filterButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The panel is toggled first so the label picks the suffix for the new
                    // visibility.
                    toggleFilterPanel();
                    updateFilterLabel();
                }
            });
            clearButton.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clearing the text fires afterTextChanged, which empties filterText and
                    // rebuilds the list, so no rebuild is needed here.
                    searchBox.setText("");
                }
            });
            clearSelectionButton.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dropping the saved position keeps bindAdapter from scrolling back after the
                    // rebuild.
                    savedPosition = -1;
                    buildItemList();
                    bindAdapter();
                }
            });
            clearSelectionAltButton.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    savedPosition = -1;
                    buildItemList();
                    bindAdapter();
                }
            });
            fab.setOnClickListener(new FloatingActionButton.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Message 13 carries no record.
                    sendMessageToHandler(13, null);
                }
            });
            // Each setOn…Listener call replaces the previous listener, so attaching again in
            // bindAdapter does not stack listeners.
            attachListeners(listView);
            // These purges act on the database, but buildItemList reads the in-memory allItems
            // loaded by onLoadData.
            GameDbQueries.deleteStaleHistory(application);
            GameDbQueries.purgeStaleAssignments(application);
            GameDbQueries.purgeStaleRecords(application);
            GameDbQueries.deleteStalePages(application);
            // Load items into view
            buildItemList();
            bindAdapter();
        } catch (Exception e)
        {
        }
    }
    /**
     * Fragment lists: set-up on create view
     */
    @Override
    protected void onCreateViews(View prnt, Bundle savedInstanceState)
    {
        try
        {
            // Preferences
            prefs = new PrefsStore(activity.getApplicationContext());
            // List + header sections
            listView = (ListView) prnt.findViewById(ViewIds.listView);
            searchBox = (EditText) prnt.findViewById(ViewIds.searchBox);
            countText = (TextView) prnt.findViewById(ViewIds.countText);
            resetButton = (Button) prnt.findViewById(ViewIds.resetButton);
            // The header is added unselectable. It takes list position 0, which is why getItemAt
            // subtracts one.
            View header =  View.inflate(activity, ResourceIds.listHeader, null);
            listView.addHeaderView(header, null, false); // Add header
            filterPanel = (LinearLayout) prnt.findViewById(ViewIds.filterPanel);
            filterButton = (Button) prnt.findViewById(ViewIds.filterButton);
            clearButton = (ImageButton) prnt.findViewById(ViewIds.clearButton);
            clearSelectionButton = (Button) prnt.findViewById(ViewIds.clearSelectionButton);
            clearSelectionAltButton = (Button) prnt.findViewById(ViewIds.clearSelectionAltButton);
            fab = (FloatingActionButton) prnt.findViewById(ViewIds.fab);
            emptyPanel = (LinearLayout) prnt.findViewById(ViewIds.emptyPanel);
            // The panel flips from its layout visibility, so it starts in the state opposite to
            // the XML.
            toggleFilterPanel();
        } catch (Exception e)
        {
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Saves preferences. This needs listView to be set, since onPaused reads its first visible
        // position.
        onPaused();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        try
        {
            // info.position counts the header row, and getItemAt accounts for it.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            String title = getResources().getString(ResourceIds3.itemMenuTitle);
            // Get selected item
            CountryRecord item = getItemAt(info.position);
            // A long press on the header gives a null record. getName then throws and the catch
            // leaves the menu without these entries and title.
            String itemName = item.getName();
            // Ids must match the cases in onContextItemSelected: 1→11, 2→12, 3→10, 5→17, 6→18.
            // There is no id 4.
            menu.add(0, 1, 0, getResources().getString(ResourceIds3.menuMore));
            menu.add(0, 2, 0, getResources().getString(ResourceIds3.menuInfo));
            menu.add(0, 3, 0, getResources().getString(ResourceIds3.menuEdit));
            menu.add(0, 5, 0, getResources().getString(ResourceIds3.menuDelete));
            menu.add(0, 6, 0, getResources().getString(ResourceIds3.menuInvalidate));
            menu.setHeaderTitle(title + " '" + itemName
                    + "'");
        } catch (Exception e)
        {
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        try
        {
            // Any exception, including a menuInfo that is not an AdapterContextMenuInfo, makes this
            // method return false.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Get selected item
            CountryRecord record = getItemAt(info.position);
            // Each known id forwards the record under its own message code and consumes the
            // selection.
            switch (item.getItemId())
            {
                case 1:
                    sendMessageToHandler(11, record);
                    return true;
                case 2:
                    sendMessageToHandler(12, record);
                    return true;
                case 3:
                    sendMessageToHandler(10, record);
                    return true;
                case 5:
                    sendMessageToHandler(17, record);
                    return true;
                case 6:
                    sendMessageToHandler(18, record);
                    return true;
            }
            // Ids not handled above go to the superclass.
            return super.onContextItemSelected(item);
        } catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Load database data
     */
    @Override
    protected void onLoadData()
    {
        try
        {
            // Get items in-memory
            if (allItems == null)
            {
                // Loaded once. Later calls keep the existing list until it is set back to null.
                allItems = GameDbQueries.listByCode(application, 0);
            }
        } catch (Exception e)
        {
        }
    }
    /**
     * Initialise views once the view is ready
     */
    @Override
    protected void onViewReady(View prnt, Bundle savedInstanceState)
    {
        try
        {
            initViews();
            // Registered after initViews so long presses on the filled list open
            // onCreateContextMenu.
            registerForContextMenu(listView);
        } catch (Exception e)
        {
        }
    }
    protected void onListReady()
    {

    }
    /**
     * Show / hide filter panel
     */
    private void toggleFilterPanel()
    {
        // GONE rather than INVISIBLE, so a hidden panel takes no layout space.
        if (filterPanel.getVisibility() != View.VISIBLE)
        {
            filterPanel.setVisibility(View.VISIBLE);
        }
        else
        {
            filterPanel.setVisibility(View.GONE);
        }
    }
    /**
     * Label of filter button
     */
    private void updateFilterLabel()
    {
        // The suffix counts active filters. An empty filterText passes 0 to longToString, and text
        // such as "AB" passes 1.
        String postfix = "(" + AppMethods.longToString((filterText.equals("") ? 0 : 1)) + ")";
        // Set text depending of the panel visibility
        if (filterPanel.getVisibility() != View.VISIBLE)
        {
            filterButton.setText(getResources().getString(ResourceIds3.filterLabel)
                    + getResources().getString(ResourceIds3.filterHiddenSuffix) + postfix);
        }
        else
        {
            filterButton.setText(getResources().getString(ResourceIds3.filterLabel)
                    + getResources().getString(ResourceIds3.filterShownSuffix) + postfix);
        }
    }
    /**
     * Refresh list content
     */
    private void buildItemList()
    {
        try
        {
            // Clear current items
            items.clear();
            // Filter
            Locale locale = Locale.getDefault();
            // Matches are collected separately so sorting and numbering cover only the records
            // that pass the filter.
            List<CountryRecord> filteredItems = new ArrayList<CountryRecord>();
            // Store filtered items in a separate list
            for (int i = 0; i < allItems.size(); i++)
            {
                try
                {
                    // Each record has its own try, so one that throws, such as one with a null
                    // name, is skipped without losing the rest.
                    CountryRecord item = (CountryRecord) allItems.get(i);
                    boolean isSelected = true;
                    // Filter rules: text filter
                    if (!filterText.equals(""))
                    {
                        // Ignore case for the search
                        String itemName = item.getName().toUpperCase(locale);
                        // contains gives a substring match anywhere in the name, not only a
                        // prefix.
                        isSelected = itemName.contains(filterText);
                    }
                    if (isSelected)
                    {
                        // Row type and number are set on the shared records from allItems, so they
                        // keep the values from the latest rebuild.
                        item.setRowType(0);
                        filteredItems.add(item);
                    }
                } catch (Exception e)
                {
                }
            }
            // Sort filtered items
            Collections.sort(filteredItems, new ItemComparator(locale,
                    sortKey));
            // Numbers run 1..n in sorted order. For example, three matches are numbered 1, 2 and
            // 3.
            for (int i = 0; i < filteredItems.size(); i++)
            {
                CountryRecord record = filteredItems.get(i);
                record.setNumber(i + 1);
            }
            // Cleared after the first marker, so at most one marker row is ever inserted.
            boolean isInsertedHeaderFirst = true;
            // Fill items, inserting one marker row after the fifth item
            for (int i = 0; i < filteredItems.size(); i++)
            {
                try
                {
                    CountryRecord record = filteredItems.get(i);
                    items.add(record);
                    // (i + 1) % 5 is first 0 at i = 4, the fifth record, so the marker follows it
                    // with a tag built from 4. Fewer than five matches give no marker.
                    if (isInsertedHeaderFirst && ((i + 1) % 5 == 0))
                    {
                        CountryRecord marker = new CountryRecord();
                        marker.setTag("m=" + AppMethods.intToString(i));
                        marker.setRowType(1); // Marker row
                        items.add(marker);
                        isInsertedHeaderFirst = false;
                    }
                } catch (Exception e)
                {
                }
            }
        } catch (Exception e)
        {
        }
    }
    /**
     * Bind list to adapter
     */
    private void bindAdapter()
    {
        try
        {
            // Bind the array adapter with the list view
            adapter = new ItemListAdapter2(activity.getApplicationContext(), activity, ResourceIds.listItem,
                    items);
            // A fresh adapter is built over items on every bind instead of notifying the old one.
            listView.setAdapter(adapter);
            attachListeners(listView);
            // Number of regular rows
            int selectedItemCount = 0;
            // Marker rows (type 1) are left out of the count. For example, seven matches make
            // eight rows but show 7.
            for (Object item : items)
            {
                CountryRecord record = (CountryRecord) item;
                if (record.getRowType() == 0)
                {
                    selectedItemCount++;
                }
            }
            countText.setText("" + AppMethods.intToString(selectedItemCount));
            // Position 0 is already the top, so only values above 0 are restored.
            if (items.size() > 0 && savedPosition > 0)
            {
                // Restore saved position
                listView.setSelection(savedPosition);
            }
            // Hook run after each bind. It is empty in this class.
            onListReady();
        } catch (Exception e)
        {
        }
    }
    /**
     * Add listeners to a list view
     */
    private void attachListeners(ListView listView)
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Every non-idle state (touch scroll or fling) takes this branch; only
                // SCROLL_STATE_IDLE reaches fab.show().
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    if (fab.isShown())
                        fab.hide();
                }
                else
                {
                    fab.show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                try
                {
                    // position comes from the ListView and includes the header, and getItemAt
                    // corrects for it.
                    onItemSelected(parent, view, position, id);
                } catch (Exception e)
                {
                }
            }
        });
    }
    private void onItemSelected(AdapterView parent, View v, int position, long id)
    {
        try
        {
            CountryRecord record = getItemAt(position);
            sendMessageToHandler(10, record);
        } catch (Exception e)
        {
        }
    }
    /**
     * Get item at the position
     */
    public CountryRecord getItemAt(int position)
    {
        try
        {
            // Subtracting one maps list position 1 to items index 0. Any out-of-range index also
            // yields null through the catch.
            return (CountryRecord) items.get(position - 1);
        } catch (Exception e)
        {
            return null;
        }
        // Returns null if position is 0 (header)
    }
    /**
     * Load user preferences relative to the fragment
     */
    protected void loadPrefs()
    {
        // Missing keys give empty strings for filter, mode and sort key, not the "02"/"01" field
        // defaults.
        PrefsStore p = new PrefsStore(activity.getApplicationContext());
        // Filters
        filterText = p.getStringPref(
                PrefsStore.mapsListFilters, "");
        // Mode
        sortMode = p.getStringPref(
                PrefsStore.mapsListFilterType, "");
        // Position
        savedPosition = p.getIntPref(PrefsStore.mapsListPosition);
        // Sort key
        sortKey = p.getStringPref(PrefsStore.mapsListMainSortType, "");
    }
    /**
     * Save settings
     */
    @Override
    protected void onPaused()
    {
        // The first visible position includes the header row, matching how setSelection reads it
        // in bindAdapter.
        PrefsStore p = new PrefsStore(activity.getApplicationContext());
        // Filters
        p.setStringPref(PrefsStore.mapsListFilters, filterText);
        // Mode
        p.setStringPref(PrefsStore.mapsListFilterType, sortMode);
        // Position
        p.setIntPref(PrefsStore.mapsListPosition,
                listView.getFirstVisiblePosition());
        // Sort key
        p.setStringPref(PrefsStore.mapsListMainSortType, sortKey);
    }
    /**
     * Comparator of list items
     */
    public class ItemComparator implements Comparator
    {
        Locale locale;
        String sortField;
        // Value returned for every pair of items
        int rank = 0;
        public ItemComparator(Locale locale, String sortField)
        {
            this.locale = locale;
            this.sortField = sortField;
        }
        public int compare(Object obj1, Object obj2)
        {
            return compareItems((CountryRecord) obj1,
                    (CountryRecord) obj2);
        }
        /**
         * Returns rank, which is 0, for each pair. The stable Collections.sort therefore leaves
         * records in their allItems order.
         */
        public int compareItems(CountryRecord obj1, CountryRecord obj2)
        {
            return rank;
        }
    }
}
