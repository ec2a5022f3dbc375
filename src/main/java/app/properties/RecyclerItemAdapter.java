/*
 * Binds PropertyItem name/value pairs to rows of a RecyclerView. The adapter keeps the caller's
 * list object itself, so changes made through addItem or directly to that list show after a
 * data-set notification.
 */
package app.properties;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cv.x.file.manager.fileexplorer.R;

import java.util.List;

public class RecyclerItemAdapter extends RecyclerView.Adapter<RecyclerItemAdapter.PropertyViewHolder> {

    List<PropertyItem> items;

    public RecyclerItemAdapter(Context context, List<PropertyItem> items) {
        this.items=items;

    }

    public void addItem(PropertyItem item){
        // A null list makes this a no-op.
        if(this.items!=null){
            this.items.add(item);
        }
    }

    @Override
    public RecyclerItemAdapter.PropertyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so that the row's layout parameters resolve.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.es_properties_row_views, viewGroup, false);
        return new RecyclerItemAdapter.PropertyViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(RecyclerItemAdapter.PropertyViewHolder propertyViewHolder, int i) {
        // Reads the holder's current adapter position rather than the index argument.
        propertyViewHolder.nameText.setText(items.get(propertyViewHolder.getAdapterPosition()).getName());
        propertyViewHolder.valueText.setText(items.get(propertyViewHolder.getAdapterPosition()).getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PropertyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView nameText;
        final TextView valueText;

        final RecyclerItemAdapter adapter;

        PropertyViewHolder(View itemView, RecyclerItemAdapter adapter) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_field);
            valueText = itemView.findViewById(R.id.value_field);
            this.adapter = adapter;
            // Every row registers a click listener, but onClick does nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
