/*
 * Wraps a Spinner with a fixed-size array of key and label items. setItem fills the slots, then
 * selectByKey binds an ArrayAdapter over the array and selects the item whose key matches. Every
 * slot must be filled before selectByKey, since it reads each item's key.
 */
package app.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import eu.valriza.game.worldprovinces.ResourceIds;

public class SpinnerHelper {
	
	private Context context;

	private Spinner spinner;

    private SpinnerItem[] items = null;

	public SpinnerHelper(Context context, Spinner spinner, int size) {
		this.context = context;
		this.spinner = spinner;
		this.items = new SpinnerItem[size];
	}
	
	public void setItem(int index, String ikey, String ilabel) {
		SpinnerItem item = new SpinnerItem(ikey, ilabel);
		this.items[index] = item;
	}

	public static class SpinnerItem {
		final String label;
		final String key;
		SpinnerItem(String key, String label) {
			this.key = key;
			this.label = label;
		}
		public String getLabel() {
			return this.label;
		}
		public String getKey() {
			return this.key;
		}
		/**
		 * ArrayAdapter shows each item through toString, so the label is what appears in the list.
		 */
		@Override
		public String toString() {
			return this.label;
		}
	}
	
	public String getSelectedKey() {
		SpinnerItem si = (SpinnerItem)spinner.getSelectedItem();
		if (si != null) {
			return si.getKey();
		} else {
			return "";
		}
	}

	public String getSelectedLabel() {
		SpinnerItem si = (SpinnerItem)spinner.getSelectedItem();
		if (si != null) {
			return si.getLabel();
		} else {
			return "";
		}
	}
	
	public SpinnerItem[] getItems() {
		return this.items;
	}
	
	/**
	 * Keys are converted with stringToLong and compared with langId. The first match wins, and no
	 * match selects index 0: for keys "3" and "7" with langId 7 the selection is index 1. A new
	 * adapter is built on each call.
	 */
	public void selectByKey(long langId) {
		int result = 0; 
		for (int i = 0; i < this.items.length; i++) {
			long key = AppMethods.stringToLong(items[i].key);
			if (langId == key) {
				result = i;
				break;
			}
		}
        @SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter<SpinnerItem> adapter = 
        		new ArrayAdapter(context, 
        				ResourceIds.resourceIdZ, 
        				this.items);
        adapter.setDropDownViewResource(
        		android.R.layout.simple_spinner_dropdown_item
        );
        spinner.setAdapter(adapter);
        
		// select the item with the matching key
        spinner.setSelection(result);
	}
	
}
