/*
 * Uses the platform drop-down row layout, whose root is a TextView that shows each MoodItem's
 * toString, and adds the item's icon resource at the start of the row, both in the closed spinner
 * and in its open list.
 */
package app.melretra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Spinner rows of a mood's icon and text. */
public class MoodSpinnerAdapter extends ArrayAdapter<MoodItem> {

    public MoodSpinnerAdapter(List<MoodItem> items, Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withIcon(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withIcon(super.getDropDownView(position, convertView, parent), position);
    }

    private View withIcon(View row, int position) {
        ((TextView) row).setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
        return row;
    }
}
