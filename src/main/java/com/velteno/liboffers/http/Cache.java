/*
 * Stores Serializable objects as files in the app's cache directory, one file per item, with the
 * item id and its expiry time in milliseconds built into the file name as prefix, id, separator,
 * timestamp. Writes use getCacheFileForWrite to build that name. Reads and id-based deletes find
 * files by listing the directory and matching the part of the name before the separator, and
 * expiry-based deletes parse the part after it. The file names are the only index, so every lookup
 * lists the directory. The injected context must be set before any method runs, since each one
 * starts from its cache directory.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.utils.OffersLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class Cache {

    /**
     * Marks files owned by this cache; the two public clearing methods delete only names that
     * contain it.
     */
    private static final String FILE_PREFIX = "ptocache_";
    /**
     * Splits the id part of a file name from the expiry timestamp; for id offers expiring at 1000
     * ms the file is ptocache_offers_-_1000.
     */
    private static final String FILE_TIMESTAMP_SEPARATOR = "_-_";

    @RootContext
    Context context;

    /**
     * Returns the deserialised object from the first listed file whose name matches the id. It
     * returns null when no file matches, when the file can't be read, or when reading fails, which
     * is logged. The expiry in the name plays no part in this lookup.
     */
    public Object getCacheItemForId(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Bad ID");
        }
        File file = getCacheFileForIdIfExists(id);
        if (file == null || !file.canRead()) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;

        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
        } catch (Throwable t) {
            OffersLog.e("Offers", "Failed to get item " + id + " from cache: " + t);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable t) {
                    OffersLog.e("Offers", "Failed to close cache: " + t);
                }
            }
        }

        return object;
    }

    /**
     * Deletes every file whose id part matches before writing, so a later read can't land on an
     * older entry whose name differs only in its timestamp.
     */
    public void replaceCacheItemForId(String id, Serializable object, Date expiryDate) {
        clearCacheOfAllItemsWithId(id);
        putCacheItemForId(id, object, expiryDate);
    }

    public void putCacheItemForId(String id, Serializable object, Date expiryDate) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Bad ID");
        }
        if (object == null) {
            throw new IllegalArgumentException("Null object");
        }
        // Throws if expiryDate is null, before any stream is opened.
        File file = getCacheFileForWrite(id, expiryDate);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            fos.getFD().sync();
        } catch (Throwable t) {
            OffersLog.e("Offers", "Failed to store item " + id + " in cache: " + t);
        } finally {
            // Closing the object stream also closes the file stream it wraps. When the object
            // stream could not be made, the file stream is closed alone.
            Closeable opened = oos != null ? oos : fos;
            if (opened != null) {
                try {
                    opened.close();
                } catch (Throwable t) {
                    OffersLog.e("Offers", "Failed to close cache "+t);
                }
            }
        }
    }

    /**
     * Deletes every file in the cache directory whose name contains the prefix, whatever its id or
     * expiry.
     */
    public void clearCacheOfAllItems() {
        File folder = context.getCacheDir();
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(FILE_PREFIX);
            }
        };

        String[] filesToDelete = folder.list(filter);

        for (String filename : filesToDelete) {
            File fileToDelete = new File(folder + "/" + filename);
            boolean success = fileToDelete.delete();
            if (!success) {
                OffersLog.e("Offers", "Failed to delete file " + filename + " from cache");
            }
        }
    }

    /**
     * Deletes cache files whose timestamp is at or before date. Example: with date at 5000 ms,
     * ptocache_a_-_5000 and ptocache_b_-_4000 are deleted, while ptocache_c_-_6000 is kept.
     */
    public void clearCacheOfAllItemsExpiringBefore(final Date date) {
        File folder = context.getCacheDir();
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                boolean deletableItem = false;
                if (filename.contains(FILE_PREFIX)) {
                    int locationOfSeparator = filename.indexOf(FILE_TIMESTAMP_SEPARATOR);
                    if (locationOfSeparator != -1) {
                        int posOfTimestamp = locationOfSeparator + FILE_TIMESTAMP_SEPARATOR.length();
                        // Everything after the first separator is read as the timestamp, so a name
                        // with other text there fails to parse and is kept.
                        String timestampString = filename.substring(posOfTimestamp, filename.length());
                        Long timestamp = null;
                        try {
                            timestamp = Long.valueOf(timestampString);
                        } catch (NumberFormatException nfe) {
                            // not a value that was created by this setter, ignore!
                            return deletableItem;
                        }
                        Long lastAvailableTime = date.getTime();
                        deletableItem = timestamp <= lastAvailableTime;
                    }
                }
                return deletableItem;
            }
        };

        String[] filesToDelete = folder.list(filter);

        for (String filename : filesToDelete) {
            File fileToDelete = new File(folder + "/" + filename);
            boolean success = fileToDelete.delete();
            if (!success) {
                OffersLog.e("Offers", "Failed to delete file " + filename + " from cache");
            }
        }
    }

    /**
     * Deletes files whose name, cut at the first separator, contains id anywhere in it. The prefix
     * is part of that text, so for example id ab also matches ptocache_xabc_-_1.
     */
    private void clearCacheOfAllItemsWithId(final String id) {
        File folder = context.getCacheDir();
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                boolean deletableItem = false;
                if (filename.contains(FILE_PREFIX)) {
                    int locationOfSeparator = filename.indexOf(FILE_TIMESTAMP_SEPARATOR);
                    if (locationOfSeparator != -1) {
                        String stringWithoutTimestamp = filename.substring(0, locationOfSeparator);
                        deletableItem = stringWithoutTimestamp.contains(id);
                    }
                }
                return deletableItem;
            }
        };

        String[] filesToDelete = folder.list(filter);

        for (String filename : filesToDelete) {
            File fileToDelete = new File(folder + "/" + filename);
            boolean success = fileToDelete.delete();
            if (!success) {
                OffersLog.e("Offers", "Failed to delete file " + filename + " from cache");
            }
        }
    }

    /**
     * Unlike the clearing filters, this one doesn't require the prefix: any name with a separator
     * whose leading part contains id matches. When several names match, the first entry of the
     * listing is used, and File.list defines no order.
     */
    private File getCacheFileForIdIfExists(final String id) {
        File folder = context.getCacheDir();
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                boolean matchingItem = false;
                int locationOfSeparator = filename.indexOf(FILE_TIMESTAMP_SEPARATOR);
                if (locationOfSeparator != -1) {
                    String stringWithoutTimestamp = filename.substring(0, locationOfSeparator);
                    matchingItem = stringWithoutTimestamp.contains(id);
                }
                return matchingItem;
            }
        };

        String[] filesMatching = folder.list(filter);
        File fileMatching = null;
        // File.list returns null when the directory can't be read, and that case is handled here
        // as no match.
        if (filesMatching != null && filesMatching.length != 0) {
            fileMatching = new File(folder + "/" + filesMatching[0]);
        }
        return fileMatching;
    }

    /**
     * Builds the path only; the file itself is created when the output stream opens it.
     */
    private File getCacheFileForWrite(String id, Date expiry) {
        if (expiry == null) {
            throw new IllegalArgumentException("No expiry set");
        }
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("No ID set");
        }
        File folder = context.getCacheDir();
        return new File(folder.getPath() + "/" + FILE_PREFIX + id + FILE_TIMESTAMP_SEPARATOR + expiry.getTime());
    }
}
