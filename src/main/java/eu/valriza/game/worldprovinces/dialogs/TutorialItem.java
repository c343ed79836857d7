package eu.valriza.game.worldprovinces.dialogs;

/**
 * One row of the tutorial dialog: the tutorial's step value and its title.
 */
public class TutorialItem extends app.game.state.TutorialItem {

    public TutorialItem(int value, String title) {
        super(value, title);
    }

    public int getValue() {
        return id;
    }

    public String getTitle() {
        return text;
    }
}
