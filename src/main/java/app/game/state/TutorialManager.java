/*
 * Runs a tutorial as an ordered list of TutorialItems. activateFirst marks the first item active,
 * and advanceActive clears the first active item, marks it done and activates the next. While only
 * these methods set the flags, at most one item is active. completeCurrent and completeItem
 * advance only when the item they locate is active. Once the last item has been passed, nothing is
 * active and isAllDone is true. A TutorialStep and a note are kept alongside, and reset clears all
 * three.
 */
package app.game.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TutorialManager {

    public enum TutorialStep {
        TUTORIAL_UNKNOW(0),
        TUTORIAL_CONQUERING_SINGLE_PROVINCE(1),
        TUTORIAL_CONQUERING_COUNTRY_PROVINCES(2);

        private final int value;
        /**
         * Keys are autoboxed Integers taken from each constant's value, so fromValue(5) finds no
         * entry and returns null.
         */
        private static Map lookup = new HashMap();

        static {
            for (TutorialStep elem : TutorialStep.values())
                lookup.put(elem.value, elem);
        }

        private TutorialStep(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TutorialStep fromValue(int value) {
            return (TutorialStep) lookup.get(value);
        }
    }

    private ArrayList items;
    private String note;
    private TutorialManager.TutorialStep step;

    public TutorialManager() {

        items = new ArrayList();
        note = "";
        step = TutorialStep.TUTORIAL_UNKNOW;
    }

    public void addItem(int index, String text) {
        items.add(new TutorialItem(index, text));
    }

    public void reset() {

        items.clear();
        note = "";
        setStep(TutorialStep.TUTORIAL_UNKNOW);
    }

    public void completeCurrent() {

        // Uses the last active position; with no active item it gets -1 and nothing changes.
        int index = findLastActiveIndex();
        completeIfActive(index);
    }

    public void completeItem(int index) {

        // Takes an item id, not a position; an unknown id maps to -1 and is ignored.
        int ri = findIndexById(index);
        completeIfActive(ri);
    }

    public int getItemCount() {

        return items.size();
    }

    public int findActiveIndex() {

        for (int i = 0; i < items.size(); i++) {
            TutorialItem item = (TutorialItem) items.get(i);
            if (item.active == true) {
                return i;
            }
        }
        return -1;
    }

    public int getActiveId() {

        for (int i = 0; i < items.size(); i++) {

            TutorialItem item = (TutorialItem) items.get(i);
            if (item.active == true) {
                return item.id;
            }
        }
        return -1;
    }

    public int findIndexById(int index) {

        for (int i = 0; i < items.size(); i++) {

            TutorialItem item = (TutorialItem) items.get(i);
            if (item.id == index)
                return i;
        }
        return -1;
    }

    public int findLastActiveIndex() {

        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            TutorialItem item = (TutorialItem) items.get(i);
            if (item.active == true) {
                index = i;
            }
        }
        return index;
    }

    public int getLastActiveId() {

        int value = -1;
        for (int i = 0; i < items.size(); i++) {

            TutorialItem item = (TutorialItem) items.get(i);
            if (item.active == true) {
                value = item.id;
            }
        }
        return value;
    }

    /**
     * Returns the text of the last active item, or an empty string when none is active.
     */
    public String getActiveText() {

        String value = "";
        for (int i = 0; i < items.size(); i++) {

            TutorialItem item = (TutorialItem) items.get(i);
            if (item.active == true) {
                value = item.text;
            }
        }
        return value;
    }

    public TutorialStep getStep() {

        return this.step;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Also true for an empty list or before activateFirst, since then no item is active.
     */
    public boolean isAllDone() {

        for (int i = 0; i < items.size(); i++) {
            TutorialItem item = (TutorialItem) items.get(i);
            if (item.active == true)
                return false;
        }
        return true;
    }

    public void completeIfActive(int index) {

        if (index >= 0) {
            TutorialItem item = (TutorialItem) items.get(index);
            if (item.active == true) {
                advanceActive();
            }
        }
    }

    /**
     * Marks position 0 active; an empty list is left as it is.
     */
    public void activateFirst() {

        if (items.size() > 0) {
            TutorialItem item = (TutorialItem) items.get(0);
            item.active = true;
        }
    }

    /**
     * With three items and position 1 active, position 1 becomes done and inactive, and position 2
     * becomes active. Because 3 then equals the size, position 2 is also marked done at once, so
     * the last item is active and done together.
     */
    public void advanceActive() {

        int index = findActiveIndex();
        if (index >= 0) {

            TutorialItem item = (TutorialItem) items.get(index);
            item.active = false;
            item.done = true;

            index++;
            if (index < items.size()) {
                item = (TutorialItem) items.get(index);
                item.active = true;

                index++;
                if (index == items.size())
                    item.done = true;
            }
        }
    }

    public void setStep(TutorialStep step) {

        this.step = step;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {

        return "count=" + this.items.size();
    }
}
