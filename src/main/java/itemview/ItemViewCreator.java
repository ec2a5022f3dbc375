package itemview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds item views outside the normal RecyclerView layout pass, so callers can read their size.
 */
public interface ItemViewCreator {

    /**
     * Return a fully laid out view.
     *
     * @param parent Parent view (your RecyclerView).
     * @param position Position in your adapter.
     * @return A View with a LayoutParams attached and with a width and height assigned.
     */
    View createView(RecyclerView parent, int position);
}
