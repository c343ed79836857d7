/*
 * Shows a searchable, filterable, sortable list of province records of game type 3, and turns taps
 * and context-menu choices into handler messages. onLoadData fills the activity-scoped
 * ItemListViewModel with the full enriched list. buildFilteredList derives from it a filtered,
 * name-sorted list with one ad placeholder row, and caches that in the view model too. Any filter
 * or sort change clears that second cache, rebuilds it, and refreshList attaches a fresh adapter.
 * Search text, mode, sort order, radio indexes and scroll position are read from PrefsStore in
 * setupListeners and written back in onPaused.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.list.ItemListAdapter;
import app.game.state.ItemListViewModel;
import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.GameDbQueries;
import app.util.ResourceUtils;
import database.Province;
import database.ProvinceRecord;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ProvinceListFragment extends BaseFragment {

	public ProvinceListFragment() {}

	/**
	 * Passes layout resourceIdN to the base fragment; when useCache is true, onLoadData drops both
	 * view-model caches so the list is rebuilt from the database.
	 */
	public ProvinceListFragment(Context context, Handler handler, boolean useCache) {
		super(context, ResourceIds.resourceIdN, handler, useCache);
	}

	boolean initialized = false;

	private TextView titleView = null;
	private ListView listView = null;
	private EditText searchField = null;
	private ImageButton clearSearchButton = null;
	private TextView countLabel = null;
	private LinearLayout filterPanel =null;
	private Button sortButton = null;
	private Button clearFiltersButton = null;
	private Button filtersToggleButton = null;
	/**
	 * Held upper-cased after typing, so it matches the upper-cased names tested in
	 * buildFilteredList.
	 */
	private String searchText = "";
	/**
	 * First visible row to restore; refreshList applies it only when greater than 0, so -1 means
	 * no restore.
	 */
	private int scrollPosition = -1;
	private int savedIndexI = -1;
	private int savedIndexJ = -1;
	/**
	 * Both filter indexes are child positions in their radio groups; 0 means no filter and is the
	 * reset value when a stored index is negative.
	 */
	private int categoryFilterIndex = 0;
	private int statusFilterIndex = 0;
	/**
	 * Search text matches only while the mode is "03"; sort order "01" gives reverse name order
	 * and "02" gives collation order.
	 */
	private String searchMode = "03";
	private String sortOrder = "01";

	/**
	 * items is the displayed list, including the ad placeholder row; allItems is the full enriched
	 * list taken from the view model.
	 */
	private ArrayList items = new ArrayList();
	private List allItems = null;
	private ItemListAdapter listAdapter = null;

	private FloatingActionButton addButton = null;

	private RadioGroup categoryGroup = null;
	private	RadioButton categoryDefaultButton = null;

	private	RadioGroup statusGroup = null;
	private	RadioButton statusDefaultButton = null;

	Handler noOpHandler = new Handler(new NoOpMessageCallback());

	/**
	 * Returns true, so every message sent to noOpHandler counts as handled and nothing else
	 * happens.
	 */
	class NoOpMessageCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message m) {
			return true;
		}

	}

	public class ProvinceNameComparator implements Comparator {

		Locale locale = null;
		String sortOrder = null;
		int lastResult = 0;

		public ProvinceNameComparator(Locale locale, String sortOrder) {
			this.locale = locale;
			this.sortOrder = sortOrder;
		}

		public int compareItems(ProvinceRecord first, ProvinceRecord second) {
			// A locale Collator orders names by language rules rather than by char codes.
			Collator collator = Collator.getInstance(locale);
			// Negating the collator result reverses the order, so under "01" a name like "Zeeland"
			// comes before "Aragon".
			if (sortOrder.equals("01")) {
				lastResult = -collator.compare(first.getName(), second.getName());
			}
			if (sortOrder.equals("02")) {
				lastResult = collator.compare(first.getName(), second.getName());
			}
			// For any other order value, the result stored by the previous call is returned, which
			// is 0 before the first match.
			return lastResult;
		}

		@Override
		public int compare(Object a, Object b) {
			return compareItems((ProvinceRecord) a, (ProvinceRecord) b);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			String headerText = getResources().getString(StringIds.nameLabel);
			// The record is null when the position is outside items; the menu then gets no entries
			// and no header.
			ProvinceRecord record = getItemAt(info.position);
			if (record != null) {
				String itemName = record.getName();
				menu.add(0, 1, 0, getResources().getString(StringIds.menuUnlock));
				// The clear entry is offered only for records whose status is 1.
				if (record.getStatus() == 1) {
					menu.add(0, 2, 0, getResources().getString(StringIds.menuClear));
				}
				menu.add(0, 3, 0, getResources().getString(StringIds.menuOpen));
				menu.setHeaderTitle(headerText + " '" + itemName + "'");
			}
		} catch (Exception e) {}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int menuItemIndex = item.getItemId();
			ProvinceRecord record = getItemAt(info.position);
			if (record == null) {
				return false;
			}
			// Menu ids 1, 2 and 3 map to handler codes 21, 22 and 20; 20 is the same code a plain
			// tap sends.
			if (menuItemIndex == 1) {
				sendMessageToHandler(21, record);
				return true;
			} else if (menuItemIndex == 2) {
				sendMessageToHandler(22, record);
				return true;
			} else if (menuItemIndex == 3) {
				sendMessageToHandler(20, record);
				return true;
			}
			// Ids this fragment did not add go to the base implementation.
			return super.onContextItemSelected(item);
		} catch (Exception e) {}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onRefresh() {
		/* dummy */
	}

	public void setupListListeners(final ListView listView) {

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView refView, int scrollState) {
				try {
					ItemListAdapter localListAdapter = ((ItemListAdapter) listView.getAdapter());
					// While the list moves, the add button is hidden and the adapter's
					// skipImageLoad flag is set, so no images load mid-scroll.
					if (scrollState != SCROLL_STATE_IDLE) {
						if (addButton.isShown()) {
							addButton.hide();
						}
						localListAdapter.skipImageLoad = true;
						return;
					}
					// Once idle, the button returns and images are requested for visible rows
					// whose record lacks a thumbnail or an icon, passing the child index as the
					// position.
					addButton.show();
					localListAdapter.skipImageLoad = false;
					ImageView imageView = null;
					for (int index = 0; index < refView.getChildCount(); index++) {
						View localView = refView.getChildAt(index);
						ItemListAdapter.ItemViewHolder holder = (ItemListAdapter.ItemViewHolder) localView.getTag();
						if (holder != null) imageView = holder.thumbnail;
						ProvinceRecord record = holder.item;
						if (record != null) {
							// Load images that are still missing for the visible rows
							if (holder.item.getThumbnail() == null || holder.item.getIcon() == null) {
								localListAdapter.loadImage(index, imageView, holder.item);
							}
						}
					}
					// Redraws the rows so that newly loaded images appear.
					localListAdapter.notifyDataSetChanged();
				} catch (Exception e) {}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				/* dummy */
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					onItemClicked(parent, v, position, id);
				} catch (Exception e) {}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onLoadData() {

		try {
			// The view model is scoped to the activity, so its cached lists outlive this
			// fragment's view.
			ItemListViewModel model = new ViewModelProvider(requireActivity()).get(ItemListViewModel.class);
			// Clear cache if using cache
			if (useCache) {
				clearItemsCache();
				clearStateCache();
			}
			// The database is queried only while the full-list cache is empty.
			if (model.getSecondaryItems() == null) {
				// Populate cache
				List list = GameDbQueries.listGameByType(application, 3);
				for (int i = 0; i < list.size(); i ++ ) {
					try {
						ProvinceRecord r = (ProvinceRecord) list.get(i);
						String type = ResourceUtils.pickValue(activity, r.getStatus(), r.getResourceName(), r.getType(), r.getParentCode());
						// Continent values ...
						Province continentRecord;
						// A record with a parent code looks up its continent by that code;
						// otherwise the lookup uses the code with "01" appended.
						if (!r.getParentCode().equals("")) {
							continentRecord = GameDbQueries.findByName(application, r.getParentCode());
						} else {
							String code = r.getParentCode() + "01";
							continentRecord = GameDbQueries.findByName(application, code);
						}
						// Prefers the continent's local name, then its name; with no record found,
						// the parent JSON is shown instead.
						String continent = continentRecord != null
								? ResourceUtils.firstNonEmpty(continentRecord.getLocalName(), continentRecord.getName())
								: r.getParentJson();
						// Sub Continent values ...
						Province subContinentRecord = GameDbQueries.findByName(application, r.getChildName());
						// The sub-continent text falls back to the raw child name when no record
						// matches it.
						String subContinent = subContinentRecord != null
								? ResourceUtils.firstNonEmpty(subContinentRecord.getLocalName(), subContinentRecord.getName())
								: r.getChildName();
						r.setTypeText(type);
						r.setContinentText(continent);
						r.setSubContinentText(subContinent);
					} catch (Exception e) {}
				}
				// A record that throws during enrichment keeps whatever texts were set before the
				// failure, but it stays in the stored list.
				model.setSecondaryItems(list);
			}
			allItems = model.getSecondaryItems();
		} catch (Exception e) {
			/* list cannot be initialized */
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onViewReady(View v, Bundle state) {
		try {
			setupListeners();
			// Registered after setupListeners has built items, so long-press menus resolve
			// positions against the current list.
			registerForContextMenu(listView);
		} catch (Exception e) {}
	}

	@Override
	protected void onCreateViews(View v, Bundle state) {
	    try {
			titleView = (TextView) v.findViewById(ViewIds.titleText);
			listView = (ListView) v.findViewById(ViewIds.itemList);
            searchField = (EditText) v.findViewById(ViewIds.searchEdit);
            clearFiltersButton = (Button) v.findViewById(ViewIds.clearFiltersButton);
            filtersToggleButton = (Button) v.findViewById(ViewIds.filtersToggleButton);
            clearSearchButton = (ImageButton) v.findViewById(ViewIds.clearSearchButton);
            countLabel = (TextView) v.findViewById(ViewIds.countText);
            sortButton = (Button) v.findViewById(ViewIds.sortButton);
            filterPanel = (LinearLayout) v.findViewById(ViewIds.filterPanel);
            addButton = (FloatingActionButton) v.findViewById(ViewIds.addButton);
            categoryGroup = (RadioGroup) v.findViewById(ViewIds.categoryGroup);
            categoryDefaultButton = (RadioButton) v.findViewById(ViewIds.categoryDefaultButton);
            statusGroup = (RadioGroup) v.findViewById(ViewIds.statusGroup);
            statusDefaultButton = (RadioButton) v.findViewById(ViewIds.statusDefaultButton);
			// Flips whatever visibility the layout gives the filter panel.
			toggleFilterVisibility();
	    } catch (Exception e) {}
	}

	/**
	 * Secondary items hold the full enriched list; secondary list holds the filtered and sorted
	 * display list.
	 */
	private void clearItemsCache() {
		new ViewModelProvider(requireActivity()).get(ItemListViewModel.class).clearSecondaryItems();
	}

	private void clearStateCache() {
		new ViewModelProvider(requireActivity()).get(ItemListViewModel.class).clearSecondaryList();
	}

	/**
	 * Stores the checked button's position among the group's children.
	 */
	private void saveCategoryIndex() {
		int selectedId = categoryGroup.getCheckedRadioButtonId();
		View selected = categoryGroup.findViewById(selectedId);
		categoryFilterIndex = categoryGroup.indexOfChild(selected);
	}

	private void saveStatusIndex() {
		int selectedId = statusGroup.getCheckedRadioButtonId();
		View selected = statusGroup.findViewById(selectedId);
		statusFilterIndex = statusGroup.indexOfChild(selected);
	}

	private void toggleFilterVisibility() {
		if (filterPanel.getVisibility() != View.VISIBLE) {
			filterPanel.setVisibility(View.VISIBLE);
		} else {
			filterPanel.setVisibility(View.GONE);
		}
	}

	private void onItemClicked(AdapterView parent, View v, int position, long id) {
		try {
			ProvinceRecord r = getItemAt(position);
			sendMessageToHandler(20, r);
		} catch (Exception ex) {}
	}

	/**
	 * Rebuilds only when the filtered cache is empty, so callers clear it first with
	 * clearStateCache.
	 */
	private void buildFilteredList() {
		try {
			ItemListViewModel model = new ViewModelProvider(requireActivity()).get(ItemListViewModel.class);
			if (model.getSecondaryList() == null) {
				int tmpFilter = 0;
				Locale locale = Locale.getDefault();
				ArrayList filtered = new ArrayList();
				// Category filter values are bit flags, 0 means no category filter
				switch (categoryFilterIndex) {
					case 1:
						tmpFilter = 1;
						break;
					case 2:
						tmpFilter = 2;
						break;
					case 3:
						tmpFilter = 4;
						break;
					case 4:
						tmpFilter = 8;
						break;
					case 5:
						tmpFilter = 16;
						break;
					case 6:
						tmpFilter = 32;
						break;
				}
				// 9 means no status filter
				int statusFilter;
				// Status index 0 gives 9, meaning no filter; index 2 keeps status 1; every other
				// index keeps status 0.
				switch (statusFilterIndex) {
					case 0:
						statusFilter = 9;
						break;
					case 2:
						statusFilter = 1;
						break;
					default:
						statusFilter = 0;
						break;
				}
				for (int i = 0; i < allItems.size(); i ++) {
					try {
						ProvinceRecord item = (ProvinceRecord) allItems.get(i);
						boolean flag = true;
						if (!searchText.equals("")) {
							// A non-empty search keeps an item only when the mode is "03" and its
							// upper-cased name contains the search text.
							if (!searchMode.equals("03") || !item.getName().toUpperCase(locale).contains(searchText)) {
								flag = false;
							}
						}
						if (flag == true) {
							if (tmpFilter != 0) {
								// This is an equality test, not a bit test, so an item with
								// category 3 does not pass filter 1.
								if (item.getCategory() != tmpFilter) {
									flag = false;
								}
							}
						}
						if (flag == true) {
							if (statusFilter != 9) {
								if (item.getStatus() != statusFilter) {
									flag = false;
								}
							}
						}
						if (flag == true) {
							filtered.add(item);
						}
					} catch (Exception e) {}
				}
				Collections.sort(filtered, new ProvinceNameComparator(locale, sortOrder));
				// Insert a single ad placeholder after the fifth item
				boolean isAd = true;
				for (int i = 0; i < filtered.size(); i ++) {
					try {
						ProvinceRecord item = (ProvinceRecord) filtered.get(i);
						items.add(item);
						// One placeholder row goes after the fifth item only: 12 matches give 13
						// rows with the ad at index 5, while fewer than 5 matches give no ad.
						if (((isAd == true) && (((i + 1) % 5) == 0))) {
							ProvinceRecord adItem = new ProvinceRecord();
							adItem.setTag("i=" + AppMethods.intToString(i));
							adItem.setName("ad=" + AppMethods.intToString(i));
							adItem.setRowType(1);
							items.add(adItem);
							isAd = false;
						}
					} catch (Exception e) {}
				}
				// The built list goes into the view model, and items is then read back from it.
				model.setSecondaryList(items);
			}
			items = model.getSecondaryList();
		} catch (Exception e) {}
	}

	/**
	 * Positions index items including the ad row; an out-of-range position is caught and gives
	 * null.
	 */
	private ProvinceRecord getItemAt(int position) {
		try {
			return (ProvinceRecord) items.get(position);
		} catch (Exception e) {}
		return null;
	}

	private void refreshList() {
		try {
			// Each refresh builds a new adapter with row layout resourceIdU and reattaches the
			// list listeners.
			listAdapter = new ItemListAdapter(activity.getApplicationContext(), activity, ResourceIds.resourceIdU, items);
			listView.setAdapter(listAdapter);
			setupListListeners(listView);
			// The count includes the ad placeholder row.
			countLabel.setText("" + AppMethods.intToString(items.size()));
			if (items.size() > 0) {
				if (scrollPosition > 0) {
					listView.setSelection(scrollPosition);
				}
			}
			updateSortButton();
		} catch (Exception e) {}
	}

	/**
	 * Counts up to three active filters; for example, search "ROME" plus category index 2 shows
	 * "(2)", with a down arrow while the panel is hidden.
	 */
	private void updateFilterLabelText() {
		int activeFiltersCount = 0;
		if (!searchText.equals("")) activeFiltersCount++;
		if (categoryFilterIndex != 0) activeFiltersCount++;
		if (statusFilterIndex != 0) activeFiltersCount++;
		String activeFiltersCountString = "(" + AppMethods.longToString(activeFiltersCount) + ")";
		if (filterPanel.getVisibility() != View.VISIBLE) {
			filtersToggleButton.setText(getResources().getString(StringIds.filtersLabel) + getResources().getString(StringIds.arrowDown) + activeFiltersCountString);
		} else {
			filtersToggleButton.setText(getResources().getString(StringIds.filtersLabel) + getResources().getString(StringIds.arrowUp) + activeFiltersCountString);
		}
	}

	/**
	 * Any order other than "01" or "02" shows the bare label; the order is also saved to
	 * preferences here.
	 */
	private void updateSortButton() {
		sortButton.setText(getResources().getString(StringIds.nameLabel));
		if (sortOrder.equals("01")) {
			sortButton.setText(getResources().getString(StringIds.nameLabel) + getResources().getString(StringIds.arrowDown));
		}
		if (sortOrder.equals("02")) {
			sortButton.setText(getResources().getString(StringIds.nameLabel) + getResources().getString(StringIds.arrowUp));
		}
		preferences.setStringPref(PrefsStore.listMainSortType, sortOrder);
	}

	@Override
	protected void onPaused() {

		PrefsStore pst = new PrefsStore(activity.getApplicationContext());

		pst.setStringPref(PrefsStore.listFilters, searchText);
		pst.setStringPref(PrefsStore.listFilterType, searchMode);
		pst.setIntPref(PrefsStore.listPosition, listView.getFirstVisiblePosition());
		pst.setIntPref(PrefsStore.listIndex, savedIndexI);
		pst.setIntPref(PrefsStore.listIndexUnique, savedIndexJ);
		pst.setStringPref(PrefsStore.listMainSortType, sortOrder);

		// Reads the radio groups' current checked positions before they are saved.
		saveCategoryIndex();
		saveStatusIndex();
		pst.setIntPref(PrefsStore.listContinent, categoryFilterIndex);
		pst.setIntPref(PrefsStore.listType, statusFilterIndex);
	}

	protected void setupListeners() {
        try {
			if (initialized) {
				onRefresh();
			}
            // Preferences load first, so the restored search, sort and filter values feed the
            // views set up below.
            loadPreferences();
            updateFilterLabelText();
			titleView.setText(getResources().getString(StringIds.appTitle) + " " + getResources().getString(StringIds.listTitle));
			// The text is set before the watcher is added, so restoring it does not trigger a
			// rebuild.
			searchField.setText(searchText);
			searchField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						String tmp = searchField.getText().toString();
						// Any typing resets the mode to "03", the one mode in which search text
						// matches.
						searchMode = "03";
						Locale locale = Locale.getDefault();
						searchText = tmp;
						searchText = tmp.toUpperCase(locale);
						clearStateCache();
						buildFilteredList();
						refreshList();
						updateFilterLabelText();
					} catch (Exception ex) {}
				}

			});

			// Clear filters button
			clearFiltersButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					searchMode = "03";
					// Clearing the text and checking the default buttons also fire the watcher and
					// radio listeners, each of which rebuilds the list.
					searchField.setText("");
					categoryDefaultButton.setChecked(true);
					statusDefaultButton.setChecked(true);
					clearStateCache();
					buildFilteredList();
					refreshList();
					updateFilterLabelText();
				}

			});

			// Filters Visibility Toggle button
			filtersToggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleFilterVisibility();
					updateFilterLabelText();
				}

			});

			// Clear Search Text button
			clearSearchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Emptying the field fires the text watcher, which rebuilds the list.
						searchField.setText("");
					} catch (Exception e) {}
				}

			});

			// Sort button
			sortButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The scroll position is reset so the new order starts at the top; an unknown
					// order such as "" becomes "01", and otherwise the order toggles.
					scrollPosition = -1;
					if (sortOrder.equals("01") == false
							&& sortOrder.equals("02") == false) {
						sortOrder = "01";
					} else {
						if (sortOrder.equals("01")){
							sortOrder = "02";
						} else {
							sortOrder = "01";
						}
					}
					clearStateCache();
					buildFilteredList();
					refreshList();
				}

			});

			// Category Selector
			statusGroup.setOnCheckedChangeListener(null);
			((RadioButton) categoryGroup.getChildAt(categoryFilterIndex)).setChecked(true);
			categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					saveCategoryIndex();
					updateFilterLabelText();
					clearStateCache();
					buildFilteredList();
					refreshList();
				}

			});

			// Status Selector
			statusGroup.setOnCheckedChangeListener(null);
			((RadioButton) statusGroup.getChildAt(statusFilterIndex)).setChecked(true);
			statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					saveStatusIndex();
					updateFilterLabelText();
					clearStateCache();
					buildFilteredList();
					refreshList();
				}

			});

			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Code 23 is sent with no record.
					ProvinceListFragment.this.sendMessageToHandler(23, null);
				}
			});
			// Initial build, using the filters restored from preferences.
			buildFilteredList();
			refreshList();
		} catch (Exception e) {}
	}

	protected void loadPreferences() {
		PrefsStore pst = new PrefsStore(activity.getApplicationContext());
		searchText = pst.getStringPref(PrefsStore.listFilters, "");
		// Missing search mode and sort order load as ""; the sort button turns "" into "01" on its
		// first tap.
		searchMode = pst.getStringPref(PrefsStore.listFilterType, "");
		scrollPosition = pst.getIntPref(PrefsStore.listPosition);
		savedIndexI = pst.getIntPref(PrefsStore.listIndex);
		savedIndexJ = pst.getIntPref(PrefsStore.listIndexUnique);
		sortOrder = pst.getStringPref(PrefsStore.listMainSortType, "");
		categoryFilterIndex = pst.getIntPref(PrefsStore.listContinent);
		// Negative stored indexes are reset to 0 so that getChildAt in setupListeners gets a valid
		// position.
		if (categoryFilterIndex < 0) categoryFilterIndex = 0;
		statusFilterIndex = pst.getIntPref(PrefsStore.listType);
		if (statusFilterIndex < 0) statusFilterIndex = 0;
	}

}
