/*
 * Builds a fully measured and laid out item view for a RecyclerView position and caches it by the
 * adapter's item id. On a miss it creates and binds a view holder through the adapter, measures
 * the item view against the RecyclerView's size along the orientation reported by the helper, lays
 * it out at the origin and stores it.
 */
package itemview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemAdapter;

import orientation.OrientationHelper;

import androidx.collection.LongSparseArray;

public class CachingItemViewCreator implements ItemViewCreator {
    private final ItemAdapter adapter;

    /**
     * Keyed by adapter item id; cached views are returned as they are and never rebound, and
     * positions sharing an id share one view.
     */
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();

    private final OrientationHelper orientationHelper;

    /**
     * This implementation will return the same view for repeated calls to created view for the same item.
     */
    public CachingItemViewCreator(ItemAdapter adapter,
                                  OrientationHelper orientationHelper) {
        this.adapter = adapter;
        this.orientationHelper = orientationHelper;
    }

    @Override
    public View createView(RecyclerView recyclerView, int position) {
        View viewForItem = null;

        long key = adapter.getItemId(position);
        viewForItem = viewCache.get(key);
        if (viewForItem == null) {
            RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(recyclerView);
            adapter.onBindViewHolder(viewHolder, position);
            viewForItem = viewHolder.itemView;

            // getChildMeasureSpec below reads width and height from these params, so a view
            // without any gets WRAP_CONTENT in both.
            if (viewForItem.getLayoutParams() == null) {
                viewForItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec;
            int heightSpec;
            int orientation = orientationHelper.getOrientation(recyclerView);
            // The scrolling axis is left unspecified so the item takes its natural length; the
            // other axis is pinned to the RecyclerView's size, which is 0 if it has not been laid
            // out yet.
            if (orientation == RecyclerView.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // Padding is subtracted from the parent size: a 1080px wide vertical RecyclerView with
            // 16px padding on each side lets a WRAP_CONTENT item be at most 1048px wide.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(),
                    viewForItem.getLayoutParams().width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(),
                    viewForItem.getLayoutParams().height);

            viewForItem.measure(childWidthSpec, childHeightSpec);
            viewForItem.layout(0, 0, viewForItem.getMeasuredWidth(), viewForItem.getMeasuredHeight());

            viewCache.put(key, viewForItem);
        }

        return viewForItem;
    }
}
