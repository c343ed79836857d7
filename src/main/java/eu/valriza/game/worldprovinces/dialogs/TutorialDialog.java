/*
 * Builds an AlertDialog around a ListView of TutorialItem rows drawn by NameListAdapter, and
 * reports a tapped row by sending message 45, with that item as its object, to the handler it is
 * given. Cancel only closes the dialog and sends nothing.
 */
package eu.valriza.game.worldprovinces.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import eu.valriza.game.worldprovinces.R;

import java.util.ArrayList;

/**
 * Lists the tutorials; the chosen one is posted to the caller's handler as message 45.
 */
public abstract class TutorialDialog {

    public static void show(Activity activity, final ArrayList<TutorialItem> items, final Handler handler, int selected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ListView listView = new ListView(activity);
        listView.setAdapter(new NameListAdapter(activity.getApplicationContext(), activity, R.layout.tutorial_row, items));
        // Scrolls the list so the row at this position is in view.
        listView.setSelection(selected);
        builder.setView(listView);
        // The dialog is created before the item listener is set, so the listener can capture it
        // and dismiss it.
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The message is queued after the dismiss, so the handler receives the chosen item
                // once the dialog is closed.
                handler.obtainMessage(45, items.get(position)).sendToTarget();
            }
        });
        dialog.show();
    }
}
