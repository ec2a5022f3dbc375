package app.view.tags

/**
 * Something that holds resources until dispose() is called.
 */
interface Disposable {
    /**
     * Releases the resources the implementing object holds.
     */
    fun dispose()
}
