package app.melretra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import app.melretra.diarydatabase.Diary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Every job started from MainActivity, as the app is. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        new DiaryTest().newDatabase();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void tab(int id) {
        main.bottomNavigationView.setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the day in the calendar, opens it and waits until the editor shows it. */
    private EditorActivity open(int day) throws InterruptedException {
        tab(R.id.actionCalendar);
        CalendarFragment calendar = (CalendarFragment) main.calendarFragment;
        calendar.onSelectedDayChange(null, 2021, 4, day);
        calendar.requireView().findViewById(R.id.openButton).performClick();
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(
                EditorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        EditorActivity editor = controller.get();
        await(() -> editor.editMode || editor.diaryExists);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private EditorActivity save(int day, String text) throws InterruptedException {
        EditorActivity editor = open(day);
        editor.cEdit.setText(text);
        editor.moodSpinner.setSelection(2);
        shadowOf(editor).clickMenuItem(R.id.editorDone);
        await(() -> editor.diaryExists);
        return editor;
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowTheirFragments() {
        assertEquals("Calendar", main.activeFragTag);
        int[] ids = {R.id.actionDashboard, R.id.actionSearch, R.id.actionSettings, R.id.actionCalendar};
        String[] tags = {"Dashboard", "Search", "Settings", "Calendar"};
        for (int i = 0; i < ids.length; i++) {
            tab(ids[i]);
            assertEquals(tags[i], main.activeFragTag);
            assertFalse(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isHidden());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[(i + 1) % 4]).isHidden());
        }
    }

    @Test
    public void calendarOpensDayAndBackCollapses() throws Exception {
        EditorActivity editor = open(9);
        assertEquals(2021, editor.year);
        assertEquals(5, editor.month);
        assertEquals(9, editor.day);
        assertTrue(editor.editMode);
        CalendarFragment calendar = (CalendarFragment) main.calendarFragment;
        assertTrue(calendar.expanded);
        main.onBackPressed();
        assertFalse(calendar.expanded);
        assertFalse(main.isFinishing());
    }

    @Test
    public void saveReopenSearchAndDelete() throws Exception {
        EditorActivity editor = open(1);
        editor.cEdit.setText("   ");
        shadowOf(editor).clickMenuItem(R.id.editorDone);
        assertEquals("Content cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.editMode);

        editor = save(1, "Sunny walk");
        assertFalse(editor.editMode);
        editor.finish();
        EditorActivity reopened = open(1);
        assertFalse(reopened.editMode);
        await(() -> reopened.cEdit.getText().toString().equals("Sunny walk"));
        assertEquals(2, reopened.moodSpinner.getSelectedItemPosition());

        tab(R.id.actionSearch);
        EditText search = main.searchFragment.requireView().findViewById(R.id.searchText);
        search.setText("walk");
        search.onEditorAction(0);
        ListView results = main.searchFragment.requireView().findViewById(R.id.searchResults);
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("day", 0));

        shadowOf(reopened).clickMenuItem(R.id.editorDelete);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(reopened.isFinishing());
        assertNull(MainActivity.mDiaryHelper.get(20210501));
    }

    @Test
    public void discardedEditKeepsSavedEntry() throws Exception {
        EditorActivity editor = save(2, "Saved text");
        shadowOf(editor).clickMenuItem(R.id.editorEdit);
        editor.cEdit.setText("Changed text");
        shadowOf(editor).clickMenuItem(android.R.id.home);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(editor.editMode);
        await(() -> editor.cEdit.getText().toString().equals("Saved text"));
        assertEquals("Saved text", MainActivity.mDiaryHelper.get(20210502).content);
    }

    @Test
    public void imageAddedShownAndRemoved() throws Exception {
        EditorActivity editor = open(3);
        editor.imageListButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        Uri uri = Uri.parse("content://media/photo/1");
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, editor.imagePaths.size());
        assertTrue(new File(editor.imagePaths.get(0)).getParent().endsWith("20210503"));

        RecyclerView list = editor.findViewById(R.id.imageList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        View item = list.getChildAt(0);
        item.findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, editor.largeImageView.getVisibility());
        editor.largeImageView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, editor.largeImageView.getVisibility());
        item.findViewById(R.id.removeIcon).performClick();
        assertTrue(editor.imagePaths.isEmpty());
    }

    @Test
    public void phq9() throws Exception {
        EditorActivity editor = open(4);
        editor.phq9Label.performClick();
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        Phq9Activity questionnaire = Robolectric.buildActivity(Phq9Activity.class, asked).setup().get();
        ViewGroup questions = questionnaire.findViewById(R.id.phq9Questions);
        for (int i = 0, answer = 0; i < questions.getChildCount(); i++)
            if (questions.getChildAt(i) instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) questions.getChildAt(i);
                group.check(group.getChildAt(answer++ % 4).getId());
            }
        questions.getChildAt(questions.getChildCount() - 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(questionnaire).getResultIntent());
        assertEquals("PHQ-9: 12", editor.phq9Label.getText().toString());
        editor.cEdit.setText("Tired");
        shadowOf(editor).clickMenuItem(R.id.editorDone);
        await(() -> editor.diaryExists);
        assertEquals(12, app.melretra.diarydatabase.DiaryHelper.getSumFromPhq9(MainActivity.mDiaryHelper.get(20210504).phq9));

        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("phq9Sum", "1,2"));
        assertEquals("Error parsing result", ShadowToast.getTextOfLatestToast());
        shadowOf(editor).clickMenuItem(R.id.editorEdit);
        editor.phq9Label.performLongClick();
        assertEquals(main.getString(R.string.phq_9_na), editor.phq9Label.getText().toString());

        Phq9Activity incomplete = Robolectric.buildActivity(Phq9Activity.class).setup().get();
        ViewGroup unanswered = incomplete.findViewById(R.id.phq9Questions);
        unanswered.getChildAt(unanswered.getChildCount() - 1).performClick();
        assertFalse(incomplete.isFinishing());
        assertEquals("Please answer question 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardCountsEntriesAndMoods() throws Exception {
        save(5, "One");
        save(6, "Two");
        tab(R.id.actionDashboard);
        String text = ((TextView) main.dashboardFragment.requireView()).getText().toString();
        assertTrue(text, text.contains("Entries: 2\nVery Happy: 0\nOk: 0\nNeutral: 2\n"));
    }

    @Test
    public void themeSwitchesNightMode() {
        tab(R.id.actionSettings);
        ListPreference theme = ((PreferenceFragment) main.settingsFragment).findPreference("Theme");
        assertTrue(theme.callChangeListener("Dark"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(theme.callChangeListener("Light"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    private void runDialog(String key, String password) {
        ((PreferenceFragment) main.settingsFragment).findPreference(key).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void backupAndRestore() throws Exception {
        tab(R.id.actionSettings);
        Diary kept = new Diary();
        kept.date = 20210507;
        kept.content = "Kept";
        MainActivity.mDiaryHelper.save(kept);
        File dir = new File(main.getExternalFilesDir(null), "backup");
        dir.mkdirs();
        for (int i = 0; i < 5; i++)
            assertTrue(new File(dir, "old" + i).createNewFile() && new File(dir, "old" + i).setLastModified(i * 1000L));
        runDialog("dbbackup", "secret");
        File backup = new File(dir, "MelreTraDB_" + LocalDate.now() + ".sqlite3");
        assertTrue(backup.exists());
        assertEquals(5, dir.list().length);
        assertFalse(new File(dir, "old0").exists());

        MainActivity.mDiaryHelper.delete(kept.id);
        runDialog("dbrestore", "wrong");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restore failed"));
        assertNull(MainActivity.mDiaryHelper.get(20210507));
        runDialog("dbrestore", "secret");
        assertEquals("Kept", MainActivity.mDiaryHelper.get(20210507).content);

        MainActivity.mDiaryHelper.delete(kept.id);
        runDialog("dbbackup", "");
        runDialog("dbrestore", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restored"));
        tab(R.id.actionDashboard);
        assertTrue(((TextView) main.dashboardFragment.requireView()).getText().toString().contains("Entries: 0"));
    }
}
