/*
 * Flattens a list of cache groups into adapter rows: one row per group, followed by that group's
 * items only while its expanded flag is set. locate turns a flat position back into group and item
 * indexes and drives both the view type and binding. Check boxes write straight into the group's
 * or item's checked field and report to the SizeListener; a tap on a group row flips expanded and
 * redraws the list. The groups list is held by reference and read on every call.
 */
package junk;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cv.x.file.manager.fileexplorer.R;
import model.CacheGroup;
import model.CacheItem;

/**
 * The junk groups, each followed by its items while expanded. A tap on a group expands or
 * collapses it; its check box takes the whole group in or out of the total, an item's check box
 * takes that item's bytes in or out.
 */
public class JunkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;

    private final List<CacheGroup> groups;
    private SizeListener sizeListener;

    public JunkAdapter(List<CacheGroup> groups) {
        this.groups = groups;
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /** {group index, item index or -1} of an adapter position. */
    private int[] locate(int position) {
        // Subtracts one per group row and, for expanded groups, its item count. With A expanded (2
        // items) then B: position 0 gives {0,-1}, 2 gives {0,1}, 3 gives {1,-1}.
        int pos = position;
        for (int g = 0; g < groups.size(); g++) {
            if (pos == 0) {
                return new int[]{g, -1};
            }
            pos--;
            CacheGroup group = groups.get(g);
            if (group.expanded) {
                if (pos < group.getItems().size()) {
                    return new int[]{g, pos};
                }
                pos -= group.getItems().size();
            }
        }
        // Returned for a position past the last row.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        // Must agree with locate: one row per group plus its items only when expanded, e.g. A
        // expanded with 2 items and B collapsed gives 4.
        int count = 0;
        for (CacheGroup group : groups) {
            count += 1 + (group.expanded ? group.getItems().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // An item index of -1 marks a group row.
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both row types use RowHolder; binding checks icon for null so a layout without junk_icon
        // still binds.
        int layout = viewType == TYPE_GROUP ? R.layout.junk_group_row : R.layout.junk_item_row;
        return new RowHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder row = (RowHolder) holder;
        int[] at = locate(position);
        final CacheGroup group = groups.get(at[0]);
        final int groupIndex = at[0];
        // The old listener is cleared before setChecked so a recycled holder does not fire the
        // previous row's listener and report a false add or remove.
        row.check.setOnCheckedChangeListener(null);
        if (at[1] < 0) {
            row.title.setText(group.getTitle());
            row.size.setText(Formatter.formatFileSize(row.itemView.getContext(), group.getSize()));
            row.check.setChecked(group.checked);
            // A group's check box reports only the group index; its items' checked flags are left
            // untouched.
            row.check.setOnCheckedChangeListener((button, checked) -> {
                group.checked = checked;
                if (sizeListener != null) {
                    if (checked) {
                        sizeListener.onGroupAdded(groupIndex);
                    } else {
                        sizeListener.onGroupRemoved(groupIndex);
                    }
                }
            });
            row.itemView.setOnClickListener(v -> {
                // Expanding or collapsing changes the row count and shifts every later position,
                // so the whole list is refreshed rather than one row.
                group.expanded = !group.expanded;
                notifyDataSetChanged();
            });
        } else {
            final CacheItem item = group.getItems().get(at[1]);
            row.title.setText(item.getLabel());
            row.size.setText(Formatter.formatFileSize(row.itemView.getContext(), item.getSize()));
            if (row.icon != null) {
                row.icon.setImageDrawable(item.getIcon());
            }
            row.check.setChecked(item.checked);
            // An item's check box reports that item's size in bytes to the listener.
            row.check.setOnCheckedChangeListener((button, checked) -> {
                item.checked = checked;
                if (sizeListener != null) {
                    if (checked) {
                        sizeListener.onBytesAdded(item.getSize());
                    } else {
                        sizeListener.onBytesRemoved(item.getSize());
                    }
                }
            });
        }
    }

    /**
     * Caches the row's views; icon is null when the inflated layout has no junk_icon view.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView size;
        final CheckBox check;
        final ImageView icon;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.junk_title);
            size = view.findViewById(R.id.junk_size);
            check = view.findViewById(R.id.junk_check);
            icon = view.findViewById(R.id.junk_icon);
        }
    }
}
