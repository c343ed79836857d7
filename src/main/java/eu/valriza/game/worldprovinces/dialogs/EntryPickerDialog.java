/*
 * Shows a dialog for picking one entry from a caller-supplied list, narrowed by a search field, a
 * group radio group and a kind radio group. Each control keeps its current filter value in a view
 * tag and calls applyFilter. applyFilter refills the shared filteredEntries list that
 * EntryListAdapter shows, sorts it by name and scrolls to the entry with the previously selected
 * id. Tapping a row posts message 30 with that entry to the caller's handler and cancels the
 * dialog. The scroll listener holds back image loads while the list moves and queues them for the
 * visible rows once it settles.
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

import androidx.appcompat.app.AlertDialog;

import eu.valriza.game.worldprovinces.ResourceIds;
import eu.valriza.game.worldprovinces.StringIds;
import eu.valriza.game.worldprovinces.ViewIds;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds only static members, so callers use showEntryPicker without creating an instance.
 */
public abstract class EntryPickerDialog {
	
	/**
	 * The message comes from the handler's own pool, so it is delivered to that handler. Here what
	 * carries the id, arg1 and arg2 are zero, and obj carries the payload; the shown code sends
	 * only id 30 with the tapped entry.
	 */
	private static void sendMessage(Handler handler, int id, Object data) {
		
    Message msg = handler.obtainMessage();
    msg.what = id;
    msg.arg1 = 0;
    msg.arg2 = 0;
    msg.obj = data;
    handler.sendMessage(msg);
    
	}
	
  /**
   * State 0 hides the filter panel and state 1 shows it. In both cases the button text is the
   * filter label plus a hidden or shown suffix. Any other state changes nothing.
   */
  private static void applyToggleState(Activity activity, int state, LinearLayout layout, Button button) {
  	
    if (state == 0) {
    	layout.setVisibility(View.GONE);
      button.setText(activity.getApplicationContext().getResources().getString(StringIds.filterButton) +
        activity.getApplicationContext().getResources().getString(StringIds.filterHidden));
    } else if (state == 1) {
      layout.setVisibility(View.VISIBLE);
      button.setText(activity.getApplicationContext().getResources().getString(StringIds.filterButton) +
          activity.getApplicationContext().getResources().getString(StringIds.filterShown));
    }
    
  }

  // To get the list entries and filter them out
  public static void showEntryPicker(Activity activity, ArrayList entries,
      Handler handler, long selectedId) {
		
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(ResourceIds.entryPickerDialog, null);
    
    // The Cancel handler does nothing; the dialog button itself closes the dialog.
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          //
        }
    });
    
    // This one list object is what the adapter displays. applyFilter clears and refills it in
    // place, so replacing it with a new list would leave the adapter showing the old one.
    ArrayList filteredEntries = new ArrayList();
    builder.setView(view);
    final ListView listView = view.findViewById(ViewIds.entryList);
    final EditText searchField = view.findViewById(ViewIds.searchField);
    final Button button = view.findViewById(ViewIds.filterToggle);
    final LinearLayout layout = view.findViewById(ViewIds.filterLayout);
    
    //Set adapter to view list entries in the list
    final EntryListAdapter adapter =
      new EntryListAdapter(activity.getApplicationContext(), activity, ResourceIds.entryPickerRow, filteredEntries);
    
    /*Get RadioButtons of the RadioGroup
     *and radioGroup of layout view
     */
    final RadioGroup radioGroup = view.findViewById(ViewIds.groupFilter);
    final RadioButton defaultFilterButton = view.findViewById(ViewIds.groupAll);
    final RadioGroup kindRadioGroup = view.findViewById(ViewIds.kindFilter);
    final RadioButton defaultKindButton = view.findViewById(ViewIds.kindAll);
    
    //Set listener to detect a change in searchField
    final TextWatcher searchTextWatcher = new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      	
        try {

        	// Re-filters after every edit, reading the current tags of both radio groups. Until
        	// both tags are set, applyFilter returns without touching the list.
        	applyFilter(listView, adapter, entries, filteredEntries,
            searchField.getText().toString(), radioGroup.getTag(),
              kindRadioGroup.getTag(), selectedId);
            
        } catch (Exception e) {
          //
        }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        //
      }
      
    }; searchField.addTextChangedListener(searchTextWatcher);
    
    /*Listen for changes on 
     *RadioButtons of the RadioGroup
     */
    final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
    	
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
      	
        // Maps the checked group button to a group number; an id not listed keeps 0, which
        // applyFilter reads as no group filter. The number is stored as the group's tag so that
        // the search watcher and the kind listener filter with the same value.
        Integer priority = new Integer(0);
        
        if (checkedId == ViewIds.groupAll) {
        	
          priority = 0;
          
        } else if (checkedId == ViewIds.groupOption1) {
        	
          priority = 1;
          
        } else if (checkedId == ViewIds.groupOption2) {
        	
          priority = 2;
          
        } else if (checkedId == ViewIds.groupOption4) {
        	
          priority = 4;
          
        } else if (checkedId == ViewIds.groupOption8) {
        	
          priority = 8;
          
        } else if (checkedId == ViewIds.groupOption16) {
        	
          priority = 16;
          
        } else if (checkedId == ViewIds.groupOption32) {
        	
          priority = 32;
          
        }
        
        radioGroup.setTag(priority);
        
        applyFilter(listView, adapter, entries, filteredEntries,
          searchField.getText().toString(), radioGroup.getTag(),
            kindRadioGroup.getTag(), selectedId);
            
      }
      
    };
    radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    
    final RadioGroup.OnCheckedChangeListener kindChangeListener = new RadioGroup.OnCheckedChangeListener() {
    	
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
      	
      	// The kind tag is null until setup gives it a value, so a check that fires earlier is
      	// ignored rather than filtering without a kind.
      	if (kindRadioGroup.getTag() == null) {
      		return;
      	}
      	
        Integer priority = new Integer(0);
        
        // kindAll maps to 9, which applyFilter reads as every kind. An unknown id keeps 0, which
        // then matches only entries of kind 0.
        if (checkedId == ViewIds.kindAll) {
        	
          priority = 9;
          
        } else if (checkedId == ViewIds.kindOption0) {
        	
          priority = 0;
          
        } else if (checkedId == ViewIds.kindOption1) {
        	
          priority = 1;
          
        }
        
        kindRadioGroup.setTag(priority);
        
        applyFilter(listView, adapter, entries, filteredEntries,
          searchField.getText().toString(), radioGroup.getTag(),
            kindRadioGroup.getTag(), selectedId);
            
      }
      
    };
    kindRadioGroup.setOnCheckedChangeListener(kindChangeListener);
    
    //Set button with listener
    button.setOnClickListener(new View.OnClickListener() {
    	
      /*Every time clicked button will toggle
       *its tag between 0 and 1
       *case 0 -> GONE
       *case 1 -> VISIBLE
       *then calls applyToggleState to set both
       *the button text and visibility of LinearLayout
       */
      @Override
      public void onClick(View v) {

        // Setup sets this tag to 0 before the button can be clicked, and clicks only swap 0 and 1,
        // so it holds 0 or 1 here. The new state is applied first and then stored.
        Integer state = (Integer) button.getTag();
        switch (state) {
          case 0:
            state = 1;
            break;
          case 1:
            state = 0;
            break;
          default:
        }
        applyToggleState(activity, state, layout, button);
        button.setTag(state);
        
      }
      
    });
    
    //Set RadioButton from RadioGroup as checked
    defaultFilterButton.setChecked(true);
    // The order here matters. The group button checked just above runs its listener while the kind
    // tag is still null, so that applyFilter call returns early. The non-null kind tag set next
    // lets the kind listener pass its null check when the kind button is checked. That listener
    // replaces the 0 with 9 for all kinds and fills the list for the first time.
    radioGroup.setTag(new Integer(0));
    kindRadioGroup.setTag(new Integer(0));
    defaultKindButton.setChecked(true);
    
    //Set button with tag value
    Integer initialState = new Integer(0);
    // State 0 means the filter panel starts hidden.
    button.setTag(initialState);
    applyToggleState(activity, initialState, layout, button);

    //Build the dialog and set its title
    final AlertDialog dialog = builder.create();
    dialog.setTitle(activity.getResources().getString(StringIds.entryPickerTitle));
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView parent, View view, int position,
        long id) {

        // The position indexes filteredEntries, the list the adapter shows. If the lookup fails,
        // entry stays null and message 30 is still sent with a null payload before the dialog
        // closes.
        ListEntry entry = null;
        
        try {

          entry = (ListEntry) filteredEntries.get(position);
          
        } catch (Exception e) {
        	//
        }
        
        sendMessage(handler, 30, entry);
        // The choice is queued on the handler before the dialog closes, and the handler receives
        // it afterwards from its message queue.
        dialog.cancel();
        
      }
      
    });
    
    /*
     * Set to listView the OnScrollListener
     */
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
    	
      /*
       * Calls setScrolling methods from "EntryListAdapter"
       * to set new boolean values to "scrolling" field
       */
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

        try {

          EntryListAdapter adapter =
            (EntryListAdapter) listView.getAdapter();
          // While any scroll is in progress, the adapter's flag makes getView show the placeholder
          // without queuing a load.
          if (scrollState != SCROLL_STATE_IDLE) {
            adapter.setScrolling(true);
          } else {
            adapter.setScrolling(false);
            // When the list comes to rest, each visible row whose entry still lacks its small or
            // large drawable gets a load queued, because loads were skipped during the scroll.
            int childCount = view.getChildCount();
            ImageView imageView = null;
            EntryListAdapter.EntryViewHolder holder = null;
            for (int i=0; i<childCount; i++) {
              holder = (EntryListAdapter.EntryViewHolder) view.getChildAt(i).getTag();
              if (holder != null) {
                imageView = holder.getImage();
              }
              if (holder.getEntry() != null) {
                if (holder.getEntry().getIcon() == null ||
                  holder.getEntry().getFlag() == null) {
                  adapter.loadImage(i, imageView, holder.getEntry());
                }
              }
            }
            // Rebinding the visible rows lets entries that already have both drawables show them
            // instead of the placeholder.
            adapter.notifyDataSetChanged();
          }

        } catch (Exception e) {
          //
        }

      }

      // Per-frame scroll positions are not used; only changes of scroll state matter.
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
        
      }
      
    });

    dialog.show();

  }

  /**
   * Rebuilds filteredEntries from entries. An entry is kept when its name contains the search text
   * ignoring case, its group equals the group filter (or that filter is 0), and its kind equals
   * the kind filter (or that filter is 9).
   */
  private static void applyFilter(ListView listView, EntryListAdapter adapter,
  	
      ArrayList entries, ArrayList filteredEntries, String searchText,
        Object groupTag, Object kindTag, long selectedId) {
  	
    // Either tag is null only during setup, before both radio groups have a value.
    if (groupTag == null || kindTag == null) {
      return;
    }
    
    int groupFilter = ((Integer) groupTag).intValue();
    int kindFilter = ((Integer) kindTag).intValue();
    boolean contains = false;
    boolean groupMatch = false;
    boolean kindMatch = false;
    boolean filter = false;
    Locale locale = Locale.getDefault();
    ListEntry entry = null;
    // Both the search text and each name are uppercased with the default locale, so a search for
    // "ana" matches the name "Banana".
    searchText = searchText.toUpperCase(locale);
    filteredEntries.clear();
    
    for (int i=0; i<entries.size(); i++) {

      entry = (ListEntry) entries.get(i);
      // An empty search matches every name.
      if (searchText.equals("")) {
        contains = true;
      }
      else {
        if ((entry.getName().toUpperCase(locale)).contains(searchText))
        {
          contains = true;
        }
        else {
          // Text not contains.
          contains = false;
        }
      }
      
      // The group test is an exact match, not a bit test: a filter of 4 keeps only entries whose
      // group is 4, not 5 or 6.
      if (groupFilter > 0) {
        if (groupFilter == entry.getGroup()) {
          groupMatch = true;
        } else {
          // Group is different.
          groupMatch = false;
        }
      } else {
        // No group filter.
        groupMatch = true;
      }
      
      if (kindFilter == 9) {
        // 9 accepts every kind
        kindMatch = true;
      } else if (kindFilter == entry.getKind()) {
        kindMatch = true;
      } else {
        // Kind is different.
        kindMatch = false;
      }
      
      if (contains == true && groupMatch == true &&
        kindMatch == true) {
        filter = true;
      } else {
        filter = false;
      }
      
      if (filter == true) {
        filteredEntries.add(entry);
      }
      
    }
    
    // Sorting after filtering keeps the shown rows in alphabetical order for the default locale,
    // whatever order the entries arrived in.
    Collections.sort(filteredEntries, new NameComparator());
    // The adapter is attached to the list only here, so the list stays empty until the first
    // filter that runs through. The scroll listener also gets the adapter from the list. Setting
    // it again on later calls rebinds every row.
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    // Scrolls to the previously chosen entry when selectedId is positive. For ids [5, 7] and
    // selectedId 7, the loop stops at 1. If the id is absent, the loop ends at the list size and
    // the selection falls back to row 0.
    if (filteredEntries.size() > 0 && selectedId > 0) {
      int i=0;
      for (i=0; i<filteredEntries.size(); i++) {
        entry = (ListEntry) filteredEntries.get(i);
        if (entry.getId() == selectedId) {
          break;
        }
      }
      if (i == filteredEntries.size()) {
        i = 0;
      }
      listView.setSelection(i);
    }
    
  }

  /**
   * Orders entries by name with a Collator for the default locale. order is fixed at "01", so
   * names sort ascending; "02" would reverse the result.
   */
  private static class NameComparator
      implements
        Comparator {

    Locale locale = null;
    String order = "01";
    int res = 0;

    public NameComparator() {

      locale = Locale.getDefault();

    }

    public int compareEntries(ListEntry o1, ListEntry o2) {

      // The Collator compares by the locale's alphabet rules rather than by raw character codes.
      Collator col = Collator.getInstance(locale);

      if (order.equals("01")) {
        res = col.compare((o1).getName(), (o2).getName());
      }
      if (order.equals("02")) {
        res = -col.compare((o1).getName(), (o2).getName());
      }

      return res;

    }

    @Override
    public int compare(Object obj1, Object obj2) {

      // Both arguments are cast, so the list being sorted must hold only ListEntry objects.
      return compareEntries((ListEntry) obj1, (ListEntry) obj2);

    }

  }
  
}
