/*
 * Shows a filterable, sortable list of Province rows, backed by lists cached in an activity-scoped
 * ItemListViewModel. onLoadData loads every province from the database into the primary items and
 * adds an icon, a searchable alternate name and a label to each. onViewReady builds the picker
 * entries and calls initViews, which restores saved state, wires the controls and runs
 * loadProvinces and then updateList. loadProvinces filters by uppercase search text and the picked
 * country, sorts, adds one spacer and caches the result, so each filter or sort change clears that
 * cache first. onPaused and restorePreferences save and restore the state through PrefsStore.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.list.ThumbnailAdapter2;
import app.settings.PrefsStore;
import app.game.state.ItemListViewModel;
import app.util.AppMethods;
import app.util.GameDbQueries;
import app.util.ResourceUtils;

import database.Province;
import database.ProvinceRecord;

import eu.valriza.game.worldprovinces.dialogs.EntryPickerDialog;
import eu.valriza.game.worldprovinces.dialogs.ListEntry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WorldMapFragment extends BaseFragment
{
	/**
	 * When true, initViews calls onCacheUpdated before restoring preferences.
	 */
	boolean pendingRefresh = false;
	/**
	 * loadProvinces passes this raw Comparator to Collections.sort. Modes 01 and 02 compare the
	 * local name, falling back to the plain name; modes 07 and 08 compare the code. The first mode
	 * of each pair is descending.
	 */
	public class NameComparator implements Comparator
	{	// Compares provinces by display name or by sort value, depending on the sort mode
		Locale locale;
		String sortMode;
		/**
		 * No branch sets this for a mode other than 01, 02, 07 or 08, so compareItems then returns
		 * the previous call's result, which starts at 0.
		 */
		int lastCompare = 0;

		public NameComparator( Locale locale, String sortMode)
		{
			this.locale = locale;
			this.sortMode = sortMode;
		}
		public int compareItems( Province item1, Province item2)
		{
			// Building the Collator for the given locale gives locale-aware ordering of both names
			// and codes.
			Collator collator = Collator.getInstance( locale);
			String name1 = ResourceUtils.firstNonEmpty( item1.getLocalName(), item1.getName());
			String name2 = ResourceUtils.firstNonEmpty( item2.getLocalName(), item2.getName());
			// Example: the collator gives a negative result for Alba against Zeta, and mode 01
			// negates it, so Zeta sorts first.
			if ( sortMode.equals("01"))
				lastCompare = -collator.compare( name1, name2);
			if ( sortMode.equals("02"))
				lastCompare = collator.compare( name1, name2);
			if ( sortMode.equals("07"))
			{
				lastCompare = -collator.compare( item1.getCode(), item2.getCode());
			}
			if ( sortMode.equals("08"))
			{
				lastCompare = collator.compare( item1.getCode(), item2.getCode());
			}
			return lastCompare;
		}
		@Override
		public int compare( Object rec1, Object rec2)
		{	// Compare helper
			// These casts assume every element is a Province; any other type throws
			// ClassCastException out of Collections.sort, and the outer catch in loadProvinces
			// swallows it.
			Province item1 = ( Province) rec1;
			Province item2 = ( Province) rec2;
			return this.compareItems( item1, item2);
		}
	}
	// __________________  fragment properties  _______________
	
	// UI control properties
	private TextView titleView = null;
	private ListView listView = null;
	private EditText searchInput = null;
	private ImageButton clearButton = null;
	private TextView countView = null;
	private Button sortByNameButton = null;
	private Button sortByValueButton = null;
	private Button allFilterButton = null;
	private Button filterToggleButton = null;
	private Button pickSelectionButton = null;
	private Button resetButton = null;
	private LinearLayout filterPanel = null;

	// Saved search/sort state to be persisted
	private String searchText = "";
	/**
	 * This is the row to scroll to after updateList, which only applies values above 0.
	 * restorePreferences loads it from the saved first visible row, and the sort buttons reset it
	 * to -1.
	 */
	private int selectedPosition = -1;
	/**
	 * This field and the next are only read in restorePreferences and written back in onPaused.
	 */
	private int savedFirstPosition = -1;
	private int savedSecondPosition = -1;
	/**
	 * This is the country id picked in the dialog, and 0 means no country filter. While it is
	 * above 0, loadProvinces keeps only provinces whose country id equals it.
	 */
	private long selectedId = 0;
	/**
	 * Only 03 enables name matching in loadProvinces; any other mode with non-empty search text
	 * matches no row.
	 */
	private String searchMode = "03";
	/**
	 * Holds 01/02 (name, descending/ascending) or 07/08 (code, descending/ascending), and picks
	 * which sort button gets a mark.
	 */
	private String sortMode = "01";
	
	// Data collections for the list view and the selection dialog
	private ArrayList displayItems = new ArrayList();
	/**
	 * Holds the unfiltered provinces set by onLoadData. While this is null, loadProvinces throws
	 * in its loop condition and the outer catch leaves the list unchanged.
	 */
	private List allItems = null;
	private ThumbnailAdapter2  listAdapter  = null;	// UI display adapter
	/**
	 * Holds the ListEntry items built in onViewReady; the picker shows them and
	 * updateSelectionLabel searches them to name selectedId.
	 */
	private ArrayList selectionEntries = new ArrayList();
	/**
	 * Routes messages to MessageCallback on the looper of the thread that created the fragment.
	 */
	Handler pickerHandler = new Handler( new MessageCallback());

	public WorldMapFragment(){ super(); }				// Empty constructor for fragment
	public WorldMapFragment( Context context, Handler handler, boolean refreshed)
	{ super( context, ResourceIds.provincesFragmentLayout, handler, refreshed); }
	/**
	 * The view model is scoped to the activity, so its lists outlive this fragment instance.
	 * onLoadData calls this, when useCache is set, before its null check on the primary items.
	 */
	private void refreshViewModel()
	{
		ItemListViewModel viewModel = new ViewModelProvider( requireActivity()).get( ItemListViewModel.class);
		viewModel.clearPrimaryItems();
	}
	
	// _____________________  override view class functions  _____________________

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView( inflater, container, savedInstanceState);
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState)
	{
		super.onSaveInstanceState( savedInstanceState);
	}
	@Override
	public void onActivityCreated( Bundle savedInstanceState)
	{
		super.onActivityCreated( savedInstanceState);
	}

	// _________________________  helper functions ________________________

	private Province getItemAt( int position)
	{
		// Returns the Province object at the given position in the displayed list.
		try 
		{ 
			// An out-of-range index or a non-Province element gives null instead of an exception,
			// and callers either test for null or pass it on.
			return (Province) displayItems.get( position);
		}
		catch ( Exception ignored){ return null; }
	}
	
	private void updateList()   
	{ 	// Updates the list view to be shown above
		try
		{
			// A new adapter is built over displayItems on every refresh, so the scroll and click
			// listeners are attached again right after.
			listAdapter =
				new ThumbnailAdapter2( activity.getApplicationContext(),
						activity, ResourceIds.provinceListItemLayout, displayItems);
				
			listView.setAdapter( listAdapter);
			setupListListeners( listView);
			// Only regular rows (type 0) are counted, so the spacer is left out: 12 matches plus
			// one spacer shows 12.
			int unique = 0;
			for ( Object obj : displayItems)
			{
				Province item = (Province) obj;
				if ( item.getItemType() == 0)   // regular entries, spacers excluded
				{
					unique = unique + 1;
				}
			}
			countView.setText( "" + AppMethods.intToString( unique));

			// Re-apply selection if needed
			if ((displayItems.size() > 0) && (selectedPosition > 0))
			{ listView.setSelection( selectedPosition); }
			// The step above only scrolls when selectedPosition is above 0, since a fresh adapter
			// already starts at row 0. The labels are refreshed last, which also stores sortMode.
			updateButtonLabels(); // Update button labels based on sort/filter
		} catch ( Exception ignored) {}
	}
	private void onListItemClick( AdapterView<?> parent, View view, int position, long id)
	{
		// Handles taps on items in the list, displaying detailed info.
		try {
			// Sends code 40 with the tapped Province, or with null for a bad position; the Details
			// entry of the context menu sends the same code.
			sendMessageToHandler( 40, getItemAt( position));
		} catch ( Exception ignored) {}
	}
	private void updateButtonLabels()
	{
		// Both labels are reset first so that only the button for the current mode gets a mark:
		// collapsedMark for the descending modes 01 and 07, expandedMark for 02 and 08.
		sortByNameButton.setText( getResources().getString( ResourceIds3.nameLabel));
		sortByValueButton.setText( getResources().getString( ResourceIds3.valueLabel));
		if ( sortMode.equals("01"))
		{ sortByNameButton.setText( getResources().getString( ResourceIds3.nameLabel) + getResources().getString( ResourceIds3.collapsedMark)); }
		if ( sortMode.equals("02"))
		{ sortByNameButton.setText( getResources().getString( ResourceIds3.nameLabel) + getResources().getString( ResourceIds3.expandedMark)); }
		if ( sortMode.equals("07"))
		{ sortByValueButton.setText( getResources().getString( ResourceIds3.valueLabel) + getResources().getString( ResourceIds3.collapsedMark)); }
		if ( sortMode.equals("08"))
		{ sortByValueButton.setText( getResources().getString( ResourceIds3.valueLabel) + getResources().getString( ResourceIds3.expandedMark)); }
		
		// Each label refresh also writes the sort mode to storage, so it survives even without
		// onPaused.
		preferences.setStringPref( PrefsStore.provincesListMainSortType, sortMode);
	}
	private void togglePanel()
	{
		// onCreateViews calls this once, so a panel the layout leaves not visible starts shown,
		// and a visible one starts hidden.
		if ( filterPanel.getVisibility() != View.VISIBLE)
		{ filterPanel.setVisibility( View.VISIBLE); }
		else { filterPanel.setVisibility( View.GONE); }
	}
	
	private void updateFilterLabel()
	{
		String sFilterValue = "";
		
		int intFilterCount = 0;
		if ( !searchText.equals("") )
			{ intFilterCount = 1; }
		
		// A selected entry counts as a further active filter
		if ( selectedId > 0)
			{ intFilterCount = intFilterCount +1; }
		 
		// Example: search text plus a picked country gives "(2)", and neither gives "(0)".
		sFilterValue = "(" + AppMethods.longToString( intFilterCount) + ")";
		// The mark follows the panel's current visibility, so togglePanel must run before this for
		// the label to show the new state.
		if ( filterPanel.getVisibility() != View.VISIBLE)
		{ filterToggleButton.setText( getResources().getString( ResourceIds3.filterLabel) + getResources().getString( ResourceIds3.collapsedMark) + sFilterValue); }
		else 
		{ filterToggleButton.setText( getResources().getString( ResourceIds3.filterLabel) + getResources().getString( ResourceIds3.expandedMark) + sFilterValue); }
	}
	
	private void updateSelectionLabel()
	{
		String sSelectionTxt = "";
		// The no-selection text shows when no id is set, the entries are empty, or no entry
		// matches.
		if ( ( selectedId > 0) && ( selectionEntries.size() > 0))
		{
			Iterator itrItems = selectionEntries.iterator();
			while (itrItems.hasNext())
			{
				ListEntry selectorInfo = (ListEntry) itrItems.next();
				if ( selectorInfo.getId() == selectedId)
				{
					sSelectionTxt = selectorInfo.getName();
					// Stops at the first match, so with duplicate ids the earliest entry's name is
					// shown.
					break;
				}
			}
		}
		if ( sSelectionTxt.equals("") )
		{ pickSelectionButton.setText( getResources().getString( ResourceIds3.noSelectionLabel)); }
		else
		{ pickSelectionButton.setText( sSelectionTxt); }
	}
	  
	// _____________  group data support functions  ___________

	private void loadProvinces() 	// Loads and filters the Province data based on the search query
	{
		try
		{ 
			ItemListViewModel viewModel = new ViewModelProvider( requireActivity()).get( ItemListViewModel.class);
			// The list is rebuilt only when the view model holds no filtered list; otherwise the
			// cached one is reused, which is why every change calls clearViewModelCache first.
			if ( viewModel.getPrimaryList() == null) 		
			{
				// The default locale uppercases the stored names to match searchText, which
				// afterTextChanged uppercases with the same locale.
				Locale locale = Locale.getDefault();
				ArrayList selectedItemList = new ArrayList();
	
				// Apply search and filtering logic
				for ( int x = 0; x < allItems.size(); x++)
				{
					try
					{ 
						boolean addToList = false;
						boolean searchCriterial = false;
						
						// getAlternateName returns the local-or-plain name set in onLoadData; a
						// null name throws below, and the inner catch skips that row.
						Province itemEntry = (Province) allItems.get(x);
						
						// Matches when no search text is set or the search name contains it
						if ( ( searchText.equals("")) || (
								( searchMode.equals("03")
								  && itemEntry.getAlternateName().toUpperCase( locale).contains( searchText) )))
							{ searchCriterial = true; }
						
						// Combine search with the selected entry filter
						if ( ( searchCriterial) && ( selectedId > 0) )
							{ if ( itemEntry.getCountryId() == selectedId ) { searchCriterial = true; } else { searchCriterial = false; } }
						
						// Final check: determine whether to add the record to the final list
						if ( ( searchCriterial) )
							{ addToList = true; }
						if ( addToList)                                      // record added
						{ 
							// Each kept province is marked type 0 so that updateList counts it.
							itemEntry.setItemType( 0);   // = 0 regular entry
							selectedItemList.add( itemEntry);
						}
					} catch ( Exception ignored) {} // if error try next index
				}
				
				// Sort the filtered list according to the current sort mode
				Collections.sort( selectedItemList, new NameComparator( locale, sortMode));
				// Lists with fewer than five matches get no spacer.
				boolean addSpacer = true;
	
				for ( int indexItem = 0; indexItem < selectedItemList.size(); indexItem++)
				{
					try
					{
						Province selectedItem = (Province) selectedItemList.get( indexItem);
						
						displayItems.add( selectedItem);      // add select item instance to items list
						
						if      (addSpacer == true)           // one spacer after the fifth item only
						{
							// Example: with 12 matches the spacer goes after index 4, and the
							// cleared flag stops a second one after index 9.
							if ((indexItem + 1) % 5 == 0)
							{   									// add spacer instance to items list
								Province spacer = new Province();
								// The spacer's code and label embed, through
								// AppMethods.intToString, the index of the row it follows.
								spacer.setCode( "i=" + AppMethods.intToString( indexItem));
								spacer.setLabel( "ad=" + AppMethods.intToString( indexItem));
								spacer.setItemType( 1);   // Spacer item
								displayItems.add( spacer);  // items spacer added
								addSpacer = false;
							}
						}
					}
					catch ( Exception ignored) {} // if error try next index
				}
				viewModel.setPrimaryList( displayItems);	// Store filtered items in ViewModel cache
			}
			// Whether the list was cached or just stored, displayItems now refers to the view
			// model's list.
			displayItems = viewModel.getPrimaryList();
		} catch ( Exception ignored) {}
	}

	// ------------- base on MVVM observer pattern ---------------
	
	public void onCacheUpdated()
	{
	}
	/**
	 * Called before each loadProvinces that must reflect a new filter or sort; the unfiltered
	 * primary items are left alone.
	 */
	private void clearViewModelCache()
	{
		// Clears cached data in the ViewModel before reloading items.
		ItemListViewModel viewModel = new ViewModelProvider( requireActivity()).get( ItemListViewModel.class);
		viewModel.clearPrimaryList();
	}
	protected void restorePreferences()
	{	// Restores the saved search, sort and position state
		PrefsStore prefs = new PrefsStore( activity.getApplicationContext());
		searchText = prefs.getStringPref( PrefsStore.provincesListFilters, "");
		searchMode = prefs.getStringPref( PrefsStore.provincesListFilterType, "");
		// The scroll position saved by onPaused is the first visible row. It is restored
		// here as the position to select after the next list refresh.
		selectedPosition = prefs.getIntPref( PrefsStore.provincesListPosition);
		// These two indices are loaded only so that onPaused can save them again.
		savedFirstPosition = prefs.getIntPref( PrefsStore.provincesListIndex);
		savedSecondPosition = prefs.getIntPref( PrefsStore.provincesListIndexUnique);
		// An empty stored sort mode (the seeded default) keeps the field's default.
		sortMode = ResourceUtils.firstNonEmpty( sortMode, prefs.getStringPref( PrefsStore.provincesListMainSortType, ""));
		// A restored id above 0 applies the country filter again on the first loadProvinces.
		selectedId = prefs.getLongPref( PrefsStore.provincesListMainCountryId);
	}
	@Override
	public boolean onContextItemSelected( MenuItem item)
	{	// Handles the context menu entries of a list item
		try
		{
			// The position comes from the long-pressed row and indexes displayItems, so the spacer
			// row resolves to a Province as well.
			Province itemInfo = getItemAt( ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			if ( itemInfo == null)
			{ return false; }
			int itemId = item.getItemId();
			// Item id 1 sends code 41 and item id 3 sends code 40, like a tap; any other id goes
			// to the superclass.
			if ( itemId != 1)
			{
				if ( itemId != 3)
				{ return super.onContextItemSelected( item); }
				sendMessageToHandler( 40, itemInfo);
				return true;
			}
			sendMessageToHandler( 41, itemInfo);
			return true;
		} catch ( Exception ignored) { return false; }
	}
	public void setupListListeners( ListView targetList)
	{	// Loads missing images once scrolling stops and forwards item clicks
		targetList.setOnScrollListener( new AbsListView.OnScrollListener() {
			@Override
			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged( AbsListView view, int scrollState)
			{
				try
				{
					// While the list scrolls, the adapter skips images. Once the list is idle,
					// each visible row whose Province lacks a large or small drawable gets
					// loadImage with its child index, and then the adapter redraws.
					ThumbnailAdapter2 adapter = (ThumbnailAdapter2) targetList.getAdapter();
					if ( scrollState != SCROLL_STATE_IDLE)
					{
						adapter.skipImages = true;
						return;
					}
					adapter.skipImages = false;
					int childCount = view.getChildCount();
					ImageView iconView = null;
					for ( int idx = 0; idx < childCount; idx++)
					{
						// Each row's holder is read from its child view's tag; any exception in
						// this pass is swallowed and ends the pass early.
						ThumbnailAdapter2.ThumbnailHolder holder = (ThumbnailAdapter2.ThumbnailHolder) view.getChildAt( idx).getTag();
						if ( holder != null)
						{ iconView = holder.thumbView; }
						Province rowItem = holder.item;
						if ( rowItem != null && ( rowItem.getLargeDrawable() == null || holder.item.getSmallDrawable() == null))
						{ adapter.loadImage( idx, iconView, holder.item); }
					}
					adapter.notifyDataSetChanged();
				} catch ( Exception ignored) {}
			}
		});
		targetList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id)
			{
				try { onListItemClick( parent, view, position, id); } catch ( Exception ignored) {}
			}
		});
	}
	@Override
	protected void onLoadData()   // ______________________________ onLoadData ________________________________
	{ 	// Loads all Province data from the application's database if not already in the view model
		try
		{
			ItemListViewModel viewModel = new ViewModelProvider( requireActivity()).get( ItemListViewModel.class);
		
			// When useCache is set, both cached lists are cleared, forcing a fresh database load
			// and a new filter pass.
			if ( useCache == true)
			{ refreshViewModel(); clearViewModelCache();}
			if ( viewModel.getPrimaryItems() == null )
			{ 
				// Province rows come from listAllTypes with argument 1. Each row is then joined to
				// its ProvinceRecord by country id for the flag icon and the label.
				List itemList = GameDbQueries.listAllTypes( application, 1);
				for ( int idx = 0; idx < itemList.size(); idx++)
				{
					Province nextItem = (Province) itemList.get( idx);
					// A missing record throws at getFlag; the outer catch then skips
					// setPrimaryItems, and allItems keeps its previous value.
					ProvinceRecord itemRecord = GameDbQueries.findGameById( application, nextItem.getCountryId());
					int entryDrawable = AppMethods.getDrawableId( activity.getApplicationContext(), itemRecord.getFlag());
					nextItem.setIconId( entryDrawable);
					String iTitle = ResourceUtils.firstNonEmpty( nextItem.getLocalName(), nextItem.getName());
					String recordName = ResourceUtils.pickValue( activity,
								itemRecord.getStatus(), itemRecord.getResourceName(), 
								itemRecord.getName(), itemRecord.getCode());
					// loadProvinces searches this alternate name, so search matches the same
					// local-or-plain name that the sort uses.
					nextItem.setAlternateName( iTitle);
					
					nextItem.setLabel( recordName);
				}
				viewModel.setPrimaryItems( itemList);	// Store loaded items in ViewModel cache
			}
			allItems = viewModel.getPrimaryItems();
		} catch ( Exception ignored) {}
	}
	@Override
	protected void onViewReady(View view, Bundle savedInstanceState)  // _______ onViewReady ________
	{	// After views/widgets are created sets up views according to onLoadData items
		try
		{
			// Picker entries come from all game-state records, using the same pickValue title and
			// flag lookup as the province labels in onLoadData.
			List itemList = GameDbQueries.listAllGameStates( application);
			selectionEntries.clear();
			for ( int idx = 0; idx < itemList.size(); idx++)
			{
				ProvinceRecord nextItem = (ProvinceRecord) itemList.get( idx);
				String iTitle = ResourceUtils.pickValue( activity,
						nextItem.getStatus(), nextItem.getResourceName(), 
						nextItem.getName(), nextItem.getCode());
				int entryDrawable = AppMethods.getDrawableId( activity.getApplicationContext(), nextItem.getFlag());
				selectionEntries.add( new ListEntry( nextItem.getId(), nextItem.getCode(), iTitle, nextItem.getStatus(), 
							entryDrawable, nextItem.getImagePath(), nextItem.getCategory() ));
				
			}
			// initViews runs after selectionEntries is filled so that updateSelectionLabel can
			// name a restored selectedId.
			initViews();  // Initialize remaining UI
			
			registerForContextMenu( listView);
		} catch ( Exception ignored) {}
	}
		
	@Override
	protected void onCreateViews(View view, Bundle saveInstance)
	{
		try
		{ 
			titleView = (TextView) view.findViewById( ViewIds.titleText);
			listView = (ListView) view.findViewById( ViewIds.provincesList);
			searchInput = (EditText) view.findViewById( ViewIds.searchEdit);
			allFilterButton = (Button) view.findViewById( ViewIds.allFilterButton);
			filterPanel = (LinearLayout) view.findViewById( ViewIds.filterPanel);
			filterToggleButton = (Button) view.findViewById( ViewIds.filterToggleButton);
			pickSelectionButton = (Button) view.findViewById( ViewIds.pickSelectionButton);
			resetButton = (Button) view.findViewById( ViewIds.resetButton);
			clearButton = (ImageButton) view.findViewById( ViewIds.clearSearchButton);
			countView = (TextView) view.findViewById( ViewIds.countText);
			sortByNameButton = (Button) view.findViewById( ViewIds.sortNameButton);
			sortByValueButton = (Button) view.findViewById( ViewIds.sortValueButton);
			// Runs once after the lookups and sets the panel's first visibility before initViews
			// writes the filter label mark.
			togglePanel();
		} catch ( Exception ignored) {}
	}
	@Override
	protected void onPaused()
	{	// Persists the search, sort and position state
		PrefsStore prefs = new PrefsStore( activity.getApplicationContext());
		prefs.setStringPref( PrefsStore.provincesListFilters, searchText);
		prefs.setStringPref( PrefsStore.provincesListFilterType, searchMode);
		// Saves the first visible row, not the tapped one.
		prefs.setIntPref( PrefsStore.provincesListPosition, listView.getFirstVisiblePosition());
		prefs.setIntPref( PrefsStore.provincesListIndex, savedFirstPosition);
		prefs.setIntPref( PrefsStore.provincesListIndexUnique, savedSecondPosition);
		prefs.setStringPref( PrefsStore.provincesListMainSortType, sortMode);
		prefs.setLongPref( PrefsStore.provincesListMainCountryId, selectedId);
	}
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{	// Context menu for list items
		super.onCreateContextMenu( menu, v, menuInfo);
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			String headerString = getResources().getString( ResourceIds3.nameLabel);
			Province itemInfo = getItemAt( info.position);
			if ( itemInfo != null) 
			{
				String itemName = ResourceUtils.firstNonEmpty( itemInfo.getLocalName(), itemInfo.getName());
				// These ids 1 and 3 must match the ids that onContextItemSelected tests.
				menu.add( 0, 1, 0, getResources().getString( ResourceIds3.actionLabel));
				menu.add( 0, 3, 0, getResources().getString( ResourceIds3.detailsLabel));
				menu.setHeaderTitle( headerString + " '" + itemName + "'");
			}
		} catch ( Exception ignored) {} 
	}
	// _________ UI setup method _______________
	protected void initViews()  // _____________ initViews ________________
	{
		try 
		{
			if ( pendingRefresh == true)
			{ onCacheUpdated(); }
			// Restore saved preferences
			restorePreferences();
		
			// The labels are set after restoring so that the filter count and selection name show
			// the saved state.
			updateFilterLabel();
			updateSelectionLabel();
			String titleStr = getResources().getString( ResourceIds3.titlePrefix) + " " + getResources().getString( ResourceIds3.titleSubject);
			
			titleView.setText( titleStr);
			// Setting the text before the watcher is added keeps this restore from starting a
			// reload.
			searchInput.setText( searchText); 
			// Listener for search input changes
			searchInput.addTextChangedListener( new TextWatcher() {
				@Override
				public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged( CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged( Editable s)
				{	// This method is called when the text in the search input changes
					try
					{ 
						// Every edit re-reads the whole field, uppercases it and rebuilds the
						// filtered list from allItems.
						searchText = searchInput.getText().toString();
						searchMode = "03";
						Locale locale = Locale.getDefault();
						searchText = searchText.toUpperCase( locale);
						clearViewModelCache();      // clear view model for load
						loadProvinces();
						updateList();
						updateFilterLabel();	
					} catch ( Exception ignored) {}
				}
			});  // addTextChangedListener
			
			allFilterButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v)
				{
					// Resets only the search mode; the search text and the country filter are
					// kept.
					searchMode = "03";
					clearViewModelCache();
					loadProvinces();
					updateList();
				}
			});
			filterToggleButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v)
				{
					togglePanel();  // hide / show panel
					updateFilterLabel();
					updateSelectionLabel();
				}
			});
			pickSelectionButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v)
				{ 
					// MessageCallback treats code 30 with a ListEntry as the picked entry.
					EntryPickerDialog.showEntryPicker(activity, selectionEntries, pickerHandler, 0L);
				}
			});
			resetButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v)
				{
					// Clears only the country filter; the search text stays.
					selectedId = 0;
					clearViewModelCache();		// clear view model for reload
					loadProvinces();
					updateList();
					updateFilterLabel();
					updateSelectionLabel();
				}
			});
			// Clear input button functionality
			clearButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v) 
				{
					// Clearing the field fires the watcher, which reloads with empty search text.
					try { searchInput.setText(""); } catch ( Exception ignored) {}
				}
			});
			// Sorting controls
			sortByNameButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v)
				{
					selectedPosition = -1;
					// Example: from 07 the taps go to 01, then 02, then back to 01.
					if ( !sortMode.equals("01") && !sortMode.equals("02"))
					{ sortMode = "01"; }
					else if ( sortMode.equals("01"))
					{ sortMode = "02"; }
					else
					{ sortMode = "01"; }
					clearViewModelCache();      // clear view model for reload
					loadProvinces();            // display updated GUIs
					updateList();
				}
			});
			sortByValueButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v)
				{
					selectedPosition = -1;
					// Example: from 01 the taps go to 07, then 08, then back to 07.
					if ( !sortMode.equals("07") && !sortMode.equals("08"))
					{ sortMode = "07"; }
					else if ( sortMode.equals("07"))
					{ sortMode = "08"; }
					else
					{ sortMode = "07"; }
					clearViewModelCache();      // clear view model for reload
					loadProvinces();            // display updated GUIs
					updateList();
				}
			});
			// The first load uses the restored filters and sort.
			loadProvinces();
			updateList();
		} catch ( Exception ignored) {}
	}
	// ----- message callback _______________________________________
	public class MessageCallback implements Handler.Callback
	{
		   @Override
		   public boolean handleMessage( Message msg)
		   {	// Applies the entry chosen in the picker dialog as filter
			   // Only code 30 is handled. A null obj still reloads with the current selectedId,
			   // and an obj that is not a ListEntry is dropped by the catch.
			   if ( msg.what == 30)
			   {
					if ( msg.obj != null)
					{ 	   
						try
						{ selectedId = ((ListEntry) msg.obj).getId(); } catch ( Exception ignored) {}           
					}
					clearViewModelCache();
					loadProvinces();
					updateList();
					updateFilterLabel();
					updateSelectionLabel();
				 }
			   // Returns false even when it handled the message, so the Handler's own
			   // handleMessage runs as well.
			   return false;
		   }
	}
}
