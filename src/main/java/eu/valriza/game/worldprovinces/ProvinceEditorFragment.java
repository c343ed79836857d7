/*
 * Edits one CountryRecord: its name, a kind, a subtype and, for kind 3, a checked list of type-3
 * province entries linked to it through PlayerRecord rows. onAttach keeps the Activity,
 * onCreateView takes the application from it, then bindViews wires the widgets and loadRecord
 * fills the form. Either an edit start resets the session and writes it to preferences, or a
 * resumed start reads it back; then loadCurrentRecord, loadItems and populateForm run in that
 * order. The Save button runs save, which validates, checks the name, writes the record,
 * reconciles its linked rows by kind, stores the session and posts status 14 to the handler.
 * savedName, kindCode, subtypeCode and selectedIds are shared by the form, the preferences and the
 * database steps, and onPause stores them again.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.game.state.ChallengeRecord;
import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.DateFormats;
import app.util.GameDbQueries;
import app.util.ResourceUtils;
import app.util.SpinnerHelper;
import database.Assignment;
import database.CountryRecord;
import database.PlayerRecord;
import database.ProvinceRecord;
import database.Province;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ProvinceEditorFragment extends Fragment {
  /**
   * Taken from the Activity in onCreateView; every GameDbQueries call and the data manager insert
   * go through it, and save stops with 0 while it is null.
   */
  private TMApplication app;
  private Activity activity;

  private TextView kindLabel;
  private Spinner kindSpinner;
  private SpinnerHelper kindAdapter;
  private TextView subtypeLabel;
  private Spinner subtypeSpinner;
  private SpinnerHelper subtypeAdapter;
  TextView entriesLabel;
  TextView selectedNamesView;
  private EditText nameEdit;
  public TextView titleView;
  Button chooseButton;
  private Button saveButton;

  /**
   * Zero means a new record; save replaces it with the inserted id, and loadPreferences can
   * overwrite the value passed to the constructor.
   */
  public long recordId = 0;
  public boolean editMode;

  public Handler handler;
  /**
   * One counter shared by both spinner listeners, so only the first selection callback from either
   * spinner is ignored.
   */
  private long selectionCount = 0;

  /**
   * Kept equal to the name field by the TextWatcher; save compares it with the stored name to
   * decide whether anything changed.
   */
  private String savedName = "";
  /**
   * Zero means no kind chosen; loadCurrentRecord overwrites it with the stored record's type.
   */
  private int kindCode = 0;
  /**
   * Zero means no subtype; for a stored record it is read from the record's parentId.
   */
  private int subtypeCode = 0;
  /**
   * Comma-separated entry ids with a trailing comma, for example "4,9,".
   */
  private String selectedIds = "";
  private CountryRecord currentRecord = null;
  /**
   * ChallengeRecord entries for the choice dialog, built once by loadItems; save, validate and
   * savePreferences skip entry handling while it is null.
   */
  List items = null;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /** Handle spinner item selection. */
  public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    SpinnerHelper.SpinnerItem[] options;

    public SpinnerSelectionListener(SpinnerHelper.SpinnerItem[] options) {
      super();
      this.options = options;
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id) {
      selectionCount++;
      // The first callback is skipped, so the selection set programmatically in setupSpinners does
      // not overwrite kindCode or subtypeCode.
      if (selectionCount < 2) return;

      // The parent is matched by identity against the two spinner fields, so each listener
      // instance only needs the item array of its own spinner.
      if (parent == kindSpinner) {
        int code = AppMethods.stringToInt(options[position].getKey());
        // Visibility is driven by the new code before kindCode is assigned.
        updateVisibility(code);
        kindCode = code;
      }
      if (parent == subtypeSpinner) {
        int code = AppMethods.stringToInt(options[position].getKey());
        subtypeCode = code;
      }
    }

    public void onNothingSelected(AdapterView parent) {
      // no action needed
    }
  }

  /**
   * Toggle visibility of form fields based on the selected kind.
   *
   * @param selectedKind kind code (0-3)
   */
  private void updateVisibility(int selectedKind) {
    // The kind spinner can only be changed for a new record (recordId == 0).
    if (recordId == 0) {
      kindSpinner.setEnabled(true);
    } else {
      kindSpinner.setEnabled(false);
    }

    // Kinds 0 to 2 hide every multi-select and subtype view; codes above 3 leave visibility as it
    // was.
    if (selectedKind == 0 || selectedKind == 1 || selectedKind == 2) {
      entriesLabel.setVisibility(View.GONE);
      selectedNamesView.setVisibility(View.GONE);
      chooseButton.setVisibility(View.GONE);
      subtypeSpinner.setVisibility(View.GONE);
      subtypeLabel.setVisibility(View.GONE);
    }

    if (selectedKind == 3) {
      selectedNamesView.setVisibility(View.VISIBLE);
      entriesLabel.setVisibility(View.VISIBLE);
      if (recordId == 0) {
        chooseButton.setVisibility(View.VISIBLE);
        subtypeSpinner.setVisibility(View.VISIBLE);
        subtypeLabel.setVisibility(View.VISIBLE);
      } else {
        // A stored kind-3 record still shows its entries, but the subtype cannot change and the
        // choose button is hidden, so the linked set is fixed once saved.
        subtypeSpinner.setEnabled(false);
        subtypeLabel.setEnabled(false);
        chooseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Locale-aware name comparator.
   */
  public class LocaleNameComparator implements Comparator {
    Locale locale;
    int sortOrder;
    int lastResult = 0;

    public LocaleNameComparator(Locale locale, int sortOrder) {
      super();
      this.locale = locale;
      this.sortOrder = sortOrder;
    }

    /**
     * Both arguments are cast to ProvinceRecord, so the comparator only suits lists of that type.
     */
    public int compare(Object lhs, Object rhs) {
      return compareNames((ProvinceRecord) lhs, (ProvinceRecord) rhs);
    }

    /**
     * sortOrder 1 sorts descending and 2 ascending by lowercased display name; any other value
     * returns the previous result, 0 at first. Example with order 2: "Beta" vs "alpha" gives
     * "beta".compareTo("alpha") > 0, so alpha sorts first.
     */
    public int compareNames(ProvinceRecord a, ProvinceRecord b) {
      Collator collator = Collator.getInstance(locale);
      if (sortOrder == 1) {
        lastResult = -1 * a.getDisplayName().toLowerCase(locale).compareTo(b.getDisplayName().toLowerCase(locale));
      }
      if (sortOrder == 2) {
        lastResult = a.getDisplayName().toLowerCase(locale).compareTo(b.getDisplayName().toLowerCase(locale));
      }
      return lastResult;
    }
  }

  /**
   * Build the multi-select dialog entries, sorted by name.
   */
  private void loadItems() {
    // Only the first call builds the list; later calls keep it together with any checks made in
    // the dialog.
    if (items == null) {
      items = new ArrayList();

      // Type 3 rows are the candidates for the multi-select list.
      List<ProvinceRecord> provinces = (List<ProvinceRecord>) GameDbQueries.listGameByType
          (app, 3);
      String text;
      ProvinceRecord element;
      for (int i = 0; i < provinces.size(); i++) {
        element = provinces.get(i);
        text = "";
        // Status 0 rows are named from their string resource, or their code when the resource name
        // is empty; others use their stored name. The display name is set here because the
        // comparator reads it.
        if (element.getStatus() == 0) {
          if (!element.getResourceName().equals(""))
            text = AppMethods.getStringByName(this.activity,
                element.getResourceName());
          else
            text = element.getCode();
        } else {
          text = element.getName();
        }
        element.setDisplayName(text);
      }

      Locale locale = Locale.getDefault();
      // Sorting uses the pl-PL locale for lowercasing, whatever the device default is.
      locale = new Locale("pl", "PL");
      Collections.sort(provinces, new LocaleNameComparator(locale, 2));

      List titleIdList = new ArrayList();
      String idsList[] = new String[0];
      if (!selectedIds.equals("")) {
        // split drops trailing empty strings, so "4,9," yields ["4", "9"].
        idsList = selectedIds.split(",");
      }
      if (idsList.length > 0) {
        for (int j = 0; j < idsList.length; j++) {
          titleIdList.add(AppMethods.stringToLong(idsList[j]));
        }
      }

      for (int i = 0; i < provinces.size(); i++) {
        element = provinces.get(i);
        if (element != null) {
          // Rows of these four item types never appear in the dialog.
          if (element.getItemType() == ProvinceTypes.HIDDEN || element.getItemType() ==
              ProvinceTypes.DISABLED || element.getItemType() == ProvinceTypes.RESERVED ||
              element.getItemType() == ProvinceTypes.SPECIAL) {
            continue;
          }
          else {
            String code = element.getCenter();
            if (code.equals("")) {
              // A row without a center looks up its Province as its code plus "01", for example
              // code "AB" becomes "AB01".
              code = element.getCode() + "01";
            }
            Province page = GameDbQueries.findByName(
                app, code);
            // Entries without a matching Province are left out of the dialog.
            if (page != null) {
              boolean checked = false;
              if (titleIdList.size() > 0) {
                // An entry starts checked when its id was listed in selectedIds.
                if (titleIdList.indexOf(element.getId()) != -1)
                  checked = true;
              }
              ChallengeRecord item = new ChallengeRecord(element.getId(),
                  element.getCode(), element.getDisplayName(), checked, false);
              items.add(item);
            }
          }
        }
      }
    }
  }

  /** Show the multi-select dialog of the entries. */
  private void showChoiceDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    String dialogTitle = this.activity.getResources().getString(StringIds.dialogTitlePrefix) +
        " " +
        this.activity.getResources().getString(StringIds.entriesLabel);
    builder.setTitle(dialogTitle);

    // With no entries the dialog has neither list nor Apply button, only Cancel.
    if (items.size() > 0) {
      CharSequence[] labels = new CharSequence[items.size()];
      boolean[] states = new boolean[items.size()];
      for (int i = 0; i < items.size(); i++) {
        ChallengeRecord entry = (ChallengeRecord) items.get(i);
        labels[i] = entry.getName();
        states[i] = entry.isChecked();
      }
      // Toggles are written straight into items, so they stay in items even if the dialog is
      // cancelled; only Apply refreshes the label.
      builder.setMultiChoiceItems(labels, states, new
          DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int
                which, boolean isChecked) {
              ChallengeRecord entry = (ChallengeRecord)
                  items.get(which);
              entry.setChecked(isChecked);
              entry.setChanged(true);
            }
          });

      builder.setPositiveButton(activity.getResources().getString(StringIds.buttonApply), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          updateSelectedNames();
        }
      });
    }

    builder.setNegativeButton(activity.getResources().getString(StringIds.buttonCancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /** Check whether required dependencies are initialized. */
  private boolean isIncomplete() {
    // True until the fragment is attached and bindViews and setupSpinners have built the name
    // field and both adapters.
    if (!isAdded() || activity == null) {
      return true;
    }
    if (nameEdit == null) {
      return true;
    }
    if (kindAdapter == null) {
      return true;
    }
    return subtypeAdapter == null;
  }

  /** Populate spinners from the resource arrays and select the current values. */
  private void setupSpinners() {
    // Load current record so the kind and subtype are known
    loadCurrentRecord();

    // Kind spinner
    int[][] kindTypes = ResourceUtils.loadTypedArrayPairs(activity, ArrayIds.kinds);
    int kindStart = 0;
    int kindIdx = 0;
    int size = kindTypes.length;
    // A new record gets an extra "none" entry with key "0" at index 0, shifting the resource
    // entries by one; three kinds give size 4 with kinds at positions 1 to 3.
    if (recordId == 0) {
      size++;
      kindStart = 1;
    }
    kindAdapter = new SpinnerHelper(activity, kindSpinner, size);
    if (recordId == 0) {
      kindAdapter.setItem(kindIdx, "0",
          activity.getResources().getString(StringIds.spinnerNone));
    }
    for (int i = 0; i < kindTypes.length; i++) {
      // Each pair row holds the key in column 0 and a string resource id in column 1.
      String label = activity.getResources().getString(kindTypes[i][1]);
      kindAdapter.setItem(kindStart + i,
          AppMethods.intToString(kindTypes[i][0]), label);
    }

    if (recordId == 0) {
      // For a new record a kindCode of 0 selects the "none" entry.
      kindAdapter.selectByKey(kindCode);
    } else {
      if (kindCode > 0) {
        kindAdapter.selectByKey(kindCode);
      } else {
        kindAdapter.selectByKey(0L);
      }
    }
    // The listener receives the item array so it can map a position back to its key.
    kindSpinner.setOnItemSelectedListener(new
        SpinnerSelectionListener(kindAdapter.getItems()));

    // Subtype spinner
    int[][] subtypes = ResourceUtils.loadTypedArrayPairs(activity, ArrayIds.subtypes);
    // The counters are reused with the same layout for the subtype list.
    kindStart = 0;
    kindIdx = 0;
    size = subtypes.length;
    if (recordId == 0) {
      kindStart = 1;
      size++;
    }
    subtypeAdapter = new SpinnerHelper(activity, subtypeSpinner, size);
    if (recordId == 0) {
      subtypeAdapter.setItem(kindIdx, "0",
          activity.getResources().getString(StringIds.spinnerNone));
    }
    for (int i = 0; i < subtypes.length; i++) {
      String label = activity.getResources().getString(subtypes[i][1]);
      subtypeAdapter.setItem(kindStart + i,
          AppMethods.intToString(subtypes[i][0]), label);
    }

    if (recordId == 0) {
      subtypeAdapter.selectByKey(subtypeCode);
    } else {
      if (subtypeCode > 0) {
        subtypeAdapter.selectByKey(subtypeCode);
      } else {
        subtypeAdapter.selectByKey(0L);
      }
    }
    subtypeSpinner.setOnItemSelectedListener(new
        SpinnerSelectionListener(subtypeAdapter.getItems()));
  }

  /** Fill the form from the current record or the saved session state. */
  private void populateForm() {
    try {
      setupSpinners();
      if (currentRecord != null) {
        // A session name that differs from the stored name wins, so an unsaved in-session rename
        // survives a reload.
        if (savedName.equals("") ||
            savedName.equals(currentRecord.getName().toString())) {
          // saved name empty or matches current record -> use DB name
          nameEdit.setText(currentRecord.getName().toString());
          savedName = currentRecord.getName().toString();
        } else {
          // user may have edited name in-session: keep in-session value
          nameEdit.setText(savedName);
        }
        // A stored record's visibility follows its own type rather than kindCode.
        updateVisibility(currentRecord.getType());
      } else {
        // new record: honor any saved edit from preferences
        nameEdit.setText(savedName);
        // The kind picker is shown for new records so a kind can be chosen.
        kindSpinner.setVisibility(View.VISIBLE);
        kindLabel.setVisibility(View.VISIBLE);
        updateVisibility(kindCode);
      }

      // Relies on items being built, which loadRecord does before calling this.
      updateSelectedNames();

    } catch (Exception ex) {
      // Any failure while filling the form is swallowed and the form stays as far as it got.
      ex.getMessage();
    }
  }

  /** Clear transient form state between saves. */
  protected void resetForm() {
    // A stored record keeps its current name; kind and subtype are cleared in both cases and
    // loadCurrentRecord reloads them from the record.
    if (currentRecord != null) {
      savedName = currentRecord.getName();
      kindCode = 0;
      subtypeCode = 0;
    } else {
      savedName = "";
      kindCode = 0;
      subtypeCode = 0;
    }
  }

  /** Save the record and its linked entries. */
  public long save(long recordId) {
    // Returns -1 on a validation or duplicate-name failure, 0 when the application is missing or
    // the name is unchanged, otherwise the id from insertMatch.
    long cid = 0;
    // Validate input fields before saving
    if (!validate()) return -1;
    if (isAppMissing()) return 0;

    // Make sure currentRecord matches the latest selection
    loadCurrentRecord();

    // Ensure the name is unique across the category
    if (!isNameUnique()) return -1;

    // Persist the page; create a new record only when none exists
    if (currentRecord != null) {
      // Name unchanged: nothing to save
      if (savedName.equals(currentRecord.getName())) {
        // Status 14 is posted here too, so the handler hears the same code whether or not anything
        // was written.
        this.sendStatus(14);
        return cid;
      }
      currentRecord.setName(savedName);
    } else {
      // A new record's position is one past that of the page found by findFirstPage, for example 7
      // gives 8, and 1 when there is none.
      long modifiedAt = DateFormats.getCurrentTimeMillis();
      CountryRecord lastPage = GameDbQueries.findFirstPage(app);
      long newSerial = 1;
      if (lastPage != null) newSerial = lastPage.getPosition() + 1;
      currentRecord = new CountryRecord(0, savedName, kindCode, modifiedAt, newSerial, subtypeCode, 0, 0, 0);
    }
    // Both new and renamed records go through insertMatch; the linked-row steps below run only
    // when it returns a positive id.
    long id = app.getDataManager().insertMatch(currentRecord);
    if (id > 0) {
      // Update the linked rows for the record's kind
      this.recordId = id;
      String effectsIds = "";
      long lobbyLinkId = 0;
      // An empty result here triggers fillMissingAssignments below.
      if ((kindCode == 1) || (kindCode == 2)) {
          effectsIds = GameDbQueries.addMissingPlayers(app,
              this.recordId);
      }
      if (kindCode == 3) {
        // The "L_LX" tag entry is linked. Its link id goes to fillPageForPlayer and stays 0 when
        // the tag does not exist.
        ProvinceRecord tagItem = GameDbQueries.findGameByTag(app, "L_LX");
        // Without the tag entry lobbyLinkId stays 0.
        if (tagItem != null) {
          PlayerRecord playerRecord = GameDbQueries.findSingleStepByPair(app,
              this.recordId, tagItem.getId());
          if (playerRecord == null) {
            // Link the L_LX entry when it is missing
            playerRecord = new PlayerRecord();
            playerRecord.setParentId(this.recordId);
            playerRecord.setProvinceId(tagItem.getId());
            lobbyLinkId = GameDbQueries.insertRecord(app, playerRecord);
          } else {
            lobbyLinkId = playerRecord.getId();
          }
        }
        // Without items no links change and fillPageForPlayer is not called.
        if (items != null) {
          // Clear references for removed entries and insert additions
          for (int i = 0; i < items.size(); i++) {
            ChallengeRecord entry = (ChallengeRecord) items.get(i);
            PlayerRecord playerRecord = GameDbQueries.findSingleStepByPair(app,
                this.recordId, entry.getId());
            // Checked entries without a link row get one and unchecked entries with a row lose it,
            // so the rows end up matching the dialog.
            if (entry.isChecked()) {
              if (playerRecord == null) {
                playerRecord = new PlayerRecord();
                playerRecord.setParentId(this.recordId);
                playerRecord.setProvinceId(entry.getId());
                GameDbQueries.insertRecord(app, playerRecord);
              }
            } else {
              if (playerRecord != null) {
                GameDbQueries.deleteRecord(app, playerRecord);
              }
            }
          }
          // Runs after the links are reconciled, with the tag link id or 0.
          GameDbQueries.fillPageForPlayer(app, this.recordId, lobbyLinkId);
        }
      }
      if ((kindCode == 1) || (kindCode == 2)) {
        // Only when addMissingPlayers returned nothing does the fill step run.
        if (effectsIds.equals("")) {
          effectsIds = GameDbQueries.fillMissingAssignments(app,
              this.recordId);
          // For kind 2, if the fill also returned nothing, every province is given through the
          // record's L_LX link, when that link exists.
          if ((kindCode == 2) && (effectsIds.equals(""))) {
            ProvinceRecord tagItem = GameDbQueries.findGameByTag(app, "L_LX");
            if (tagItem != null) {
              PlayerRecord playerRecord = GameDbQueries.findSingleStepByPair(app,
                  this.recordId, tagItem.getId());
              if (playerRecord != null) {
                GameDbQueries.giveAllProvinces(app, this.recordId,
                    playerRecord.getId());
              }
            }
          }
        }
      } else if (kindCode == 3) {
        // Each linked entry whose province has item type 3 has its Assignment, found by the
        // Province named by its center and this record, pointed at the link row.
        List<PlayerRecord> childPairs = (List<PlayerRecord>)
            GameDbQueries.listGameChildren(app,
            this.recordId);
        for (int k = 0; k < childPairs.size(); k++) {
          PlayerRecord pairRecord = childPairs.get(k);
          if (pairRecord != null) {
            ProvinceRecord childRecord = GameDbQueries.findGameById(app,
                pairRecord.getProvinceId());
            if (childRecord.getItemType() == 3) {
              String childName = "";
              childName = childRecord.getCenter();
              Province tagItem = GameDbQueries.findByName(app,
                  childName);
              if (tagItem != null) {
                Assignment statusRecord = GameDbQueries.findSingleByPair(app, tagItem.getId(),
                    this.recordId);
                if (statusRecord != null) {
                  // Link and owner are both set to the pair id before saveAssignment.
                  statusRecord.setValue(pairRecord.getId());
                  statusRecord.setPlayerId(pairRecord.getId());
                  GameDbQueries.saveAssignment(app,
                      statusRecord);
                }
              }
            }
          }
        }
      }
    }

    // Reset transient form state and store the preferences
    resetForm();
    // The cleared state is written to preferences before status 14 is posted.
    this.savePreferences();
    this.sendStatus(14);
    return id;
  }

  /**
   * Validate required fields.
   *
   * @return true when results are valid and ready to persist
   */
  public boolean validate() {
    try {
      // Ensure views exist before validation
      if (isIncomplete()) return false;

      // Name is mandatory
      if (nameEdit.getText().toString().equals("")) {
        showError(1, activity.getResources().getString(StringIds.nameRequired),
            nameEdit.getText().toString());
        return false;
      }

      // Kind is mandatory when creating a record
      if (currentRecord == null) {
        // Both the selected key parsed as a number and kindCode must be nonzero.
        if (AppMethods.stringToLong(kindAdapter.getSelectedKey()) == 0 || kindCode == 0) {
          showError(1, activity.getResources().getString(StringIds.kindRequired),
              kindAdapter.getSelectedLabel());
          return false;
        }
      }

      // Kind 3 needs at least one checked entry and a subtype
      if (kindCode == 3) {
        if (items != null) {
          for (int i = 0; i < items.size(); i++) {
            ChallengeRecord entry = (ChallengeRecord) items.get(i);
            if (entry.isChecked()) {
              // The first checked entry decides: valid only when both the selected subtype key and
              // subtypeCode are nonzero.
              if (AppMethods.stringToLong(subtypeAdapter.getSelectedKey()) != 0 && subtypeCode != 0) {
                return true;
              }
              showError(1, activity.getResources().getString(StringIds.subtypeRequired),
                  subtypeAdapter.getSelectedLabel());
              return false;
            }
          }
        }
        // Reached when items is null or nothing is checked; the entries label is used as the
        // message.
        showError(1, activity.getResources().getString(StringIds.entriesLabel), "");
        return false;
      }
    } catch (Exception ex) {
      // an unexpected error does not block saving
      return true;
    }
    return true;
  }

  /**
   * Ensure no other record already uses the name.
   *
   * @return true when the name is unique
   */
  public boolean isNameUnique() {
    Locale locale = Locale.getDefault();
    CountryRecord duplicateRecord = GameDbQueries.findSingleByNameAndCode(app,
        nameEdit.getText().toString(), 0);
    // Rejected only when a match exists and either the record is new or the typed name differs,
    // ignoring case, from the current name. Example: current "North", typed "south", an existing
    // "south" match gives a type 2 error; typed "NORTH" passes.
    if (!((duplicateRecord != null && currentRecord == null) ||
        (duplicateRecord != null && currentRecord != null &&
            !nameEdit.getText().toString().toUpperCase(locale).equals(currentRecord.getName().toString().toUpperCase(locale))))) {
      return true;
    }
    showError(2, activity.getResources().getString(StringIds.nameTaken),
        nameEdit.getText().toString());
    return false;
  }

  /** Store the edit state in the preferences. */
  protected void savePreferences() {
    if (activity == null) return;
    PrefsStore prefy = new PrefsStore(activity.getApplicationContext());
    prefy.setLongPref(PrefsStore.mapDetailId, recordId);
    prefy.setStringPref(PrefsStore.mapDetailName, savedName);
    prefy.setIntPref(PrefsStore.mapDetailType, kindCode);
    if (items != null) {
      // Rebuilt from the checked entries only when items exist; ids 4 and 9 checked give "4,9,".
      selectedIds = "";
      for (int i = 0; i < items.size(); i++) {
        ChallengeRecord item = (ChallengeRecord) items.get(i);
        if (item.isChecked()) selectedIds += AppMethods.longToString(item.getId()) + ",";
      }
      prefy.setStringPref(PrefsStore.mapDetailMulti, selectedIds);
    }
    prefy.setIntPref(PrefsStore.mapDetailMode, subtypeCode);
  }

  /** Restore the edit state from the preferences. */
  protected void loadPreferences() {
    if (activity == null) return;
    PrefsStore prefy = new PrefsStore(activity.getApplicationContext());
    // Overwrites the recordId given to the constructor with the stored session's id.
    recordId = prefy.getLongPref(PrefsStore.mapDetailId);
    savedName = prefy.getStringPref(PrefsStore.mapDetailName, "");
    kindCode = prefy.getIntPref(PrefsStore.mapDetailType);
    selectedIds = prefy.getStringPref(PrefsStore.mapDetailMulti, "");
    subtypeCode = prefy.getIntPref(PrefsStore.mapDetailMode);
  }

  /** Load a record and populate the form. */
  protected void loadRecord(long id, boolean edit) {
    try {
      this.recordId = id;
      this.editMode = edit;
      // When editing, reset the session state and store it
      if (edit) {
        resetForm();
        savePreferences();
      } else // Otherwise restore the unsaved session from the preferences.
        loadPreferences();

      // Must run before loadItems: it fills selectedIds from the stored links, which loadItems
      // uses to pre-check entries.
      loadCurrentRecord();
      loadItems();

      populateForm();
    } catch (Exception ex) {
      return;
    }
  }

  /** Wire up UI components and handlers. */
  protected void bindViews(View view) {
    try {
      titleView = view.findViewById(ViewIds.titleText);
      String formTitle = activity.getResources().getString(StringIds.formTitle) + "(" +
          activity.getResources().getString(StringIds.formTitleNote) + ")";
      titleView.setText(formTitle);

      // Name
      nameEdit = (EditText) view.findViewById(ViewIds.nameEdit);
      // Names are capped at 50 characters.
      nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
      // Keep the typed name in memory
      nameEdit.addTextChangedListener(new TextWatcher() {
        public void afterTextChanged(Editable s) {
          // Every keystroke updates savedName, which save and savePreferences read.
          savedName = getNameEdit(ProvinceEditorFragment.this).getText().toString();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          // not used
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // not used
        }
      });

      // Kind
      kindSpinner = (Spinner) view.findViewById(ViewIds.kindSpinner);
      kindLabel = (TextView) view.findViewById(ViewIds.kindLabel);

      // Subtype
      subtypeSpinner = (Spinner) view.findViewById(ViewIds.subtypeSpinner);
      subtypeLabel = (TextView) view.findViewById(ViewIds.subtypeLabel);

      // Label of the selected entries
      entriesLabel = (TextView) view.findViewById(ViewIds.entriesLabel);

      // Display the selected entries
      selectedNamesView = (TextView) view.findViewById(ViewIds.entriesText);
      selectedNamesView.setText("");

      chooseButton = (Button) view.findViewById(ViewIds.chooseButton);
      chooseButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Clicks are ignored until the fragment has an Activity.
          if (!(getActivity(ProvinceEditorFragment.this) == null)) {
            // Hide the soft keyboard when opening
            AppMethods.hideKeyboard(getActivity(ProvinceEditorFragment.this));
            showChoiceDialogFor(ProvinceEditorFragment.this);
          }
        }
      });

      // Save button
      saveButton = (Button) view.findViewById(ViewIds.saveButton);
      saveButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (!(getActivity(ProvinceEditorFragment.this) == null)) {
            AppMethods.hideKeyboard(getActivity(ProvinceEditorFragment.this));
            // The result is not used here; the outcome reaches the user through error dialogs or
            // the handler status.
            save(recordId);
          }
        }
      });
    } catch (Exception ex) {
      return;
    }
  }

  /** Send a status code to the handler. */
  public void sendStatus(int what) {
    try {
      if (handler != null) {
        // obtainMessage may reuse a pooled Message, so each field is set explicitly.
        Message msgObj = handler.obtainMessage();
        msgObj.what = what;
        msgObj.arg1 = 0;
        msgObj.arg2 = 0;
        msgObj.obj = null;
        handler.sendMessage(msgObj);
      }
    } catch (Exception ex) {
      return;
    }
  }

  /** Load the current record instance from the database. */
  protected void loadCurrentRecord() {
    try {
      // Cleared first, so a missing id or failed lookup leaves no record and the form treats it as
      // new.
      currentRecord = null;
      if (recordId > 0) {
        CountryRecord record = GameDbQueries.findPageById(app, recordId);
        currentRecord = record;
        if (record != null) {
          kindCode = currentRecord.getType();
          // The subtype is stored in the record's parentId and narrowed to int.
          subtypeCode = (int) currentRecord.getParentId();

          // Collect the ids of the linked entries
          if (currentRecord.getType() == 3 && selectedIds.equals("")) {
            List<PlayerRecord> childPairs =
                GameDbQueries.listGameChildren(app, recordId);
            for (int i = 0; i < childPairs.size(); i++) {
              PlayerRecord pairRecord = (PlayerRecord)
                  childPairs.get(i);
              selectedIds += pairRecord.getProvinceId() + ",";
            }
          }
        }
      }

    } catch (Exception ex) {
      return;
    }
  }

  public ProvinceEditorFragment() {
    super();
  }

  /**
   * The handler receives status 14 after saves; mode and recordId feed loadRecord in onCreateView.
   */
  public ProvinceEditorFragment(Handler handler, boolean mode, long
      recordId) {
    super();
    this.editMode = mode;
    this.recordId = recordId;
    this.handler = handler;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The view is inflated without attaching to the container, as the fragment manager adds it.
    View rootView = inflater.inflate(LayoutIds.editorFragment,
        container, false);
    // activity is set in onAttach, which must have run before this.
    app = (TMApplication) activity.getApplication();
    bindViews(rootView);
    // Load the record (either edit existing or create new)
    loadRecord(recordId, editMode);
    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Any non-Activity context throws, since the form needs an Activity for resources, dialogs and
    // preferences.
    if (context instanceof Activity) activity = (Activity) context;
    else throw new IllegalStateException("Fragment must be attached to an Activity");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Storing the session here lets a later non-edit load restore unsaved input.
    savePreferences();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /** Show the names of the checked entries. */
  private void updateSelectedNames() {
    String label = "";
    // Requires items to be built; checked names are joined with ", ", for example "Alpha, Beta".
    for (int i = 0; i < items.size(); i++) {
      ChallengeRecord item = (ChallengeRecord) items.get(i);
      if (item.isChecked()) {
        if (!label.equals("")) label += ", ";
        label += item.getName();
      }
    }
    selectedNamesView.setText(label);
  }

  /**
   * Show a standardized error dialog.
   *
   * @param type error type: 1, 2 or 3
   * @param msg text to include in the dialog
   * @param data extra text, shown for type 3
   */
  public void showError(int type, String msg, String data) {
    String errorMsg = "";
    // Type 1 is missing input, 2 a duplicate and 3 a data error with data appended; other types
    // leave the prefix empty, so the message begins with ". ".
    if (type == 1) {
      errorMsg = activity.getResources().getString(StringIds.errorMissingPrefix);
    }
    if (type == 2) {
      errorMsg = activity.getResources().getString(StringIds.errorDuplicatePrefix);
    }
    if (type == 3) {
      errorMsg = activity.getResources().getString(StringIds.errorDataPrefix);
      errorMsg += " " + data;
    }
    AppMethods.showMessageDialog(activity,
        activity.getResources().getString(StringIds.errorTitle),
        errorMsg + ". " + msg);
  }

  private boolean isAppMissing() {
    return app == null;
  }

  /**
   * The static accessors below give the nested listeners access to private state through an
   * explicit fragment argument.
   */
  static long getSelectionCount(ProvinceEditorFragment f) {
    return f.selectionCount;
  }

  static EditText getNameEdit(ProvinceEditorFragment f) {
    return f.nameEdit;
  }

  static Spinner getSubtypeSpinner(ProvinceEditorFragment f) {
    return f.subtypeSpinner;
  }

  static Spinner getKindSpinner(ProvinceEditorFragment f) {
    return f.kindSpinner;
  }

  static Activity getActivity(ProvinceEditorFragment f) {
    return f.activity;
  }

  static void setSelectionCount(ProvinceEditorFragment f, long v) {
    f.selectionCount = v;
  }

  static void setSubtypeCode(ProvinceEditorFragment f, int v) {
    f.subtypeCode = v;
  }

  static void setSavedName(ProvinceEditorFragment f, String v) {
    f.savedName = v;
  }

  static void setKindCode(ProvinceEditorFragment f, int v) {
    f.kindCode = v;
  }

  static void showChoiceDialogFor(ProvinceEditorFragment f) {
    f.showChoiceDialog();
  }

  static void updateSelectedLabel(ProvinceEditorFragment f) {
    f.updateSelectedNames();
  }

  static void applyKindVisibility(ProvinceEditorFragment f, int code) {
    f.updateVisibility(code);
  }
}
