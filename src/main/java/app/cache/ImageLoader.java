package app.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.data.cache.net.HttpClientProvider;
import app.data.cache.net.ProgressResponseBody;
import app.data.cache.net.RequestFactory;
import app.util.NetworkUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.g_2;
import io.reactivex.h_2;
import io.reactivex.i_2;
import io.reactivex.n_2;
import io.reactivex.x.d_2;
import io.reactivex.x.e_2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.f_2;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

import obvelor.com.mangaauto.data.db.entity.HTImage;
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener;

/**
 * Loads pages from an offline file, the disk cache or the network, one queued task at a time.
 * Status is 1 while checking, 2 while downloading, 3 when a file is ready, 4, 5 or 6 on failure,
 * and 7 for placeholders.
 */
public class ImageLoader  {

    private DiskCache diskCache;
    private PriorityBlockingQueue<ImageTask> pendingTasks;
    private z client;
    private HttpClientProvider cacheHelper;
    private RequestFactory requestFactory;
    private io.reactivex.disposables.a disposables;
    private v headers;
    private Context context;


    public ImageLoader(Context context,DiskCache diskCache) {
        this.context=context;
        pendingTasks = new PriorityBlockingQueue<>();
        this.diskCache = new DiskCache(context);
        cacheHelper = new HttpClientProvider(context);
        client = cacheHelper.client;
        requestFactory = new RequestFactory();

        v.a ab = new v.a();
        // Sent with every image request through buildRequest.
        ab.a("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)");

        headers = ab.d();
        disposables = new io.reactivex.disposables.a();
    }

    /**
     * Runs the blocking call when subscribed and emits its single response. Cancelling the
     * subscriber cancels the HTTP call.
     */
    private g_2<c0> callToSingle(final f_2 call) {
        return g_2.g(new i_2<c0>() {
            @Override
            public void a(h_2<c0> e) throws Exception {
                try {
                    okhttp3.c0 response = call.h();
                    // Neither an item nor an error is emitted once the subscriber has cancelled.
                    if (!e.isCancelled()) {
                        e.c(response);
                        e.onComplete();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (!e.isCancelled()) {
                        e.a(exception);
                    }
                }
            }
        }, BackpressureStrategy.BUFFER)
                .j(new io.reactivex.x.a() {
                    @Override
                    public void run() throws Exception {
                        call.cancel();
                    }
                });
    }

    private g_2<c0> fetchChecked(f_2 call) {
        return callToSingle(call).n(new d_2<c0>() {
            @Override
            public void d(okhttp3.c0 response) throws Exception {
                // A rejected response is closed and raised as "HTTP error " plus t().
                // loadImageIfNeeded compares against this exact text, for example "HTTP error
                // 410".
                if (!response.W()) {
                    response.close();
                    throw new Exception("HTTP error " + response.t());
                }
            }
        });
    }

    private g_2<c0> fetchResponse(HTImage image){
        okhttp3.a0 request = buildRequest(image);
        f_2 call = buildCall(client, request, image);
        return fetchChecked(call);
    }



    private g_2<HTImage> downloadImage(final HTImage image) {
        image.setStatusValue(2);
        return fetchResponse(image)
                .n(new d_2<okhttp3.c0>() {
                    @Override
                    public void d(okhttp3.c0 response) throws Exception {
                        Log.d("imgcache", "putImageToCache: ");
                        // writeResponse closes the response body on every path.
                        diskCache.writeResponse(image.getUrl(), response);

                    }
                })
                .y(new e_2<okhttp3.c0, HTImage>() {
                    @Override
                    public HTImage apply(okhttp3.c0 response) throws Exception {
                        // The response itself is dropped. The next step reads the cached file by
                        // url.
                        return image;
                    }
                });
    }

    /**
     * A null image yields null instead of a stream.
     */
    private g_2<HTImage> loadImage(final HTImage image) {
        if (image != null) {
            image.setStatusValue(1);
            // An existing offline file wins, and the disk cache and network are not touched.
            if (!TextUtils.isEmpty(image.getOffUrl()) && new File(image.getOffUrl()).exists()) {
                image.setStatusValue(3);
                return g_2.x(image);
            } else {
                return loadImageIfNeeded(image);
            }
        }
        return null;
    }

    private g_2<HTImage> loadImageIfNeeded(final HTImage image) {
        // An image that already has a uri is emitted unchanged and stays at status 1.
        if (image.getUri() != null) {
            return g_2.x(image);
        }
        return g_2.x(image)
                .r(new e_2<HTImage, l.a.a<HTImage>>() {
                    @Override
                    public l.a.a<HTImage> apply(HTImage value) throws Exception {
                        // On a cache miss, a missing connection fails with "No connection", which
                        // ends as status 5.
                        if (!diskCache.hasEntry(image.getUrl())) {
                            if (!NetworkUtil.isConnected(context)) {
                                throw new Exception("No connection");
                            }

                            return downloadImage(image);
                        }
                        return g_2.x(image);
                    }
                })
                .n(new d_2<HTImage>() {
                    @Override
                    public void d(HTImage value) throws Exception {

                        Log.d("imgcache", "page position = " + image.getId());
                        // Points the uri at the cache file, md5(url) plus ".0".
                        image.setUri(Uri.fromFile(diskCache.getFile(image.getUrl())));
                        image.setStatusValue(3);
                    }
                })
                .l(new d_2<Throwable>() {
                    @Override
                    public void d(Throwable e) throws Exception {
                        Log.d("ChapterLoader", "OnError: " + e.getMessage().toString());
                        // Matches on message text: connection-type failures give 5, "HTTP error
                        // 410" gives 6, anything else gives 4. The next step turns every error
                        // back into the image, so it keeps its status.
                        if (e.getMessage().toString().contains("No source or fetching interrupted")
                                || e.getMessage().toString().contains("No connection")
                                ||e.getMessage().toString().contains("Failed to connect")) {
                            image.setStatusValue(5);
                        } else if (e.getMessage().equalsIgnoreCase("HTTP error 410")) {
                            image.setStatusValue(6);
                        } else {
                            image.setStatusValue(4);
                        }
                    }
                })
                .F(new e_2<Throwable, HTImage>() {
                    @Override
                    public HTImage apply(Throwable throwable) throws Exception {
                        return image;
                    }
                });
    }

    // Wraps every response body so the listener is told about download progress
    private f_2 buildCall(z client, a0 request, final ProgressListener listener) {
        z.a clientBuilder = client.y();
        clientBuilder.c(null);
        clientBuilder.a(new x() {
            @Override
            public c0 a(x.a chain) throws IOException {
                okhttp3.c0 originalResponse = chain.a(chain.b());
                okhttp3.c0.a builder = originalResponse.j0();
                builder.b(new ProgressResponseBody(originalResponse.a(), listener));
                return builder.c();
            }
        });
        // A separate client is built for every image, so the progress interceptor is not added to
        // the shared one.
        return clientBuilder.b().z(request);
    }


    public a0 buildRequest(final HTImage image) {
        return requestFactory.create(image.getUrl(), headers, null);
    }

    private void startQueue() {
        disposables.b(
                g_2.i(new Callable<l.a.a<?>>() {
                    @Override
                    public l.a.a<?> call() throws Exception {
                        try {
                            // take() blocks until a task is queued. An exception here yields a
                            // status-7 placeholder, and the filter below drops it.
                            ImageTask page = pendingTasks.take();
                            HTImage image = page.image;
                            if (image == null) {
                                image = new HTImage();
                                image.setStatusValue(7);
                            }
                            return g_2.x(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                            n_2.l(e);
                            HTImage image = new HTImage();
                            image.setStatusValue(7);
                            return g_2.x(image);
                        }
                    }
                })
                        .q(new io.reactivex.x.g_2<Object>() {
                            @Override
                            public boolean a(Object o) throws Exception {
                                // Only status 0 is loaded. enqueue leaves the status as it is,
                                // while reload resets it to 0.
                                return ((HTImage) o).getStatus() == 0;
                            }
                        })
                        .e(new e_2<Object, l.a.a<HTImage>>() {
                            @Override
                            public l.a.a<HTImage> apply(Object object) throws Exception {
                                return loadImage((HTImage) object);
                            }
                        })
                        .G()
                        .Q(io.reactivex.b0.a.c())
                        .L(new d_2<HTImage>() {
                            @Override
                            public void d(HTImage image) throws Exception {

                                Log.d("imgcache", "call: "+image.getUrl());
                            }
                        }, new d_2<Throwable>() {
                            @Override
                            public void d(Throwable throwable) throws Exception {
                                // Interrupts are not printed, since they are expected when
                                // disposal hits a blocked take().
                                if (!(throwable instanceof InterruptedException)) {
                                    throwable.printStackTrace();
                                }
                            }
                        })
        );
    }

    /**
     * Drops queued tasks as well. restart calls start again afterwards.
     */
    public void cancelAll() {
        disposables.d();
        pendingTasks.clear();
    }

    public void start() {
        startQueue();
    }

    public void enqueue(HTImage image) {
        // Priority 1 runs ahead of reloads, which use 2.
        pendingTasks.offer(new ImageTask(image, 1));
    }

    public void restart() {
        cancelAll();
        start();
    }

    public void reload(HTImage image) {
        if (image != null) {
            // Reset to 0 so the queue filter accepts the image again.
            image.setStatusValue(0);

            if (image.getUri() != null) {
                // Keeps the last path segment, for example "/x/abc.0" gives "abc.0". removeEntry
                // then strips ".0".
                String filename = image.getUri().getEncodedPath();
                int pos = filename.lastIndexOf("/");
                if (pos != -1) {
                    filename = filename.substring(pos + 1, filename.length());
                }
                if (image.getUri() != null) {
                    diskCache.removeEntry(filename);
                }
            }
            pendingTasks.offer(new ImageTask(image, 2));
        }
    }
}
