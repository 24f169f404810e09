/*
 * Binds the editor's list of image paths to RecyclerView rows, decoding each file into a
 * thumbnail. Tapping a thumbnail decodes the full file into the editor's large image view and
 * shows it; tapping a remove icon drops that path and flags unsaved changes. The list is shared
 * with the editor, so other code that changes it must call notifyDataSetChanged.
 */
package app.melretra;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

/** Thumbnails that show their image large; each has a remove icon, shown while the list is expanded. */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each remove icon made by onCreateViewHolder, one per created holder, for code outside the
     * adapter to reach.
     */
    public final List<ImageView> iconViews = new LinkedList<>();
    private final EditorActivity activity;
    private final LinkedList<String> paths;

    public ImageAdapter(EditorActivity activity, LinkedList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        // A bare anonymous holder is enough, since rows look their views up by id.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) { };
        ImageView icon = item.findViewById(R.id.removeIcon);
        iconViews.add(icon);
        icon.setOnClickListener(v -> {
            // The position is read at click time, not bind time, because a removal shifts the rows
            // after it; notifyDataSetChanged then rebinds all rows.
            paths.remove(holder.getAdapterPosition());
            notifyDataSetChanged();
            activity.hasUnsavedChanges = true;
        });
        item.findViewById(R.id.thumbnail).setOnClickListener(v -> {
            // Decoded at full size on each tap, from the path at the row's current position.
            activity.largeImageView.setImageBitmap(
                    BitmapFactory.decodeFile(paths.get(holder.getAdapterPosition())));
            activity.setLargeImageVisible(true);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView.findViewById(R.id.thumbnail))
                .setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        // INVISIBLE rather than GONE keeps each row's size the same whether or not its icon shows.
        holder.itemView.findViewById(R.id.removeIcon)
                .setVisibility(activity.imageListExpanded ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
