/*
 * Lists the media files directly inside one directory, without recursion. A path that is not a
 * readable directory yields an empty list.
 */
package media.gallery;

import java.io.File;
import java.util.ArrayList;

public class MediaFileLoader {

    public static ArrayList<MediaFile> listMediaFiles(String path, boolean showVideos) {

        ArrayList<MediaFile> arrayList = new ArrayList<>();

        File dir = new File(path);

        if (dir.listFiles() != null)
            for (File src : dir.listFiles(new ExtensionFilter(showVideos))) {
                arrayList.add(new MediaFile(src));
            }

        return arrayList;
    }


}
