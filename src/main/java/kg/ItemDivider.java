/*
 * Draws the theme's listDivider drawable between the rows of a vertical or horizontal
 * RecyclerView. getItemOffsets reserves a gap after each row, and before the first or after the
 * last when asked, and onDraw paints the drawable into exactly those gaps. Both use
 * hasDividerAfter and the same thickness, so they stay in step. When the theme has no listDivider,
 * no space is reserved and nothing is drawn.
 */
package kg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A list divider (the theme's listDivider) between rows, optionally also before the first and after the last. */
public class ItemDivider extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final boolean showFirst;
    private final boolean showLast;

    public ItemDivider(Context context, int orientation, boolean showFirst, boolean showLast) {
        // Reads listDivider from the context's theme; the TypedArray is recycled as soon as the
        // drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    private boolean hasDividerAfter(int position, int count) {
        // Every row except the last gets a divider after it, and the last gets one only with
        // showLast: with 3 rows and showLast false, positions 0 and 1 get one, 2 does not.
        return position < count - 1 || showLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Thickness is the drawable's height for vertical lists and its width for horizontal ones;
        // an intrinsic size of -1 or 0 is raised to 1 px so the gap still exists.
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        size = Math.max(size, 1);
        int before = position == 0 && showFirst ? size : 0;
        // A view with no adapter position gets no trailing gap, and with position -1 it gets no
        // leading one either.
        int after = position != RecyclerView.NO_POSITION && hasDividerAfter(position, count) ? size : 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical gaps go above and below the row, horizontal ones to its left and right.
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skipped for the same reason getItemOffsets gave such views no space.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int size = Math.max(divider.getIntrinsicHeight(), 1);
                if (position == 0 && showFirst) {
                    // The leading divider ends at the first row's top edge less its top margin and
                    // spans the list's width inside its left and right padding.
                    int bottom = child.getTop() - params.topMargin;
                    divider.setBounds(parent.getPaddingLeft(), bottom - size, parent.getWidth() - parent.getPaddingRight(), bottom);
                    divider.draw(c);
                }
                if (hasDividerAfter(position, count)) {
                    // The trailing divider starts below the row's bottom margin and is size pixels
                    // tall.
                    int top = child.getBottom() + params.bottomMargin;
                    divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
                    divider.draw(c);
                }
            } else {
                int size = Math.max(divider.getIntrinsicWidth(), 1);
                if (position == 0 && showFirst) {
                    // The horizontal case mirrors the vertical one: vertical strips spanning the
                    // height inside top and bottom padding, left of the first row and right of
                    // each row.
                    int right = child.getLeft() - params.leftMargin;
                    divider.setBounds(right - size, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
                    divider.draw(c);
                }
                if (hasDividerAfter(position, count)) {
                    int left = child.getRight() + params.rightMargin;
                    divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
                    divider.draw(c);
                }
            }
        }
    }
}
