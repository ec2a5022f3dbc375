/*
 * Media categories that decide which files a listing or album keeps.
 */
package media.gallery;

public enum FilterType {
    ALL,
    IMAGES,
    GIF,
    VIDEO,
    NO_VIDEO
}
