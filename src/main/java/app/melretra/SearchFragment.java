/*
 * Searches the diary through MainActivity's shared helper and shows each hit as its formatted date
 * above its text. The result list and the adapter rows stay in the same order, so a tapped row's
 * position picks the diary whose yyyymmdd date is split back into the editor's year, month and day
 * extras. The search reruns on resume, on unhide and on an editor action from the text field.
 */
package app.melretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.melretra.diarydatabase.Diary;
import app.melretra.diarydatabase.DiaryHelper;

import java.util.ArrayList;
import java.util.List;

/** Lists the entries whose text contains the searched text; a picked one opens in the editor. */
public class SearchFragment extends Fragment {

    private EditText searchText;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in step with the adapter, so a list position indexes the same diary.
     */
    private final List<Diary> results = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.searchResults);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Example: 20210501 gives year 20210501 / 10000 = 2021, month 202105 % 100 = 5 and day
            // 20210501 % 100 = 1, which undoes DiaryHelper.getDateLong.
            long date = results.get(position).date;
            startActivity(new Intent(getActivity(), EditorActivity.class)
                    .putExtra("year", (int) (date / 10000))
                    .putExtra("month", (int) (date / 100 % 100))
                    .putExtra("day", (int) (date % 100)));
        });
        searchText = view.findViewById(R.id.searchText);
        searchText.setOnEditorActionListener((v, action, event) -> {
            refresh();
            // Returning false lets the default handling of the action still run.
            return false;
        });
        return view;
    }

    private void refresh() {
        results.clear();
        // Results come newest first, matching content that contains the typed text.
        results.addAll(MainActivity.mDiaryHelper.search(searchText.getText().toString()));
        // The rows are rebuilt from scratch each time, so none outlives the results it mirrors.
        adapter.clear();
        for (Diary diary : results)
            adapter.add(DiaryHelper.getDateString(diary.date) + "\n" + diary.content);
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
