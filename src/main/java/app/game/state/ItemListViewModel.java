/*
 * Holds primary and secondary Lists and ArrayLists that setters hand in and getters return
 * unchanged. Each clear method empties the held collection before dropping the reference, so a
 * caller still holding that same collection sees it emptied. Clearing an unset field does nothing,
 * and afterwards the getter returns null until the matching setter runs again.
 */
package app.game.state;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class ItemListViewModel extends ViewModel {

    private List primaryItems, secondaryItems;
    private ArrayList primaryList, secondaryList;

    public void clearSecondaryItems() {
        if (secondaryItems != null) {
            secondaryItems.clear();
            secondaryItems = null;
        }
    }

    public void clearSecondaryList() {
        if (secondaryList != null) {
            secondaryList.clear();
            secondaryList = null;
        }
    }

    public void clearPrimaryList() {
        if (primaryList != null) {
            primaryList.clear();
            primaryList = null;
        }
    }

    public void clearPrimaryItems() {
        if (primaryItems != null) {
            primaryItems.clear();
            primaryItems = null;
        }
    }

    public List getSecondaryItems() {
        return secondaryItems;
    }

    public ArrayList getSecondaryList() {
        return secondaryList;
    }

    public List getPrimaryItems() {
        return primaryItems;
    }

    public ArrayList getPrimaryList() {
        return primaryList;
    }

    public void setSecondaryItems(List items) {
        secondaryItems = items;
    }

    public void setSecondaryList(ArrayList list) {
        secondaryList = list;
    }

    public void setPrimaryItems(List items) {
        primaryItems = items;
    }

    public void setPrimaryList(ArrayList list) {
        primaryList = list;
    }
}
