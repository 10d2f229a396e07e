package com.evlerio.imadsdk.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Cache backed by files in a directory on the device's file system.
 */
public class DiskCache {
    public long totalSize;
    public long maxAge;
    public LinkedHashMap entries;
    public File directory;

    public DiskCache(final Serializer serialiser, long capacityBytes, long maxAge, File cacheDir) {
        directory = cacheDir;
        this.maxAge = maxAge;
        loadEntries();
    }

    public final void addEntry(Entry entry){
        entries.put(entry.key, entry);
        totalSize += entry.size;
    }

    /**
     * Using the modified date of the file as accessed time.
     */
    public final boolean isFresh(long modified) {
        // A maxAge of -1 disables expiry. Otherwise a file is fresh when it was modified within
        // the last maxAge ms. For example, with maxAge 60000 and now 1000000, it must be modified
        // after 940000.
        return maxAge == -1 || System.currentTimeMillis() - maxAge < modified;
    }

    /**
     * Loads the persistent cache representation.
     */
    public final void loadEntries() {
        // Creates the directory first, so that listing it finds an existing directory.
        directory.mkdirs();
        File[] files = directory.listFiles();

        // Reset here so that reloading starts the size count from zero.
        totalSize = 0;
        // Access order (third argument true) moves an entry to the end on each get. Entries never
        // read keep their insertion order.
        entries = new LinkedHashMap(16, .75f, true);
        // Read all files from the cache directory and create entries from them.
        List<Entry> list = new ArrayList<Entry>();
        for (File file : files) {
            /**
             * Skip directories and files that exceed their max age.
             */
            if (!file.isDirectory() && isFresh(file.lastModified())) {
                long size = file.length();
                // File names must be decimal ints. Any other name makes Integer.valueOf throw
                // NumberFormatException.
                int key = Integer.valueOf(file.getName());
                list.add(new Entry(file, size, key, file.lastModified()));

            }

        }

        // Most recently modified first.
        Collections.sort(list, new Comparator<Entry>() {
            public int compare(Entry lhs, Entry rhs) {
                // Comparing the sign avoids casting a long difference to int, which could overflow
                // and flip the order.
                long diff = rhs.file.lastModified() - lhs.file.lastModified();
                if (diff > 0)
                    return 1;
                if (diff < 0)
                    return -1;
                return 0;
            }
        });

        for(Entry e : list){
            addEntry(e);
        }
    }

    public class Entry  {

        public File file;
        public long size;
        public int key;

        public Entry(File file, long size, int key, long accessed) {
            this.file = file;
            this.size = size;
            this.key = key;
        }
    }

}
