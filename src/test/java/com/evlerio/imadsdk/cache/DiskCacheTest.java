/*
 * Checks how the disk cache fills itself, when built, from files already in its folder, using file
 * names as numeric keys and modification times for freshness.
 */
package com.evlerio.imadsdk.cache;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The cache keeps its fresh numbered files, newest first, and leaves out stale ones unless expiry is off.
    @Test
    public void keepsFreshEntriesNewestFirst() throws Exception {
        File dir = folder.newFolder();
        // The ages below are relative to this instant: 5 seconds, 1 second and one hour old.
        long now = System.currentTimeMillis();
        write(dir, "7", "abc", now - 5_000);
        write(dir, "12", "hello", now - 1_000);
        write(dir, "3", "stale", now - 3_600_000);
        // With 60_000 as the fourth argument the hour-old file "3" is dropped, and "12" (1 s old)
        // comes before "7" (5 s old).
        DiskCache cache = new DiskCache(new ObjectSerializer(), 1024, 60_000, dir);
        assertEquals(Arrays.asList(12, 7), new ArrayList<>(cache.entries.keySet()));
        // Only the two kept files count: "abc" is 3 bytes and "hello" is 5, giving 8.
        assertEquals(8, cache.totalSize);
        // With -1 in the same place, all three files are loaded, the stale one included.
        assertEquals(3, new DiskCache(new ObjectSerializer(), 1024, -1, dir).entries.size());
    }

    private static void write(File dir, String name, String text, long modified) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        // The time is set after writing because the write itself stamps the file with the current
        // time.
        file.setLastModified(modified);
    }
}
