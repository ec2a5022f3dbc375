/*
 * Shows storage categories in a grid, each cell with a label and icon looked up from its category
 * and a size text. A click passes the cell's category value, not its position, to the
 * OnItemClickListener given at construction.
 */
package me;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

import app.explorer.ui.CategoryResources;
import app.explorer.ui.StorageManager;

import java.util.List;

public class StorageGridAdapter extends RecyclerView.Adapter<StorageGridAdapter.GridViewHolder> {

    public static interface OnItemClickListener{
        public void onItemClick(int category);
    }
    public StorageManager storageManager;
    private OnItemClickListener listener;
    private Context context;
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, sizeView;
        ImageView iconView;
        RelativeLayout itemLayout;

        GridViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text);
            sizeView = itemView.findViewById(R.id.subText);
            iconView = itemView.findViewById(R.id.image);
            itemLayout = itemView.findViewById(R.id.view);
        }
    }


    List<CategoryResources> items;

    public StorageGridAdapter(Context context, List<CategoryResources> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        // The context must be a MainActivity, or this cast throws. The adapter takes that
        // activity's presenter as its storage manager.
        storageManager = ((MainActivity) context).presenter;
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(final StorageGridAdapter.GridViewHolder holder, final int position) {
        holder.nameView.setText(CategoryResources.getLabel(items.get(position).category, context));
        holder.iconView.setImageResource(CategoryResources.getIconRes(items.get(position).category));

        // A negative minSize, such as -1, shows the loading text in place of a size. A value of 0
        // or more is formatted as a file size for the context's locale.
        if (items.get(position).minSize >= 0)
            holder.sizeView.setText(Formatter.formatFileSize(context, items.get(position).minSize));

        else holder.sizeView.setText(R.string.loading);

        // The lambda captures the position given at bind time. The category is then read from
        // items at that index when the click happens.
        holder.itemLayout.setOnClickListener((view) -> dispatchClick(position, view));
    }

    @Override
    public StorageGridAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.es_item_grid, parent, false);
        return new GridViewHolder(view);
    }


    private void dispatchClick(int position,View view){
        if (listener!=null){
            // A null listener makes clicks do nothing.
            listener.onItemClick(items.get(position).category);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
