package eu.valriza.game.worldprovinces.dialogs;

/**
 * What a picker dialog posts as message 30: the value of the chosen entry.
 */
public interface DialogChoice {
    int getValue();
}
