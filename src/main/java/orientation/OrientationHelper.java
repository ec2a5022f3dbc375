package orientation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the scroll axis (RecyclerView.VERTICAL or HORIZONTAL) of a list.
 */
public interface OrientationHelper {
    /**
     * The list is passed in on each call, so one helper can serve several lists.
     */
    int getOrientation(RecyclerView recyclerView);
}
