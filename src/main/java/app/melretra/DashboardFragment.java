/*
 * Builds a plain-text summary from every diary in MainActivity's shared helper: the entry count,
 * one line per mood level with how many entries have it, and the PHQ-9 sum of the last entry in
 * date order that has a valid record. The text is rebuilt on each resume and each time the
 * fragment is unhidden.
 */
package app.melretra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.melretra.diarydatabase.Diary;
import app.melretra.diarydatabase.DiaryHelper;

import java.util.List;

/** The number of entries, the count of each mood and the latest PHQ-9 score. */
public class DashboardFragment extends Fragment {

    private TextView summary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        summary = new TextView(inflater.getContext());
        // The summary is the whole view, so there is no layout to inflate.
        summary.setPadding(48, 48, 48, 48);
        return summary;
    }

    private void refresh() {
        List<Diary> diaries = MainActivity.mDiaryHelper.getAll();
        // Indexed by each diary's mood, so stored moods must lie in 0 to MOOD_LEVELS - 1.
        int[] moods = new int[EditorActivity.MOOD_LEVELS];
        String phq9 = "N/A";
        for (Diary diary : diaries) { // oldest first, so the last score found is the latest
            moods[diary.mood]++;
            int score = DiaryHelper.getSumFromPhq9(diary.phq9);
            // -1 marks a missing or malformed record; such an entry keeps the earlier score, and
            // with none the text stays N/A.
            if (score != -1)
                phq9 = String.valueOf(score);
        }
        StringBuilder text = new StringBuilder("Entries: " + diaries.size());
        for (int i = 0; i < EditorActivity.MOOD_LEVELS; i++)
            text.append('\n').append(EditorActivity.MOOD_TEXT[i]).append(": ").append(moods[i]);
        summary.setText(text.append("\nLatest PHQ-9: ").append(phq9));
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            refresh();
    }
}
