/*
 * Shows the fixed COLORS palette as a four-column grid of square swatches built in code. The
 * colour to mark comes in through the fragment arguments set by newInstance. The listener and
 * field are set by setListener and live only in fields, not in the arguments. A tap reports the
 * colour and closes the dialog, and every close reports the dismissal.
 */
package eu.valriza.game.worldprovinces.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A grid of colour swatches. A tap reports the colour and the field to the listener and closes
 * the dialog; the swatch of the current colour is drawn smaller.
 */
public class ColorPickerDialog extends DialogFragment {

    static final int[] COLORS = {
        0xFF000000, 0xFFFFFFFF, 0xFF808080, 0xFFC00000,
        0xFFFF0000, 0xFFFF8000, 0xFFFFD700, 0xFF008000,
        0xFF00C000, 0xFF00C0C0, 0xFF0000C0, 0xFF0060FF,
        0xFF800080, 0xFFFF00FF, 0xFF804000, 0xFF87CEEB
    };

    private ColorPickerListener listener;
    private int field;

    public static ColorPickerDialog newInstance(int color) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt("color", color);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ColorPickerListener listener, int field) {
        this.listener = listener;
        this.field = field;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int current = requireArguments().getInt("color");
        // 40 dp in pixels; for example, at density 2.0 each swatch is 80 px square.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(4);

        for (final int color : COLORS) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            // The swatch equal to the current colour gets the wider margin: at 80 px, 20 px on
            // each side instead of 8. A current colour that is not in COLORS marks no swatch.
            int margin = (color == current) ? size / 4 : size / 10;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The field given to setListener is passed back unchanged, so one listener can
                    // tell apart the fields it opened the picker for.
                    if (listener != null) listener.onColorSelected(ColorPickerDialog.this, field, color);
                    // Dismissing also runs onDismiss, so the listener gets onColorSelected first
                    // and then onDialogDismissed.
                    dismiss();
                }
            });
            grid.addView(swatch);
        }

        return new AlertDialog.Builder(requireContext()).setView(grid).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, whether by a swatch tap, back or a tap outside, so a dismissal
        // without onColorSelected means no colour was picked.
        if (listener != null) listener.onDialogDismissed(this);
    }
}
