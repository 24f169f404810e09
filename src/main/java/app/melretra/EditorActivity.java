/*
 * Shows and edits one diary entry for the day given by the launching intent's year, month and day
 * extras, switching between a read-only view mode and an edit mode through setEditMode. Loading,
 * first-time setup, saving and auto-saving run as tasks on new threads that receive this activity,
 * and the public fields are the state those tasks and the separate listener classes share. Images
 * picked for the entry are copied into a per-day folder and tracked in imagePaths, the same list
 * the ImageAdapter draws. Across recreation the state goes from onSaveInstanceState into onCreate,
 * and onWindowFocusChanged applies it to the views on the first focus.
 */
package app.melretra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.melretra.diarydatabase.DiaryHelper;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class EditorActivity extends AppCompatActivity {

    // Constants
    public static final int MOOD_LEVELS = 5;
    /**
     * Parallel to MOOD_TEXT: index i of each array describes the same mood, ordered from happiest
     * at 0 to saddest at 4, and a spinner position equals that index.
     */
    public static final int[] MOOD_ICON = new int[]{
            R.drawable.sentiment_very_satisfied,
            R.drawable.sentiment_satisfied,
            R.drawable.sentiment_neutral,
            R.drawable.sentiment_dissatisfied,
            R.drawable.sentiment_very_dissatisfied
    };
    public static final String[] MOOD_TEXT = new String[]{
            "Very Happy",
            "Ok",
            "Neutral",
            "Just so so",
            "Sad"
    };

    // attributes
    public int year, month, day;
    /**
     * Mood index as last saved or loaded; confirmQuit compares it with the spinner position
     * because spinner changes do not set hasUnsavedChanges themselves.
     */
    public int savedMoodIndex;
    /**
     * hasUnsavedChanges is set by any text change or added image and cleared when editing starts;
     * diaryExists decides whether leaving edit mode without changes returns to view mode or closes
     * the activity.
     */
    public boolean hasUnsavedChanges, diaryExists = false;
    public final List<MoodItem> moodItems = new LinkedList<>();
    /**
     * Only read on the first focus in edit mode, where it is split back into imagePaths.
     */
    public String savedImages; // saved image paths, joined by File.pathSeparator
    /**
     * PHQ-9 answers as the string DiaryHelper.getSumFromPhq9 parses; empty when none was recorded
     * or the stored one could not be summed.
     */
    public String savedPhq9;

    // UI elements
    public EditText cEdit;
    public Spinner moodSpinner;
    public Toolbar toolbar;
    public MenuItem editMenuItem, deleteMenuItem, doneMenuItem;
    public TextView phq9Label;
    public MaterialCardView imageListButton;
    public ImageView largeImageView;

    // RecyclerView
    public ImageAdapter imageAdapter;
    public String imageDirPath; // <images dir>/yyyymmdd, each diary has its own image dir
    public int currentId; // Current diary entry Id
    /**
     * Built at construction from the static path MainActivity sets in its onCreate, so that
     * activity must have run in this process first.
     */
    public final DiaryHelper diaryHelper = new DiaryHelper(this, MainActivity.databasePath);
    /**
     * Shared by reference with imageAdapter; every change must be followed by notifyDataSetChanged
     * so the list on screen matches.
     */
    public final LinkedList<String> imagePaths = new LinkedList<>();
    public boolean imageListExpanded = false;

    // Activity lifecycle
    public boolean editMode, firstFocus = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // MARK: read data
        Intent intent = getIntent();
        // Missing extras fall back to fixed defaults; the date drives both the entry shown and its
        // image folder.
        year = intent.getIntExtra("year", 2021);
        month = intent.getIntExtra("month", 5);
        day = intent.getIntExtra("day", 1);
        // %02d pads month and day to two digits while a four-digit year is written as is, so month
        // 5 and day 1 end the folder name with 0501 and each day gets its own folder.
        imageDirPath = this.getExternalFilesDir("images").toString() + "/" + String.format(Locale.ENGLISH, "%02d%02d%02d", year, month, day);

        // MARK: setup toolbar
        toolbar = findViewById(R.id.editorToolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The title stays blank in view mode; setEditMode sets or clears it later.
        actionBar.setTitle("");

        // MARK: setup moodSpinner
        for (int i = 0; i < MOOD_LEVELS; i++)
            moodItems.add(new MoodItem(MOOD_TEXT[i], MOOD_ICON[i]));
        moodSpinner = findViewById(R.id.moodSpinner);
        // Spinner positions map one to one onto moodItems, and so onto the mood index.
        moodSpinner.setAdapter(new MoodSpinnerAdapter(moodItems, this));

        // MARK: setup text editor & date
        long date = DiaryHelper.getDateLong(year, month, day);
        ((TextView)findViewById(R.id.dateLabel)).setText(DiaryHelper.getDateString(date));
        cEdit = findViewById(R.id.contentEdittext);
        // Fires on every change to the text, whether typed or set by code, and marks the entry as
        // changed.
        cEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            @Override
            public void afterTextChanged(Editable s) {
                hasUnsavedChanges = true;
            }
        });
        // setup phq9
        phq9Label = findViewById(R.id.phq9Sum);
        phq9Label.setOnClickListener(new PhqClickListener(this));
        phq9Label.setOnLongClickListener(new PhqLongClickListener(this));

        // MARK: restore saved state
        if (savedInstanceState != null) {
            diaryExists = savedInstanceState.getBoolean("exists", false);
            currentId = savedInstanceState.getInt("currentId");
            editMode = savedInstanceState.getBoolean("editMode");
            savedImages = savedInstanceState.getString("images", "");
            savedMoodIndex = savedInstanceState.getInt("savedSelectedMood", 0);
            savedPhq9 = savedInstanceState.getString("savedPHQ9", "");
        }
        else { // retrieve diary
            // On a fresh start a background task takes over fetching the entry; the saved-value
            // fields start empty with mood 0 until it runs.
            new Thread(new InitDiaryTask(this)).start();
            savedImages = savedPhq9 = "";
            savedMoodIndex = 0;
        }

        // Cleared after the text watcher is attached so that setup starts with no unsaved change.
        hasUnsavedChanges = false;

        // MARK: setup image list
        imageAdapter = new ImageAdapter(this, imagePaths);
        RecyclerView images = findViewById(R.id.imageList);
        images.setAdapter(imageAdapter);
        // Horizontal list of the entry's images, backed by imagePaths.
        images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // MARK: setup other components
        imageListButton = findViewById(R.id.imageListButton);
        imageListButton.setOnClickListener(new ImageListButtonListener(this));
        largeImageView = findViewById(R.id.largeImage);
        largeImageView.setOnClickListener(new LargeImageClickListener(this));

        // Back first closes an enlarged image; only when none is shown does it go through
        // confirmQuit, the same path as the toolbar home button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (largeImageView.getVisibility() == View.VISIBLE) {
                    setLargeImageVisible(false);
                }
                else {
                    confirmQuit();
                }
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.editor_toolbar_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu items are captured here because setEditMode changes their visibility; it must not
        // run before this assignment or it dereferences null fields.
        deleteMenuItem = menu.findItem(R.id.editorDelete);
        doneMenuItem = menu.findItem(R.id.editorDone);
        editMenuItem = menu.findItem(R.id.editorEdit);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.editorDone) {
            // validate input
            boolean validate = true;

            // Only non-blank content is saved; whitespace-only text shows a toast and keeps edit
            // mode.
            String cText = cEdit.getText().toString();
            if (cText.trim().length() == 0) {
                Toast.makeText(this, "Content cannot be empty!", Toast.LENGTH_SHORT).show();
                validate = false;
            }
            if (validate) {
                // Saving runs on its own thread and view mode is set at once without waiting for
                // it to finish.
                new Thread(new SaveDiaryTask(this)).start();
                setEditMode(false);
            }
            return true;
        }

        else if (id == android.R.id.home) {
            confirmQuit();
            return true;
        }

        else if (id == R.id.editorDelete) {
            // ask before removing current entry
            new AlertDialog.Builder(this)
                .setTitle("Delete diary")
                .setMessage("Are you sure to delete this diary? This cannot be undone.")
                .setPositiveButton(android.R.string.ok, new DeleteDiaryListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
            return true;
        }

        else if (id == R.id.editorEdit) {
            // Changes are counted from this point, so confirmQuit only warns about edits made in
            // this editing session.
            hasUnsavedChanges = false;
            setEditMode(true);
            return true;
        }
        return false;
    }

    /*MARK: set up state record*/

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("exists", diaryExists);
        outState.putInt("currentId", currentId);
        outState.putBoolean("editMode", editMode);
        // store imagePaths, but as string
        outState.putString("images", String.join(File.pathSeparator, imagePaths));
        outState.putInt("savedSelectedMood", savedMoodIndex);
        outState.putString("savedPHQ9", savedPhq9);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editMode == true) // only automatically save view mode
            return;
        // Runs on a new thread each time the activity pauses in view mode.
        new Thread(new AutoSaveTask(this)).start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus limits this to the first time the window gains focus, so focus returning
        // after a dialog or another app does not reload the entry.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            // only do in the first time gained focus
            if (!editMode) {
                // View mode reloads the entry from the database on a background task.
                restoreDiary2View();
            }
            else {
                // In edit mode the values come from the restored bundle; a score of -1 means the
                // PHQ-9 string could not be summed, and it is then cleared.
                int score = DiaryHelper.getSumFromPhq9(savedPhq9);
                if (score != -1) {
                    phq9Label.setText("PHQ-9: " + score);
                }
                else {
                    phq9Label.setText(R.string.phq_9_na);
                    savedPhq9 = "";
                }
                // add saved images to image paths
                imagePaths.clear();
                // The length check matters: splitting an empty string yields one empty element,
                // which would add a blank image path.
                if (savedImages.length() > 0)
                    for (String str: savedImages.split(File.pathSeparator)) {
                        imagePaths.addLast(str);
                    }
                imageAdapter.notifyDataSetChanged();

            }
            // Applies the current mode to the input fields, toolbar and menu items.
            setEditMode(editMode);
        }
    }

    /*MARK: other listeners*/

    public final void confirmQuit() {
        if (editMode) {
            // Spinner changes set no flag, so a mood differing from the saved index counts as
            // unsaved here.
            if (savedMoodIndex != moodSpinner.getSelectedItemPosition())
                hasUnsavedChanges = true;
            if (hasUnsavedChanges) { // edit mode & unsaved changes
                new AlertDialog.Builder(this)
                        .setTitle("Quit editing")
                        .setMessage("Are you sure to quit editing? Your changes are not saved yet.")
                        .setPositiveButton(android.R.string.ok, new DiscardChangesListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            else {
                // With nothing changed, an existing entry returns to view mode and is reloaded
                // from the database, while an entry not yet stored has nothing to show, so the
                // activity closes.
                if (diaryExists) {
                    setEditMode(false);
                    restoreDiary2View();
                }
                else {
                    finish();
                }
            }
        }
        else { //View Mode
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 delivers a picked image URI, 101 a PHQ-9 result string in the phq9Sum
        // extra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri selectedImageUri = data.getData();
            try (InputStream imageStream = getContentResolver().openInputStream(selectedImageUri)) {
                byte[] buffer = new byte[1024]; // 1kb buffer
                int bytesRead;
                // parse file name
                File fd = new File(imageDirPath);
                // mkdir creates only the day folder; its parent comes from getExternalFilesDir.
                if (!fd.exists())
                    fd.mkdir();
                String imagePath;
                // Random UUID names are drawn until one is not already taken in the folder.
                while (true) {
                    imagePath = imageDirPath + "/" + UUID.randomUUID().toString();
                    if (!new File(imagePath).exists())
                        break;
                }

                try (OutputStream output = new FileOutputStream(imagePath)) {
                    // Copies the stream in 1 KB chunks until read returns no more bytes.
                    while ((bytesRead = imageStream.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                }
                // The path is added only after the copy completes; a failed open or copy shows the
                // toast instead.
                imagePaths.addLast(imagePath);
                imageAdapter.notifyDataSetChanged();
                hasUnsavedChanges = true;
            } catch (IOException e) {
                Toast.makeText(this, "No image", Toast.LENGTH_SHORT).show();
            }
        }
        else if (resultCode == RESULT_OK && requestCode == 101) {
            String phq9Data = data.getStringExtra("phq9Sum");
            // -1 from getSumFromPhq9 marks an unparsable result, which leaves the previous PHQ-9
            // value and label untouched.
            int sum = DiaryHelper.getSumFromPhq9(phq9Data);
            if (sum == -1) {
                Toast.makeText(this, "Error parsing result", Toast.LENGTH_SHORT).show();
            }
            else {
                savedPhq9 = phq9Data;
                phq9Label.setText("PHQ-9: " + sum);
            }
        }
    }

    /*MARK: helper functions*/

    public final void setEditMode(boolean state) {
        // The mode toggles input fields, toolbar icon and title, and which of edit, delete and
        // done is visible; it needs the menu items captured in onPrepareOptionsMenu.
        editMode = state;
        if (editMode) { //enable input field
            cEdit.setFocusableInTouchMode(true);
            cEdit.setLongClickable(true);
            phq9Label.setLongClickable(true);
            imageListButton.setVisibility(View.VISIBLE);

            toolbar.setNavigationIcon(R.drawable.close);
            getSupportActionBar().setTitle("Edit diary");

            editMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
            doneMenuItem.setVisible(true);
        }
        else {
            // disable the input field
            cEdit.setEnabled(false);
            cEdit.setFocusable(false);
            cEdit.setLongClickable(false);
            cEdit.setEnabled(true);

            phq9Label.setLongClickable(false);
            imageListButton.setVisibility(View.GONE);

            toolbar.setNavigationIcon(R.drawable.back);
            getSupportActionBar().setTitle("");

            editMenuItem.setVisible(true);
            deleteMenuItem.setVisible(true);
            doneMenuItem.setVisible(false);

            // Leaving edit mode also collapses the image list, hiding the per-image icons.
            setImageListExpanded(false);
        }
        // The mood spinner accepts changes only in edit mode.
        moodSpinner.setEnabled(editMode);
    }

    public void restoreDiary2View() {
        // Loading runs off the main thread in LoadDiaryTask.
        new Thread(new LoadDiaryTask(this)).start();
    }

    public void setLargeImageVisible(boolean visible) {
        // Showing and hiding both take effect 200 ms later on the calling thread's looper.
        if (visible)
            new Handler(Looper.myLooper(), null).postDelayed(new ShowImageRunnable(largeImageView), 200);
        else
            new Handler(Looper.myLooper(), null).postDelayed(new HideImageRunnable(largeImageView), 200);
    }

    public void setImageListExpanded(boolean b) {
        // Expanded shows the done icon and the adapter's per-image icons; collapsed shows add and
        // makes those icons INVISIBLE, keeping their space in the layout.
        imageListExpanded = b;
        ((ImageView)imageListButton.findViewById(R.id.imageListButtonIcon))
                .setImageResource(imageListExpanded ? R.drawable.done : R.drawable.add);
        for (ImageView holder: imageAdapter.iconViews) {
            holder.setVisibility(imageListExpanded ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
