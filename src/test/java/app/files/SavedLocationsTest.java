package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browse.source.FileSource;
import app.entry.FileInfo;
import app.entry.LocalFileInfo;
import app.storage.StorageType;

/**
 * A pinned shortcut carries its saved location as JSON: the folder history, with each entry's own
 * class, and the storage it belongs to come back from that text.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {

    @Test
    public void shortcutJsonRestoresHistoryAndStorage() {
        FileSource session = SavedLocations.buildSession("/storage/emulated/0/Music", "Music");
        LocalFileInfo file = new LocalFileInfo();
        file.setPath("/storage/emulated/0/Music/song.mp3").setFileName("song.mp3");

        SavedLocation restored = SavedLocations.fromJson(
                SavedLocations.toJson(SavedLocations.createWithFile(session, file)));

        assertEquals("song.mp3", restored.name);
        assertEquals(StorageType.INTERNAL, restored.location.getType());
        // the storage root, the Music folder, then the file
        assertEquals(3, restored.root.size());
        FileInfo top = restored.root.top();
        assertTrue(top instanceof LocalFileInfo);
        assertEquals("/storage/emulated/0/Music/song.mp3", top.getPath());
        assertEquals("Music", restored.root.history.get(1).getFileName());
        assertNull(SavedLocations.fromJson("not json"));
    }
}
