/*
 * Accepts regular files whose lowercased name ends in one of a set of media extensions, for use
 * with File.listFiles. The public constructor maps a show-videos flag to ALL or NO_VIDEO. The
 * private one fills the extension set from the image, video and GIF arrays for the chosen type.
 */
package media.gallery;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class ExtensionFilter implements FilenameFilter {

    private static String[] IMAGE_EXTENSIONS = new String[]{
            "jpg", "png", "jpe", "jpeg", "bmp", "webp"
    };

    private static String[] VIDEO_EXTENSIONS = new String[]{
            "mp4", "mkv", "webm", "avi"
    };

    private static String[] GIF_EXTENSIONS = new String[]{
            "gif"
    };

    private HashSet<String> extensions = new HashSet<String>();

    private ExtensionFilter(FilterType type) {

        switch (type) {
            case ALL:
                extensions.addAll(Arrays.asList(IMAGE_EXTENSIONS));
                extensions.addAll(Arrays.asList(VIDEO_EXTENSIONS));
                extensions.addAll(Arrays.asList(GIF_EXTENSIONS));
                break;
            case NO_VIDEO:
                extensions.addAll(Arrays.asList(IMAGE_EXTENSIONS));
                extensions.addAll(Arrays.asList(GIF_EXTENSIONS));
                break;
            case IMAGES:
                extensions.addAll(Arrays.asList(IMAGE_EXTENSIONS));
                break;
            case VIDEO:
                extensions.addAll(Arrays.asList(VIDEO_EXTENSIONS));
                break;
            case GIF:
                extensions.addAll(Arrays.asList(GIF_EXTENSIONS));
                break;

        }


    }

    /**
     * Directories fail isFile and are rejected. The match is a plain suffix test: "Photo.JPG"
     * becomes "photo.jpg", which ends with "jpg" and is accepted.
     */
    @Override
    public boolean accept(File parent, String child) {

        File file = new File(parent, child);

        if (file.isFile()) {
            for (String extension : extensions) {
                if (child.toLowerCase().endsWith(extension)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * true gives ALL; false gives NO_VIDEO, which keeps images and GIFs.
     */
    public ExtensionFilter(boolean showVideos) {
        this(showVideos ? FilterType.ALL : FilterType.NO_VIDEO);
    }

}
