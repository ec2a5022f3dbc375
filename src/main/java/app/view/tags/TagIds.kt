package app.view.tags

import cv.x.file.manager.fileexplorer.R

/**
 * View tag keys (id resources) for the disposable list and the flag.
 */
object TagIds {
    /**
     * View.setTag(int, Object) takes only an id resource as its key, so these are R.id values.
     */
    val holderTag: Int = R.id.view_tag_holder
    val flagTag: Int = R.id.view_tag_flag
}
