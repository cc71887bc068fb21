/*
 * Keeps downloaded images on disk in a DiskLruCache, keyed by the MD5 hex of each image URL, with
 * one value file per entry. writeResponse streams a response body into that file, and hasEntry and
 * getFile let callers test for it and locate it. removeEntry maps a file name from the cache
 * directory back to its key to evict it. saveToFile copies any source into a file outside the
 * cache.
 */
package app.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.jakewharton.disklrucache.DiskLruCache;

import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DiskCache {

    private DiskLruCache diskLruCache;

    /**
     * Opens with version 1 and one value per key, so each entry's data is the single file at index
     * 0; getFile and writeResponse both rely on that.
     */
    public DiskCache(Context context) {
        super();
        // If opening fails the field stays null: hasEntry then answers false, writeResponse fails,
        // and removeEntry does nothing.
        try {
            // 75 MB cache
            diskLruCache = DiskLruCache.open(new File(context.getExternalCacheDir(), "image_disk_cache"), 1, 1, 1024 * 1024 * 75);
        } catch (IOException e) {
            e.printStackTrace();
            diskLruCache = null;
        }
    }

    /**
     * Computes the path without looking the key up, so it answers whether or not the entry exists;
     * for example, key abc123 maps to abc123.0 in the cache directory.
     */
    public File getFile(String url) {
        String filepath = HashUtil.md5(url) + ".0";
        return new File(diskLruCache.getDirectory(), filepath);
    }

    public boolean hasEntry(String url) {
        try {
            return diskLruCache != null && (diskLruCache.get(HashUtil.md5(url))) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every IOException, the missing-cache case included, is rethrown as an Exception with a fixed
     * message that ImageLoader matches to mark the image interrupted.
     */
    public void writeResponse(String url, Response response) throws Exception {
        String key = HashUtil.md5(url);
        DiskLruCache.Editor editor = null;
        try {
            if (diskLruCache == null) throw new IOException("No disk cache");
            editor = diskLruCache.edit(key);
            try (BufferedSink cachedBody = Okio.buffer(Okio.sink(editor.newOutputStream(0)))) {
                cachedBody.writeAll(response.body().source());
            }
            diskLruCache.flush();
            // The finally block still closes the body and calls abortUnlessCommitted() on the editor after this.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("imgcache", "Unable to edit key");
            throw new Exception("No source or fetching interrupted");
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    /**
     * Expects a cache file name such as abc123.0, whose part before the last dot is the key
     * abc123; a name without a dot makes substring throw.
     */
    public boolean removeEntry(String fileName) {
        if (fileName.equals("journal") || fileName.startsWith("journal.")) {
            return false;
        }
        if (diskLruCache != null) {
            try {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                return diskLruCache.remove(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.d("imgcache", "diskLruCache: null");
        return false;
    }

    /**
     * Only FileNotFoundException is handled, by closing the source and deleting the file. Other
     * IOExceptions reach the caller, with the file closed.
     */
    public void saveToFile(BufferedSource source, File file) throws IOException {
        // Creates missing parent directories first, so file may name a path that does not exist
        // yet.
        try {
            file.getParentFile().mkdirs();

            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(source);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            source.close();
            file.delete();
        }
    }
}
