package eu.valriza.game.worldprovinces.dialogs;

/**
 * Receives the colour picked in a ColorPickerDialog, with the field the dialog was opened for.
 */
public interface ColorPickerListener {

    void onColorSelected(ColorPickerDialog dialog, int field, int color);

    void onDialogDismissed(ColorPickerDialog dialog);
}
