/*
 * Target interface fixed to ImageView, adding no members of its own.
 */
package app.ui.callback;

import android.widget.ImageView;

import target.Target;

public interface ImageViewTarget extends Target<ImageView> {
}
