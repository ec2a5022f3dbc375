package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter side that CachingItemViewCreator needs: stable item ids, and creating and binding a
 * holder for a given RecyclerView.
 */
public interface ItemAdapter {
    /**
     * Takes no view type argument, unlike RecyclerView.Adapter.onCreateViewHolder.
     */
    long getItemId(int position);

    RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
