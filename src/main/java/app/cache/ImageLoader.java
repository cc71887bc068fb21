/*
 * Loads images into the DiskCache from a priority queue drained by a background RxJava loop.
 * Callers enqueue or reload HTImage objects as ImageTasks. Each loop takes one task at a time,
 * drops images whose status is not QUEUE, and runs the rest through loadImage. That path uses an
 * existing offline file or uri, or else checks the cache and, on a miss, downloads through OkHttp
 * straight into the cache. It then sets the image's uri and status. Download failures become
 * statuses on the image instead of ending the loop, and nothing is processed until start is
 * called.
 */
package app.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.data.cache.net.HttpClientProvider;
import app.data.cache.net.ProgressResponseBody;
import app.data.cache.net.RequestFactory;
import app.ext.CommonExtKt;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import obvelor.com.mangaauto.data.db.entity.HTImage;
import org.reactivestreams.Publisher;
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener;

public class ImageLoader  {

    private DiskCache diskCache;
    /**
     * Ordered by ImageTask.compareTo, so reload's priority-2 tasks wait behind enqueue's
     * priority-1 tasks; the loop reads this field on every take, so cancelAll can swap it.
     */
    private PriorityBlockingQueue<ImageTask> pendingTasks;
    private OkHttpClient client;
    private HttpClientProvider clientProvider;
    private RequestFactory requestFactory;
    /**
     * Holds each loop started by start, so cancelAll can dispose all of them at once.
     */
    private CompositeDisposable disposables;
    /**
     * Built once here and sent with every request from buildRequest.
     */
    private Headers headers;
    private Context context;


    /**
     * The OkHttpClient comes from HttpClientProvider; buildCall derives a per-call copy from it
     * rather than changing it.
     */
    public ImageLoader(Context context,DiskCache diskCache) {
        this.context=context;
        pendingTasks = new PriorityBlockingQueue<>();
        this.diskCache = diskCache;
        clientProvider = new HttpClientProvider(context);
        client = clientProvider.client;
        requestFactory = new RequestFactory();

        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)");

        headers = headersBuilder.build();
        disposables = new CompositeDisposable();
    }

    /**
     * Runs the call synchronously on the subscribing thread and emits the single response.
     * Cancelling the subscription cancels the OkHttp call, which makes a blocked execute() fail
     * instead of finishing the download.
     */
    private Flowable<Response> callToFlowable(final Call call) {
        return Flowable.create(new FlowableOnSubscribe<Response>() {
            @Override
            public void subscribe(FlowableEmitter<Response> e) throws Exception {
                try {
                    okhttp3.Response response = call.execute();
                    // Neither an item nor an error is emitted once the subscriber has
                    // cancelled; the response is then closed.
                    if (!e.isCancelled()) {
                        e.onNext(response);
                        e.onComplete();
                    } else {
                        response.close();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (!e.isCancelled()) {
                        e.onError(exception);
                    }
                }
            }
        }, BackpressureStrategy.BUFFER)
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        call.cancel();
                    }
                });
    }

    /**
     * Only responses with isSuccessful, that is codes 200 to 299, go downstream. A 410 becomes
     * "HTTP error 410" and ends up as LOAD_IMAGE_ERROR_410, while a 404 ends up as ERROR.
     */
    private Flowable<Response> fetchChecked(Call call) {
        return callToFlowable(call).doOnNext(new Consumer<Response>() {
            @Override
            public void accept(okhttp3.Response response) throws Exception {
                // A rejected response is closed and raised as "HTTP error " plus code().
                // loadImageIfNeeded compares against this exact text, for example "HTTP error
                // 410".
                if (!response.isSuccessful()) {
                    response.close();
                    throw new Exception("HTTP error " + response.code());
                }
            }
        });
    }

    /**
     * The image is passed as the ProgressListener, so body progress for this download is reported
     * to that HTImage.
     */
    private Flowable<Response> fetchResponse(HTImage image){
        okhttp3.Request request = buildRequest(image);
        Call call = buildCall(client, request, image);
        return fetchChecked(call);
    }



    /**
     * The DOWNLOAD_IMAGE status is set when this Flowable is built. The whole body is written to
     * the cache inside doOnNext, so the image that map emits means the file is in place; a failed
     * write errors the stream with writeResponse's message.
     */
    private Flowable<HTImage> downloadImage(final HTImage image) {
        image.setStatusValue(HTImage.DOWNLOAD_IMAGE);
        return fetchResponse(image)
                .doOnNext(new Consumer<okhttp3.Response>() {
                    @Override
                    public void accept(okhttp3.Response response) throws Exception {
                        Log.d("imgcache", "putImageToCache: ");
                        diskCache.writeResponse(image.getUrl(), response);

                    }
                })
                .map(new Function<okhttp3.Response, HTImage>() {
                    @Override
                    public HTImage apply(okhttp3.Response response) throws Exception {
                        return image;
                    }
                });
    }

    /**
     * A non-empty offUrl naming an existing file wins over the cache and yields READY at once;
     * otherwise loading goes through loadImageIfNeeded. startQueue replaces a null image with a
     * placeholder before it gets here.
     */
    private Flowable<HTImage> loadImage(final HTImage image) {
        if (image != null) {
            image.setStatusValue(HTImage.LOAD_PAGE);
            if (!TextUtils.isEmpty(image.getOffUrl()) && new File(image.getOffUrl()).exists()) {
                image.setStatusValue(HTImage.READY);
                return Flowable.just(image);
            } else {
                return loadImageIfNeeded(image);
            }
        }
        return null;
    }

    /**
     * An image that already has a uri is emitted as it is, with no cache check and no download.
     */
    private Flowable<HTImage> loadImageIfNeeded(final HTImage image) {
        if (image.getUri() != null) {
            return Flowable.just(image);
        }
        return Flowable.just(image)
                .flatMap(new Function<HTImage, Publisher<HTImage>>() {
                    @Override
                    public Publisher<HTImage> apply(HTImage value) throws Exception {
                        // The cache is checked only when flatMap runs, at subscription. A miss
                        // without network fails at once with "No connection", which doOnError
                        // below maps to LOAD_INTERRUPTED.
                        if (!diskCache.hasEntry(image.getUrl())) {
                            if (!CommonExtKt.isNetworkConnected(context)) {
                                throw new Exception("No connection");
                            }

                            return downloadImage(image);
                        }
                        return Flowable.just(image);
                    }
                })
                .doOnNext(new Consumer<HTImage>() {
                    @Override
                    public void accept(HTImage value) throws Exception {

                        Log.d("imgcache", "page position = " + image.getId());
                        // Runs for a cache hit and after a fresh download alike, pointing uri at
                        // the entry's value file from DiskCache.getFile.
                        image.setUri(Uri.fromFile(diskCache.getFile(image.getUrl())));
                        image.setStatusValue(HTImage.READY);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Log.d("ChapterLoader", "OnError: " + e.getMessage());
                        String message = String.valueOf(e.getMessage());
                        // The first test catches writeResponse's message, the network check and
                        // connect failures. A message of exactly "HTTP error 410", in any case,
                        // gets its own status, and everything else is ERROR. String.valueOf turns
                        // a null message into "null", which lands in ERROR.
                        if (message.contains("No source or fetching interrupted")
                                || message.contains("No connection")
                                ||message.contains("Failed to connect")) {
                            image.setStatusValue(HTImage.LOAD_INTERRUPTED);
                        } else if (message.equalsIgnoreCase("HTTP error 410")) {
                            image.setStatusValue(HTImage.LOAD_IMAGE_ERROR_410);
                        } else {
                            image.setStatusValue(HTImage.ERROR);
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, HTImage>() {
                    // Swallowing the error keeps the concatMap in startQueue alive for later
                    // tasks; the caller reads the outcome from the image's status.
                    @Override
                    public HTImage apply(Throwable throwable) throws Exception {
                        return image;
                    }
                });
    }

    // Wraps every response body so the listener is told about download progress
    private Call buildCall(OkHttpClient client, Request request, final ProgressListener listener) {
        // newBuilder shares the base client's pool and dispatcher. cache(null) keeps OkHttp's
        // response cache out, since network interceptors do not run for cached responses and
        // progress would then go unreported.
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        clientBuilder.cache(null);
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                okhttp3.Response.Builder builder = originalResponse.newBuilder();
                builder.body(new ProgressResponseBody(originalResponse.body(), listener));
                return builder.build();
            }
        });
        return clientBuilder.build().newCall(request);
    }


    public Request buildRequest(final HTImage image) {
        return requestFactory.create(image.getUrl(), headers, null);
    }

    /**
     * Each cycle, defer blocks in take() on an io thread until a task arrives. It emits the image,
     * or a NULL-status placeholder when the task has no image or take fails. The filter and
     * concatMap then load QUEUE images one at a time, and repeat() subscribes again for the next
     * task. Errors that reach the subscriber are printed unless they are InterruptedException.
     */
    private void startQueue() {
        disposables.add(
                Flowable.defer(new Callable<Publisher<?>>() {
                    @Override
                    public Publisher<?> call() throws Exception {
                        try {
                            ImageTask task = pendingTasks.take();
                            HTImage image = task.image;
                            if (image == null) {
                                image = new HTImage();
                                image.setStatusValue(HTImage.NULL);
                            }
                            return Flowable.just(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                            HTImage image = new HTImage();
                            image.setStatusValue(HTImage.NULL);
                            return Flowable.just(image);
                        }
                    }
                })
                        .filter(new Predicate<Object>() {
                            @Override
                            public boolean test(Object o) throws Exception {
                                // NULL placeholders are dropped here, as is any enqueued image
                                // whose status is not already QUEUE; reload sets QUEUE itself.
                                return ((HTImage) o).getStatus() == HTImage.QUEUE;
                            }
                        })
                        .concatMap(new Function<Object, Publisher<HTImage>>() {
                            @Override
                            public Publisher<HTImage> apply(Object object) throws Exception {
                                return loadImage((HTImage) object);
                            }
                        })
                        .repeat()
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<HTImage>() {
                            @Override
                            public void accept(HTImage image) throws Exception {

                                Log.d("imgcache", "call: "+image.getUrl());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (!(throwable instanceof InterruptedException)) {
                                    throwable.printStackTrace();
                                }
                            }
                        })
        );
    }

    /**
     * Stops every running loop without starting a new one; tasks left in the old queue are
     * dropped, and start or restart must be called to resume.
     */
    public void cancelAll() {
        disposables.clear();
        // a new queue: the stopped loader may still be taking from the old one
        pendingTasks = new PriorityBlockingQueue<>();
    }

    public void start() {
        startQueue();
    }

    /**
     * Priority 1 puts this ahead of any reload task, and enqueued images come out first in, first
     * out. The image is only loaded if its status is already QUEUE.
     */
    public void enqueue(HTImage image) {
        pendingTasks.offer(new ImageTask(image, 1));
    }

    public void restart() {
        cancelAll();
        start();
    }

    /**
     * Evicts the cached file behind the image's current uri so the next load downloads again, then
     * queues it at priority 2, behind enqueued work. For example, a uri path ending in
     * /image_disk_cache/abc123.0 gives the file name abc123.0, which evicts key abc123.
     */
    public void reload(HTImage image) {
        if (image != null) {
            image.setStatusValue(HTImage.QUEUE);

            if (image.getUri() != null) {
                String filename = image.getUri().getEncodedPath();
                int pos = filename.lastIndexOf("/");
                if (pos != -1) {
                    filename = filename.substring(pos + 1, filename.length());
                }
                if (image.getUri() != null) {
                    diskCache.removeEntry(filename);
                }
                // Without its uri the image is loaded again, not taken as already loaded.
                image.setUri(null);
            }
            pendingTasks.offer(new ImageTask(image, 2));
        }
    }
}
