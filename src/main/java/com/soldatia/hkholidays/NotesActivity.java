/*
 * Lists the user's saved date notes, lets the user jump to a date or multi-select notes for
 * deletion, and reports the outcome to the calling activity. onCreate calls data_load, which reads
 * the encrypted note store through Preferences, decrypts each entry, flags holidays through
 * HolidayManager and fills note_list. note_list and multiselect_list are shared with
 * MultiSelectAdapter. A long press opens an action mode whose callback drives multi_select and
 * deletion. Every exit goes through finish with a result: a tapped note returns its date under
 * "goto", while back or up returns the deleted dates under "refresh".
 */
package com.soldatia.hkholidays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldatia.hkholidays.util.RecyclerItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class NotesActivity extends AppCompatActivity {

    public ActionBar ab;

    /**
     * Today as a yyyyMMdd integer, e.g. 20240315, so note keys can be compared with it as numbers;
     * set by data_load and reused by updateItemPos.
     */
    public int todayDate;
    /**
     * Index in note_list of the latest note dated before today; onCreate scrolls here and the
     * today button uses it. It stays 0 when data_load finds no earlier note, and updateItemPos
     * sets it to -1 in that case.
     */
    public int itemPos;
    /**
     * yyyyMMdd of the latest note before today found by data_load; 0 means none was found, and 0
     * never equals a parsed key.
     */
    public int itemPosDate = 0;

    public RecyclerView recyclerView;
    public MultiSelectAdapter multiSelectAdapter;
    public RecyclerView.LayoutManager mLayoutManager;
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * True while the delete action mode is open; it decides whether a tap toggles selection or
     * returns the tapped date.
     */
    public boolean isMultiSelect = false;
    public ActionMode mActionMode;
    /**
     * Set to 1 after any deletion so backToHome reports RESULT_OK instead of RESULT_CANCELED.
     */
    public int deleteItem = 0;
    /**
     * Dates of deleted notes, sent back under "refresh"; created in onCreate, so it is non-null
     * when backToHome runs.
     */
    private List<String> deleteArray;

    public ArrayList<ListModel> note_list = new ArrayList<>();
    /**
     * Replaced by a new ArrayList when selection starts and ends, which is why refreshAdapter
     * hands the current reference to the adapter again.
     */
    public ArrayList<ListModel> multiselect_list = new ArrayList<>();

    public Menu context_menu;

    private Boolean highContrastText = false;
    /**
     * Read once when the activity is constructed; a value of 1 makes Saturdays that are not work
     * days count as holidays in data_load. parseInt throws if the config string is not numeric.
     */
    private int holidayMode = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().holiday_mode);

    /**
     * The "refresh" extra is always attached, even when empty; only the result code says whether
     * anything was deleted. overridePendingTransition(0, 0) after finish suppresses the exit
     * animation.
     */
    private void backToHome() {
        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra("refresh", (ArrayList<String>) deleteArray);
        if (deleteItem == 1) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private void decoActionBar() {
        // Assumes the theme supplies an action bar; getSupportActionBar returns null otherwise and
        // the calls below would throw.
        ab = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(0xffa32529);
        ab.setBackgroundDrawable(colorDrawable);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any stored LANG other than "en" selects Chinese for Hong Kong, and setLocale writes the
     * chosen language back so later reads agree.
     */
    private void initLocale() {
        if (Preferences.getConfigString(getApplicationContext(), "LANG").equals("en")) {
            setLocale("en", "US");
        } else {
            setLocale("zh", "HK");
        }
    }

    /**
     * Shows a full-screen transparent confirmation. The given listener runs only after the remove
     * button is pressed and the dialog is dismissed. Cancel, a tap outside the panel, or back just
     * dismiss it.
     */
    private void showConfirmDialog(View.OnClickListener onClickListener) {
        Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog);
        View dlgView;
        dlgView = LayoutInflater.from(this).inflate(R.layout.dlg_confirm, null);
        ((TextView) dlgView.findViewById(R.id.dlg_header_text)).setText(R.string.delete_selected_note);
        dlgView.setOnClickListener(new View.OnClickListener() { // Click empty area to dismiss
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        dlgView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "notes_delete_confirm");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                confirmDialog.dismiss();
                // The view passed on is the remove button, not the dialog.
                onClickListener.onClick(v);
            }
        });
        dlgView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setContentView(dlgView);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Gives a 10 ms haptic tick for the long press. API 26 and up use VibrationEffect; older
     * versions use the millisecond overload.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(10);
        }
    }

    /**
     * Appends to note_list without clearing it, so it is meant to run once, from onCreate.
     * HolidayManager must already be initialised because each key is checked against it.
     */
    public void data_load() {
        TreeMap<String, String> sortedNotes;
        List<String[]> note_entries = new ArrayList<>();
        int tmpDate;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        todayDate = Integer.parseInt(simpleDateFormat.format(c.getTime()));

        // A TreeMap orders keys as strings; with eight-digit yyyyMMdd keys that is chronological.
        // The first loop relies on this order.
        sortedNotes = Preferences.getAllNotesArray(getApplicationContext());

        for (Map.Entry<String, String> entry : sortedNotes.entrySet()) {
            String key = entry.getKey();
            String value = "";
            boolean isHoliday = false;

            // On a decrypt failure the error is logged and the note is still listed, with empty
            // text.
            try {
                value = EncryptionUtil.decrypt(entry.getValue());
            } catch (Exception e) {
                Log.e("PFDEBUG", "data_load error " + e.getMessage());
            }

            // A date is a holiday if it is a public holiday or a Sunday. A Saturday counts only
            // when holidayMode is 1 and HolidayManager does not mark that date as a work day.
            if (HolidayManager.getInstance().isPublicHoliday(key) || HolidayManager.getInstance().isSunday(key) ||
                    (holidayMode == 1 && HolidayManager.getInstance().isSaturday(key) && !HolidayManager.getInstance().isWorkDay(key))) {
                isHoliday = true;
            }

            // Keys must be all digits; a non-numeric key throws NumberFormatException here.
            tmpDate = Integer.parseInt(key);

            // Because keys ascend, each earlier date overwrites the last, ending at the latest
            // date strictly before today. A note dated today is not counted.
            if (tmpDate < todayDate) {
                itemPosDate = Integer.parseInt(key);
            }

            note_entries.add(new String[]{key, value, String.valueOf(isHoliday)});
        }

        for (int l = 0; l < note_entries.size(); l++) {
            String dayStr = null;

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date date = null;
            try {
                // Only the first eight characters are parsed as the date.
                date = formatter.parse(note_entries.get(l)[0].substring(0, 8));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(date);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    dayStr = String.valueOf(getText(R.string.Sun));
                    break;
                case 2:
                    dayStr = String.valueOf(getText(R.string.Mon));
                    break;
                case 3:
                    dayStr = String.valueOf(getText(R.string.Tue));
                    break;
                case 4:
                    dayStr = String.valueOf(getText(R.string.Wed));
                    break;
                case 5:
                    dayStr = String.valueOf(getText(R.string.Thu));
                    break;
                case 6:
                    dayStr = String.valueOf(getText(R.string.Fri));
                    break;
                case 7:
                    dayStr = String.valueOf(getText(R.string.Sat));
                    break;

            }

            if (dayStr != null) {
                // Chinese labels are only wrapped in parentheses; other labels are uppercased
                // inside parentheses.
                if ("zh".equals(Preferences.getConfigString(getApplicationContext(), "LANG"))) {
                    dayStr = "(" + dayStr + ")";
                } else {
                    dayStr = "(" + dayStr.toUpperCase() + ")";
                }
            }

            String dateStr = note_entries.get(l)[0].substring(6, 8);
            // The month label is looked up by a resource name built from the month digits, e.g.
            // key 20240315 gives "m03"; that string resource must exist.
            String monthStr = getString(getResources().getIdentifier("m" + note_entries.get(l)[0].substring(4, 6), "string", getPackageName()));

            // The year is added under the month when the yyyyMMdd difference is large. With today
            // 20240315, note 20240101 gives 214 (no year), 20230315 gives 10000 > 650 (year
            // shown), and 20250101 gives -9786 < -9450 (year shown). With today 20241215, note
            // 20240501 gives 714, so the year is shown even within the same year.
            if (todayDate - Integer.parseInt(note_entries.get(l)[0]) > 650 || todayDate - Integer.parseInt(note_entries.get(l)[0]) < -9450) {
                monthStr += "\n" + note_entries.get(l)[0].substring(0, 4);
            }

            ListModel data = new ListModel(note_entries.get(l)[0], dateStr, monthStr, dayStr, note_entries.get(l)[1], Boolean.valueOf(note_entries.get(l)[2]));
            note_list.add(data);

            // Finds the row of itemPosDate. When itemPosDate is 0, no row matches and itemPos
            // keeps its default.
            if (itemPosDate == (Integer.parseInt(note_entries.get(l)[0])))
                itemPos = l;
        }
    }

    /**
     * Does nothing unless the action mode is open. It toggles the tapped note in multiselect_list
     * and shows the count in the title. When the last note is deselected it finishes the mode, and
     * onDestroyActionMode then resets the selection state.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(note_list.get(position)))
                multiselect_list.remove(note_list.get(position));
            else
                multiselect_list.add(note_list.get(position));

            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size() + " " + getString(R.string.notesSelected));
            else
                mActionMode.finish();

            refreshAdapter();

        }
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("refresh", (ArrayList<String>) deleteArray);
        outState.putInt("deleteItem", deleteItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);

        initLocale();

        highContrastText = Accessibility.highContrastText(getApplicationContext());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Notes", null /* class override */);

        deleteArray = new ArrayList<>();
        // Deletions made before the activity was recreated are still reported on the way back.
        if (savedInstanceState != null) {
            deleteArray = savedInstanceState.getStringArrayList("refresh");
            deleteItem = savedInstanceState.getInt("deleteItem");
        }

        decoActionBar();

        ab = getSupportActionBar();
        ab.setTitle(R.string.notes);

        HolidayManager.getInstance().init(this);

        recyclerView = findViewById(R.id.recycler_view);
        data_load();


        multiSelectAdapter = new MultiSelectAdapter(this, note_list, multiselect_list);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(multiSelectAdapter);

        // Opens the list at the latest past note, so upcoming notes follow it.
        recyclerView.scrollToPosition(itemPos + 0);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect)
                    multi_select(position);
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "notes_date_click");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    Intent returnIntent = new Intent();
                    // A normal tap returns the tapped note's yyyyMMdd date to the caller and
                    // closes the screen.
                    returnIntent.putExtra("goto", note_list.get(position).getFullDate());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "notes_select_start");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                vibrate();

                // The first long press starts a fresh selection and opens the action mode. Later
                // long presses while the mode is open only toggle the pressed row through
                // multi_select.
                if (!isMultiSelect) {
                    multiselect_list = new ArrayList<>();
                    isMultiSelect = true;

                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }

                multi_select(position);
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like back, so both return the deletion result.
            case android.R.id.home:
                backToHome();
                return true;
            default:
                break;
        }

        if (item.getTitleCondensed() != null) {
            // The today button is recognised by its condensed title "opt_today" rather than by an
            // id.
            if (item.getTitleCondensed().equals("opt_today")) {
                // Clamped to at least 1; e.g. itemPos -1 after all past notes are deleted becomes
                // 1.
                final int scrollPosition = itemPos >= 1 ? (itemPos) : 1;
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "notes_todaybtn");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Brings the row into view, then scrolls further by one full view height; the pair
                // of steps is done twice.
                recyclerView.scrollToPosition(scrollPosition - 0);
                int offset = recyclerView.getMeasuredHeight();

                recyclerView.scrollBy(0, offset);

                recyclerView.scrollToPosition(scrollPosition - 0);
                recyclerView.scrollBy(0, offset);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            // Tints the status bar with the action-mode colour while selection is active;
            // onDestroyActionMode restores the primary colour.
            context_menu = menu;

            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_actionmode));

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false means the menu needs no update after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete is the only handled action. Removal happens in the confirm listener, so the
            // mode stays open until the user confirms or leaves.
            if (item.getItemId() == R.id.action_delete) {
                showConfirmDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (multiselect_list.size() > 0) {
                            for (int i = 0; i < multiselect_list.size(); i++) {
                                // List removal matches by equals, so the same ListModel objects
                                // taken from note_list are needed here.
                                note_list.remove(multiselect_list.get(i));

                                // Removes the entry directly from CUSTOM_EVENT_PREF, the same file
                                // Preferences uses for notes, keyed by the yyyyMMdd date.
                                SharedPreferences sharedPref = getSharedPreferences("CUSTOM_EVENT_PREF", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.remove(multiselect_list.get(i).getFullDate());
                                editor.apply();

                                // Inserts at index i, so on a later deletion the new dates go in
                                // front of earlier ones.
                                deleteArray.add(i, multiselect_list.get(i).getFullDate());
                            }
                            deleteItem = 1;

                            // Positions are recomputed after removal so the today button and the
                            // adapter match the shorter list.
                            updateItemPos();
                            multiSelectAdapter.updateItemPos();
                            multiSelectAdapter.notifyDataSetChanged();

                            Toast.makeText(getApplicationContext(), R.string.notes_deleted, Toast.LENGTH_SHORT).show();

                            // Finishing the mode triggers onDestroyActionMode, which clears the
                            // selection and refreshes the list.
                            if (mActionMode != null)
                                mActionMode.finish();
                        }
                    }
                });


            }

            // Returns false for every item, including delete.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "notes_select_end");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // Resetting these lets the next long press start a new selection.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<>();

            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_primary));

            refreshAdapter();
        }
    };


    /**
     * Reassigns both lists because multiselect_list is swapped for new objects. Without this the
     * adapter would keep drawing an old selection.
     */
    public void refreshAdapter() {
        multiSelectAdapter.selected_noteList = multiselect_list;
        multiSelectAdapter.noteList = note_list;
        multiSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Saves lang as LANG and applies lang with region country to the process default locale and to
     * this activity's resources.
     */
    public void setLocale(String lang, String country) {
        Preferences.setConfigString(getApplicationContext(), "LANG", lang);

        Locale myLocale = new Locale(lang, country);
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            createConfigurationContext(config);
        }
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Repeats data_load's scan over the current note_list, leaving the index of the last note
     * before today, or -1 if there is none.
     */
    public void updateItemPos(){
        itemPos = -1;
        for (int l = 0; l < note_list.size(); l++) {
            if (Integer.parseInt(note_list.get(l).getFullDate()) < todayDate) {
                itemPos = l;
            }
        }
    }
}
