package app.view.tags

/**
 * A utility class for tracking disposable objects that require cleanup
 * This class acts as a container for a list of [Disposable] instances,
 * with a convenient method to dispose of all tracked disposables at once
 *
 * @see [Disposable] for more information on the disposable interface.
 */
internal class DisposableList {
    
    // List of tracked disposables
    private val disposables: ArrayList<Disposable> = arrayListOf()
    
    /**
     * Disposes of all tracked disposable
     * It iterates through the internal list in reverse order, calling the `dispose()` of each
     * [Disposable] to ensure proper cleanup
     *
     * @see [Disposable] for more information on the disposable interface.
     */
    fun disposeAll() {
        // Indices run from last to first, so later entries are disposed before earlier ones; an
        // empty list does nothing.
        for (it in disposables.indices.reversed())
            disposables[it].dispose()
    }
}
