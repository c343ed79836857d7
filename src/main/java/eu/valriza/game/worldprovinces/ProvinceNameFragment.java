/*
 * Lets the user edit a province's name, save it through the application's data manager and report
 * the save to an owning Handler. The owner passes the Handler, a new-entry flag and a province id
 * to the constructor. onCreateView binds the views and calls initState, which either starts from
 * the given id or restores the id and an unsaved name from preferences, then loads the record and
 * fills the field. A text watcher copies each edit into name, and onPause writes the id and name
 * back to preferences so an interrupted edit survives.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.settings.PrefsStore;

import app.util.AppMethods;
import app.util.GameDbQueries;

import database.Province;

public class ProvinceNameFragment extends Fragment
{
    private EditText nameField;
	/**
	 * Pending text of the field; save compares it with the stored name, and savePrefs persists it.
	 */
	private String name = "";
    /**
     * Loaded province record; it stays null when provinceId is not positive or the lookup fails.
     */
    private Province entry = null;
    private Activity activity;
	private TMApplication app;
	public TextView titleView;
	private Button saveButton;
	public long provinceId = 0;
	public boolean newEntry;
	/**
	 * Receives message 44 after a save; if it is null, sendWhat's exception is caught and nothing
	 * is sent.
	 */
	public Handler handler;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(ResourceIds.provinceNameLayout, container, false);
		// Relies on activity having been set by onAttach; without it this line throws.
		app = (TMApplication) activity.getApplication();
		bindViews(view);
		initState(provinceId, newEntry);
        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof Activity)
		{
			// Kept for the application lookup, preferences, keyboard hiding and error dialogs.
			activity = (Activity) context;
		}
		else
		{
			throw new IllegalStateException("Fragment must be attached to an Activity");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// These stored values are read back by loadPrefs when the view is next built for an
		// existing entry.
		savePrefs();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	protected void bindViews(View view)
	{
		// A failure here is swallowed, leaving every view field after the failing step null.
		try
		{
			titleView = (TextView) view.findViewById(ViewIds.titleText);
			String areaLabel = getResources().getString(ResourceIds3.provinceNameLabel);
			String names = getResources().getString(ResourceIds3.provinceNameLabel);
			titleView.setText(areaLabel + "(" + names + ")");
			nameField = (EditText) view.findViewById(ViewIds.nameEdit);
			// Caps the typed name at 50 characters.
			nameField.setFilters(new InputFilter[]
									 { new InputFilter.LengthFilter(50) });
			nameField.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void afterTextChanged(Editable s)
				{
					name = nameField.getText().toString();
				}
			});

			saveButton = (Button) view.findViewById(ViewIds.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AppMethods.hideKeyboard(activity);
					save(provinceId);
				}
			});

		}
		catch (Exception ex)
		{
		}
	}

	public void sendWhat(int what)
	{
		try
		{
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = 0;
			msg.arg2 = 0;
			msg.obj = null;
			handler.sendMessage(msg);
		}
		catch (Exception ex)
		{
		}
	}

	protected void loadEntry()
	{
		try
		{
			// Clearing first means a failed lookup or a non-positive id leaves entry null, which
			// save reports as an error.
			entry = null;
			if (provinceId > 0)
			{
				entry = GameDbQueries.findSingleById(app, provinceId);
			}
		}
		catch (Exception ex)
		{
		}
	}

	public boolean validateName()
	{
		// Only an exactly empty string fails, so a name of spaces passes.
		if (nameField.getText().toString().equals(""))
		{
			showError(1, getResources().getString(ResourceIds3.nameRequired), nameField.getText().toString());
			return false;
		}
		return true;
	}

	public boolean canSave()
	{
		return true;
	}

	protected void loadPrefs()
	{
		PrefsStore prefs = new PrefsStore(activity.getApplicationContext());
		provinceId = prefs.getLongPref(PrefsStore.provincyDetailId);
		name = prefs.getStringPref(PrefsStore.provincyDetailCustomName, "");
	}

	protected void restoreName()
	{
		try
		{
			if (null != entry)
			{
				// An empty pending name, or one equal to the stored name, shows the stored name.
				// Any other pending name is an unsaved edit and is kept; for example, stored
				// "Arda" with pending "Ardan" shows "Ardan".
				if (name.equals("") || name.equals(entry.getName().toString()))
				{
					name = entry.getName();
					nameField.setText(this.name);
				}
				else
				{
					nameField.setText(name);
				}
			}
			else
			{
				nameField.setText(name);
			}
		}
		catch(Exception ex) { ex.getMessage(); }
	}

	protected void loadNameFromEntry()
	{
		if (null != entry)
		{
			this.name = entry.getName();
		}
		else
		{
			// With no record, the pending name is cleared.
			this.name = "";
		}
	}

	public long save(long provinceId)
	{
		// Returns -1 if validation, the lookup or the write fails, 0 if nothing was written,
		// otherwise the result of updateProvince.
		long recordId = -1;
		try
		{

			if (validateName())
			{
				loadEntry();
				if (null == entry)
				{
					showError(2, getResources().getString(ResourceIds3.provinceNameLabel), "");
					return -1;
				}
				if (canSave())
				{
					recordId = 0;
					// An unchanged name writes nothing, but the owner is still notified with 0.
					if (!name.equals(entry.getName()))
					{
						entry.setName(name);
						recordId = app.getDataManager().insertJournal(entry);
						if (recordId > 0)
						{
							// A positive result becomes the current id. The name is then re-read
							// from the updated record, and both values are written to preferences.
							this.provinceId = recordId;
						}
						loadNameFromEntry();
						savePrefs();
					}
					// notify the owner that the name was saved
					sendWhat(44);
					return recordId;
				}
			}
			return -1;
		}
		catch (Exception e)
		{
			showError(2, e.getMessage(), "");
			recordId = -1;
		}
		return recordId;
	}


	protected void savePrefs()
	{
		PrefsStore prefs = new PrefsStore(activity.getApplicationContext());
		prefs.setLongPref(PrefsStore.provincyDetailId, provinceId);
		prefs.setStringPref(PrefsStore.provincyDetailCustomName, name);
	}

	public void showError(int code, String messageText, String errorText)
	{
		String msg = "";
		// Codes other than 1 to 4 leave the message empty, but the dialog is still shown.
		if (code == 1)
		{
			msg = getResources().getString(ResourceIds3.missingValue) + ". " + messageText;
		}
		if (code == 2)
		{
			msg = getResources().getString(ResourceIds3.generalError) + ". " + messageText;
		}
		if (code == 3)
		{
			msg = getResources().getString(ResourceIds3.wrongValue) + " " + errorText + ". " + messageText;
		}
		if (code == 4)
		{
			msg = getResources().getString(ResourceIds3.wrongValue) + " " + messageText + ". " + errorText + " 800/500, 400/250,...";
		}
		AppMethods.showMessageDialog(activity, getResources().getString(ResourceIds3.errorTitle), msg);
	}

	protected void initState(long provinceId, boolean newRecord)
	{
		try
		{
			this.provinceId = provinceId;
			this.newEntry = newRecord;
			// For a new entry with no record loaded yet, name becomes empty, and that empty name
			// and the given id overwrite the stored preferences. Otherwise the stored id and name
			// replace the values from the constructor.
			if (newEntry)
			{
				loadNameFromEntry();
				savePrefs();
			}
			else
			{
				loadPrefs();
			}
			loadEntry();
			restoreName();
		}
		catch (Exception ex) {}
	}

	/**
	 * Used when the framework re-creates the fragment; handler stays null and provinceId stays 0.
	 */
	public ProvinceNameFragment()
	{
	}

	public ProvinceNameFragment(Handler handler, boolean newEntry, long provinceId)
	{
		this.newEntry = newEntry;
		this.provinceId = provinceId;
		this.handler = handler;
	}
}
