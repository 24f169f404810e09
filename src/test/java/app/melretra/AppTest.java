/*
 * Drives the app under Robolectric from a freshly built MainActivity. Helpers switch tabs, open
 * the editor for a May 2021 day by picking it in the calendar and replaying the started intent,
 * save entries through the editor's menu, and confirm the latest dialog. Editor work finishes
 * later, so await polls a condition while advancing the main looper. Tests cover helper round
 * trips and PHQ-9 parsing, tab visibility, save, reload, search, dashboard and delete, discarding
 * edits, images, the questionnaire, theme, and backup and restore with passwords.
 */
package app.melretra;

import static app.melretra.MainActivity.mDiaryHelper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import app.melretra.diarydatabase.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.threeten.bp.LocalDate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Every job started from MainActivity, as the app is. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The running app; the statically imported mDiaryHelper is the same helper its fragments read.
     */
    private MainActivity main;

    /** The database is one per process, and each test has new app folders. */
    @Before
    public void start() throws Exception {
        // Reaches the private singleton by reflection, closes any database an earlier test left,
        // then sets it to null; a merely closed instance would be rebuilt at its old path.
        Field instance = DiaryDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((DiaryDatabase) instance.get(null)).close();
        instance.set(null, null);
        // setup runs create, start and resume, so the fragments exist before a test touches them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what the main thread has due, the editor's 200 ms image delay included. */
    private static void idle() {
        // Advancing the looper's clock runs posted work the test would otherwise never see.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds plus looper time, so
        // background work can finish and its posted UI steps run; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void tab(int id) {
        // setSelectedItemId fires the navigation listener as a tap would.
        main.bottomNavigationView.setSelectedItemId(id);
        idle();
    }

    /** Picks the day of May 2021 in the calendar, opens it and waits until the editor shows it. */
    private EditorActivity open(int day) throws Exception {
        tab(R.id.actionCalendar);
        CalendarFragment calendar = (CalendarFragment) main.calendarFragment;
        // CalendarView month 4 is May; the listener does not read its view argument, so null is
        // passed.
        calendar.onSelectedDayChange(null, 2021, 4, day);
        calendar.requireView().findViewById(R.id.openButton).performClick();
        // Robolectric only records the started intent, so the editor is built from it by hand.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(
                EditorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        EditorActivity editor = controller.get();
        // The editor works out later whether the day has an entry: a new day switches to edit
        // mode, an existing one sets diaryExists.
        await(() -> editor.editMode || editor.diaryExists);
        // Gives the window focus, which setup does not do.
        controller.windowFocusChanged(true);
        idle();
        return editor;
    }

    private EditorActivity save(int day, String text) throws Exception {
        EditorActivity editor = open(day);
        editor.cEdit.setText(text);
        // Mood 2 is what the reopen and dashboard checks later expect.
        editor.moodSpinner.setSelection(2);
        shadowOf(editor).clickMenuItem(R.id.editorDone);
        // Waits until the save has run and marked the entry as existing.
        await(() -> editor.diaryExists);
        return editor;
    }

    private String dashboard() {
        // The dashboard's root view is its summary TextView.
        return ((TextView) main.dashboardFragment.requireView()).getText().toString();
    }

    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void diaryHelperRoundTripAndPhq9Sum() {
        Diary diary = new Diary();
        diary.date = DiaryHelper.getDateLong(2021, 5, 1);
        // The first save inserts and sets diary.id, so the second updates that row instead of
        // adding one.
        mDiaryHelper.save(diary);
        diary.content = "by the lake";
        mDiaryHelper.save(diary);
        assertEquals("by the lake", mDiaryHelper.get(20210501).content);
        // Search matches substrings of the content.
        assertEquals(1, mDiaryHelper.search("lake").size());
        assertTrue(mDiaryHelper.search("sea").isEmpty());
        mDiaryHelper.delete(diary.id);
        assertNull(mDiaryHelper.get(20210501));

        // 0+1+2+3+0+1+2+3+2 = 14.
        assertEquals(14, DiaryHelper.getSumFromPhq9("0,1,2,3,0,1,2,3,2"));
        // Null, empty, eight answers, an answer of 4 and a non-digit each give -1.
        for (String invalid : new String[]{null, "", "0,1,2,3,0,1,2,3", "0,1,2,3,0,1,2,3,4", "0,1,2,3,0,1,2,3,x"})
            assertEquals(-1, DiaryHelper.getSumFromPhq9(invalid));
    }

    @Test
    public void tabsShowTheirFragments() {
        // Calendar is the fragment shown after launch.
        assertEquals("Calendar", main.activeFragTag);
        // Walks the menu items from last to first; after each switch only the fragment whose tag
        // equals the item's title may be visible.
        for (int i = 3; i >= 0; i--) {
            MenuItem item = main.bottomNavigationView.getMenu().getItem(i);
            tab(item.getItemId());
            for (Fragment fragment : main.getSupportFragmentManager().getFragments())
                assertEquals(item.getTitle().equals(fragment.getTag()), !fragment.isHidden());
        }
    }

    @Test
    public void calendarOpensDayAndBackCollapses() throws Exception {
        EditorActivity editor = open(9);
        assertEquals(20210509, DiaryHelper.getDateLong(editor.year, editor.month, editor.day));
        // Opening the editor leaves the day panel expanded; back then collapses it.
        assertTrue(((CalendarFragment) main.calendarFragment).expanded);
        main.onBackPressed();
        assertFalse(((CalendarFragment) main.calendarFragment).expanded);
    }

    @Test
    public void saveReopenSearchAndDelete() throws Exception {
        EditorActivity editor = open(1);
        // Whitespace-only text is refused with a toast and the editor stays in edit mode.
        editor.cEdit.setText("   ");
        shadowOf(editor).clickMenuItem(R.id.editorDone);
        assertEquals("Content cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.editMode);
        // A valid save returns the editor to view mode.
        assertFalse(save(1, "Sunny walk").editMode);

        EditorActivity reopened = open(1);
        // An existing entry opens in view mode, and its text arrives once the load has run.
        assertFalse(reopened.editMode);
        await(() -> reopened.cEdit.getText().toString().equals("Sunny walk"));
        assertEquals(2, reopened.moodSpinner.getSelectedItemPosition());

        tab(R.id.actionSearch);
        EditText search = main.searchFragment.requireView().findViewById(R.id.searchText);
        search.setText("walk");
        // The editor action runs the search; setting the text alone does not.
        search.onEditorAction(0);
        ListView results = main.searchFragment.requireView().findViewById(R.id.searchResults);
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        // The tapped row opens the editor on day 1, taken from 20210501.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("day", 0));
        tab(R.id.actionDashboard);
        // Mood 2 counts under Neutral, the third mood line.
        assertTrue(dashboard().startsWith("Entries: 1\nVery Happy: 0\nOk: 0\nNeutral: 1\n"));

        // Delete asks for confirmation; accepting it must finish the editor and remove the row.
        shadowOf(reopened).clickMenuItem(R.id.editorDelete);
        ok();
        assertTrue(reopened.isFinishing());
        assertNull(mDiaryHelper.get(20210501));
    }

    @Test
    public void discardedEditKeepsSavedEntry() throws Exception {
        EditorActivity editor = save(2, "Saved");
        shadowOf(editor).clickMenuItem(R.id.editorEdit);
        editor.cEdit.setText("Changed");
        // Home with unsaved edits asks whether to discard; accepting returns to view mode and
        // reloads the saved text, which the database still holds.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        ok();
        assertFalse(editor.editMode);
        await(() -> editor.cEdit.getText().toString().equals("Saved"));
        assertEquals("Saved", mDiaryHelper.get(20210502).content);
    }

    @Test
    public void imageAddedShownAndRemoved() throws Exception {
        EditorActivity editor = open(3);
        // Expanding the list also requests a picker with request code 100.
        editor.imageListButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        Uri uri = Uri.parse("content://media/photo/1");
        // Two bytes stand behind the URI so the editor has content to read; the stored path lands
        // in the folder named for the day, 20210503.
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2}));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(editor.imagePaths.get(0).contains("/20210503/"));

        RecyclerView list = editor.findViewById(R.id.imageList);
        // Lays the list out by hand so it creates a row to click.
        list.layout(0, 0, 999, 300);
        View item = list.getChildAt(0);
        item.findViewById(R.id.thumbnail).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.largeImageView.getVisibility());
        // Tapping the large image hides it again.
        editor.largeImageView.performClick();
        idle();
        assertEquals(View.GONE, editor.largeImageView.getVisibility());
        // Removing the only row empties the shared path list.
        item.findViewById(R.id.removeIcon).performClick();
        assertTrue(editor.imagePaths.isEmpty());
    }

    @Test
    public void phq9() throws Exception {
        EditorActivity editor = open(4);
        // A new day opens in edit mode, so the label click starts the questionnaire.
        editor.phq9Label.performClick();
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        Phq9Activity questionnaire = Robolectric.buildActivity(Phq9Activity.class, asked).setup().get();
        ViewGroup questions = questionnaire.findViewById(R.id.phq9Questions);
        View submit = questions.getChildAt(questions.getChildCount() - 1);
        // Submitting with nothing answered shows a toast and keeps the activity open.
        submit.performClick();
        assertFalse(questionnaire.isFinishing());
        // The counter advances only on radio groups, skipping labels and the button, so the nine
        // answers cycle 0,1,2,3,0,1,2,3,0, which sum to 12.
        for (int i = 0, answer = 0; i < questions.getChildCount(); i++)
            if (questions.getChildAt(i) instanceof RadioGroup)
                ((RadioGroup) questions.getChildAt(i)).check(((RadioGroup) questions.getChildAt(i)).getChildAt(answer++ % 4).getId());
        submit.performClick();
        // Hands the questionnaire's result back to the editor as the system would.
        shadowOf(editor).receiveResult(asked, shadowOf(questionnaire).getResultCode(), shadowOf(questionnaire).getResultIntent());
        assertEquals("PHQ-9: 12", editor.phq9Label.getText().toString());
        editor.cEdit.setText("Tired");
        shadowOf(editor).clickMenuItem(R.id.editorDone);
        await(() -> editor.diaryExists);
        assertEquals("0,1,2,3,0,1,2,3,0", mDiaryHelper.get(20210504).phq9);

        // A record of two answers is refused with a toast.
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("phq9Sum", "1,2"));
        assertEquals("Error parsing result", ShadowToast.getTextOfLatestToast());
        shadowOf(editor).clickMenuItem(R.id.editorEdit);
        // Re-entering edit mode first, the long click then clears the stored record.
        editor.phq9Label.performLongClick();
        assertEquals("", editor.savedPhq9);
    }

    @Test
    public void themeSwitchesNightMode() {
        tab(R.id.actionSettings);
        ListPreference theme = ((PreferenceFragment) main.settingsFragment).findPreference("Theme");
        // callChangeListener runs the listener directly; true means the change is accepted.
        assertTrue(theme.callChangeListener("Dark"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    private void runDialog(String key, String password) {
        ((PreferenceFragment) main.settingsFragment).findPreference(key).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        ok();
    }

    @Test
    public void backupAndRestore() throws Exception {
        tab(R.id.actionSettings);
        Diary kept = new Diary();
        kept.date = 20210507;
        mDiaryHelper.save(kept);
        File dir = new File(main.getExternalFilesDir(null), "backup");
        dir.mkdirs();
        // Five old files with rising modification times fill the folder; after the backup only
        // five files may remain, so the oldest, old0, must go.
        for (int i = 0; i < 5; i++)
            assertTrue(new File(dir, "old" + i).createNewFile() && new File(dir, "old" + i).setLastModified(i * 1000L));
        runDialog("dbbackup", "secret");
        // The backup file is named after today's ISO date.
        assertTrue(new File(dir, "MelreTraDB_" + LocalDate.now() + ".sqlite3").exists());
        assertEquals(5, dir.list().length);
        assertFalse(new File(dir, "old0").exists());

        // Deleting the row after the backup lets a restore prove itself by bringing the entry
        // back.
        mDiaryHelper.delete(kept.id);
        runDialog("dbrestore", "wrong");
        // A wrong password fails the restore with a toast and leaves the data as it was.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restore failed"));
        assertNull(mDiaryHelper.get(20210507));
        runDialog("dbrestore", "secret");
        assertNotNull(mDiaryHelper.get(20210507));

        // An empty password also round-trips; the dashboard, read after the restore, must count
        // the one restored entry.
        runDialog("dbbackup", "");
        mDiaryHelper.delete(kept.id);
        runDialog("dbrestore", "");
        tab(R.id.actionDashboard);
        assertTrue(dashboard().startsWith("Entries: 1"));
    }
}
