/*
 * Maps integer category codes to a drawable icon id and a localized label, each through an if-else
 * chain over the same codes. The two static methods share no state and can be called in any order;
 * the public fields hold a category code with size bounds and a sort order that these methods
 * never read.
 */
package app.explorer.ui;

import android.content.Context;

import cv.x.file.manager.fileexplorer.R;

public class CategoryResources {

    public int category;

    public long minSize=-1;
    public long maxSize=-1;
    public int sortOrder=0;

    /**
     * Starts from the ic_music_file drawable and overrides it only for codes 0, 1, 2 and 4 to 7,
     * so code 3, negative codes and codes above 7 all return that default; code 0 gets icmusic
     * instead.
     */
    public static int getIconRes(int category)
    {
        int iconResId=R.drawable.ic_music_file;
        if (category == 0) {
            iconResId = R.drawable.icmusic;
        } else if (category == 1) {
            iconResId = R.drawable.ic_video;
        } else if (category == 2) {
            iconResId = R.drawable.icapk;
        } else if (category == 4) {
            iconResId = R.drawable.icdocument;
        } else if (category == 5) {
            iconResId = R.drawable.iconphotos;
        } else if (category == 6) {
            iconResId = R.drawable.ic_apps;
        } else if (category == 7)
            iconResId = R.drawable.icdownload;
        return iconResId;
    }


    /**
     * Covers codes 0 to 10, each with its own string resource; any other code, such as -1 or 11,
     * yields the not_found string. The context is used for every code, so it must not be null.
     */
    public static String getLabel(int category, Context context) {
        String label;

        if (category == 0) {
            label = context.getString(R.string.music) ;
        } else if (category == 1) {
            label = context.getString(R.string.videos) ;
        } else if (category == 2) {
            label = context.getString(R.string.apk) ;
        } else if (category == 3) {
            label = context.getString(R.string.all) ;
        } else if (category == 4) {
            label = context.getString(R.string.documents) ;
        } else if (category == 5) {
            label = context.getString(R.string.photos) ;
        } else if (category == 6) {
            label = context.getString(R.string.app) ;
        } else if (category == 7) {
            label = context.getString(R.string.Download) ;
        }else if (category == 8) {
            label = context.getString(R.string.quick_access) ;
        }else if (category == 9) {
            label = context.getString(R.string.recent_files) ;
        } else if (category == 10) {
            label = context.getString(R.string.compressed) ;
        } else {
            label = context.getString(R.string.not_found) ;
        }
        return label;
    }
}
