/*
 * Origin of a loaded result, carried in LoadResult's source field.
 */
package app.imageloader;

public enum LoadSource {
    LOADED_FROM_MEMORY,
    LOADED_FROM_CACHE,
    LOADED_FROM_CONDITIONAL_CACHE,
    LOADED_FROM_NETWORK
}
