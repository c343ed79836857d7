/*
 * Shows a confirmation alert built from values kept in the fragment's arguments and reports each
 * button press to the hosting MainActivity together with the caller's int id. The positive button
 * also passes the row id, while the neutral and negative buttons and cancelling pass only the id.
 * The host activity must be a MainActivity, since every callback casts getActivity() to it.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.valriza.game.worldprovinces.MainActivity;

public class ConfirmDialog extends DialogFragment {

	/**
	 * The int id is stored under "id" and handed back to every MainActivity callback.
	 * rowId reaches only the positive handler.
	 */
	public static ConfirmDialog newInstance(int id, String title, 
			String message, String ptext, String negativeText, 
			String neutralText, long rowId) {
		// Values go into the arguments Bundle rather than fields because the framework restores
		// arguments when it recreates the fragment, so onCreateDialog can rebuild the same dialog.
		ConfirmDialog frag = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive_title", ptext);
		args.putString("negative_title", negativeText);
		args.putString("neutral_title", neutralText);
		args.putLong("db_id", rowId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// id and rowId are final so the anonymous listeners below can capture them.
		final int id = getArguments().getInt("id");
		String title = getArguments().getString("title");
		String text = getArguments().getString("message");
		String ptext = getArguments().getString("positive_title");
		String negativeText = getArguments().getString("negative_title");
		String neutralText = getArguments().getString("neutral_title");
		final long rowId = getArguments().getLong("db_id");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setIcon(AppMethods.getDefaultResId());
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setPositiveButton(ptext, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				((MainActivity)getActivity()).handleDialogAction(id, 
						rowId);
			}
		});
		// Neutral and negative buttons appear only for non-empty texts. Pass "" rather than null
		// to leave one out, since equals is called on the value.
		if (!neutralText.equals("")) {
			alertDialogBuilder.setNeutralButton(neutralText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						((MainActivity)getActivity()).onDialogOtherAction(id);
					}
			});
		}
		if (!negativeText.equals("")) {
			alertDialogBuilder.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						((MainActivity)getActivity()).onDialogDismissed(id);
					}
			});
		}
		return alertDialogBuilder.create();
	}
	

	/**
	 * A dialog closed with back or a tap outside counts as dismissed, so MainActivity can show the
	 * next one.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		((MainActivity)getActivity()).onDialogDismissed(getArguments().getInt("id"));
	}
	
}
