/*
 * Holds a tutorial step's id and text, with active and done flags that stay false until
 * TutorialManager changes them.
 */
package app.game.state;

public class TutorialItem {

    public int id;
    public boolean active;
    public boolean done;
    public String text;

    public TutorialItem(int id, String text) {
        this.id = id;
        this.text = text;
        this.active = false;
        this.done = false;
    }

    @Override
    public String toString() {

        return "tiIndex=" + this.id + " tiToShow=" + this.active + " tiJustShow=" + this.done;
    }
}
