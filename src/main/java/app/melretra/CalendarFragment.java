/*
 * Lets the user pick a day, stores it as year, 1-based month and day, and fills a panel with that
 * day's date, mood and text, read through MainActivity's shared helper. The open button passes the
 * picked day to EditorActivity as three int extras. The expanded flag survives hiding, and
 * setExpanded is rerun on resume and on unhide, so the panel reflects anything saved in the editor
 * meanwhile.
 */
package app.melretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.melretra.diarydatabase.Diary;
import app.melretra.diarydatabase.DiaryHelper;

/** A month calendar. A picked day expands a panel with its entry and a button to open it. */
public class CalendarFragment extends Fragment implements CalendarView.OnDateChangeListener {

    /**
     * Whether the day panel is shown; public, so other code can read or collapse it.
     */
    public boolean expanded;
    /**
     * The picked day with month 1 to 12; all zero until a day is picked, so setExpanded(true)
     * needs a pick first.
     */
    private int year, month, day;
    private View dayPanel;
    private TextView dayText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        ((CalendarView) view.findViewById(R.id.calendarView)).setOnDateChangeListener(this);
        dayPanel = view.findViewById(R.id.dayPanel);
        dayText = view.findViewById(R.id.dayText);
        // The extras are read at click time, so they carry the latest pick.
        view.findViewById(R.id.openButton).setOnClickListener(v -> startActivity(
                new Intent(getActivity(), EditorActivity.class)
                        .putExtra("year", year)
                        .putExtra("month", month)
                        .putExtra("day", day)));
        return view;
    }

    /** month is 0 to 11 here, as CalendarView gives it. */
    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
        this.year = year;
        // CalendarView gives May as 4; adding 1 makes it 5, the form DiaryHelper.getDateLong
        // expects.
        this.month = month + 1;
        this.day = day;
        setExpanded(true);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        dayPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // Collapsing only hides the panel; the database is read only when expanding.
        if (!expanded)
            return;
        long date = DiaryHelper.getDateLong(year, month, day);
        Diary diary = MainActivity.mDiaryHelper.get(date);
        // Example: an entry on 2021-05-09 with mood 2 shows the formatted date, then MOOD_TEXT[2],
        // then its text, each on its own line.
        dayText.setText(DiaryHelper.getDateString(date) + "\n" + (diary == null ? "No diary yet"
                : EditorActivity.MOOD_TEXT[diary.mood] + "\n" + diary.content));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the day, so a change saved in the editor shows on return.
        setExpanded(expanded);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            setExpanded(expanded);
    }
}
