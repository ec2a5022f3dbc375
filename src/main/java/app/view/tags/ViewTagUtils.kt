package app.view.tags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

/**
 * Tag keys for the disposable list and the flag
 */
private val tagKey = TagIds.holderTag
private val flagKey = TagIds.flagTag

/**
 * Disposes all tagged views
 */
fun View.disposeAll() {
    // allViews covers this view and every descendant; views without a list get an empty one
    // attached.
    allViews.forEach {
        it.getOrCreateTag()
            .disposeAll()
    }
}

/**
 * Disposes all tagged children views
 */
fun ViewGroup.disposeChildren() {
    // Only direct children are visited, not deeper descendants.
    children.forEach {
        it.getOrCreateTag()
            .disposeAll()
    }
}

/**
 * Returns tag for this view and creates new
 * if there's no it yet
 */
private fun View.getOrCreateTag(): DisposableList {
    var result = getTag(tagKey)
    if (result == null) {
        result = DisposableList()
        setTag(tagKey, result)
    }
    return result as DisposableList
}


/**
 * Stores the given flag as a tag on this view
 */
fun View.setFlag(flag: Boolean) {
    setTag(flagKey, flag)
}
