package app.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.c0;

import okio.g_2;
import okio.h_2;
import okio.o;

public class DiskCache {

    private f.e.a.a diskLruCache;

    public DiskCache(Context context) {
        super();
        // If opening fails the field stays null. Of the methods here, only removeEntry checks for
        // that.
        try {
            // 75 MB cache
            diskLruCache = f.e.a.a.u0(new File(context.getExternalCacheDir(), "image_disk_cache"), 1, 1, 1024 * 1024 * 75);
        } catch (IOException e) {
            e.printStackTrace();
            diskLruCache = null;
        }
    }

    public File getFile(String url) {
        // Must use the same md5 key as writeResponse, with ".0" appended.
        String filepath = HashUtil.md5(url) + ".0";
        return new File(diskLruCache.o0(), filepath);
    }

    public boolean hasEntry(String url) {
        try {
            return (diskLruCache.l0(HashUtil.md5(url))) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void writeResponse(String url, c0 response) throws Exception {
        String key = HashUtil.md5(url);
        f.e.a.a.c editor = null;
        try {
            editor = diskLruCache.j0(key);
            g_2 cachedBody = o.c(o.h(editor.g(0)));
            cachedBody.f0(response.a().i());
            cachedBody.close();
            diskLruCache.flush();
            // The finally block still closes the body and calls b() on the editor after this.
            editor.f();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("imgcache", "Unable to edit key");
            // ImageLoader matches this exact message and maps it to status 5.
            throw new Exception("No source or fetching interrupted");
        } finally {
            if (response.a() != null) {
                response.a().close();
            }
            if (editor != null) {
                editor.b();
            }
        }
    }

    public boolean removeEntry(String url) {
        // Journal names are refused, so the cache's own bookkeeping files are never removed.
        if (url.equals("journal") || url.startsWith("journal.")) {
            return false;
        }
        if (diskLruCache != null) {
            try {
                // "abc.0" becomes key "abc". A name with no dot makes substring throw an unchecked
                // exception, which the catch below does not handle.
                url = url.substring(0, url.lastIndexOf("."));
                boolean removed = diskLruCache.H0(url);
                return removed;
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
     * IOExceptions reach the caller.
     */
    public void saveToFile(h_2 source, File file) throws IOException {
        try {
            file.getParentFile().mkdirs();

            g_2 sink = o.c(o.f(file));
            sink.f0(source);
            sink.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            source.close();
            file.delete();
        }
    }
}
