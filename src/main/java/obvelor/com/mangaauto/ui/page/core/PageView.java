/*
 * Shows one HTImage page in a reader and switches its child views as the page's load status
 * changes. bind finds the children, sets up either a SubsamplingScaleImageView or a PhotoView, and
 * installs a fresh BehaviorRelay on the page whose values are observed on the main thread and
 * passed to checkStatus. checkStatus maps each status to a show method that toggles the progress
 * area, retry button and image views, and attaches or detaches the percentage callback. Taps on
 * the scale view are split into left, middle and right thirds of the display width and forwarded
 * to a GesturePagerListener.
 */
package obvelor.com.mangaauto.ui.page.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.trithuc.supermangapro.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import log.Logger;

import obvelor.com.mangaauto.data.db.entity.HTImage;
import obvelor.com.mangaauto.ui.page.PageImageActivity;
import obvelor.com.mangaauto.ui.page.core.listener.PageClickListener;
import obvelor.com.mangaauto.ui.page.core.listener.PageProgressCallback;
import obvelor.com.mangaauto.utils.view.ViewUtils;
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener;
import obvelor.com.mangaauto.utils.view.photoview.PhotoView;

public class PageView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView progressText;
    private PhotoView imageView;
    /**
     * Used for Glide loads and checked against PageImageActivity; the progress callback casts it
     * to Activity, so it must be one for progress updates to work.
     */
    private Context context;
    private LinearLayout progressContainer;
    private Button retryButton;
    /**
     * The page currently bound; it is replaced on each bind and read by the retry button, status
     * handling and showImage.
     */
    public HTImage page;
    private SubsamplingScaleImageView scaleView;
    /**
     * Set in bind: true shows the page in scaleView, false in the PhotoView imageView.
     */
    private boolean useScaleView = false;
    private PageClickListener listener;
    private TextView positionText;
    /**
     * Starts empty so that log lines written before the first bind still build.
     */
    private String pageLabel ="";

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * A new relay is made on each bind, so statuses from the page shown before no longer reach
     * this view.
     */
    private BehaviorRelay<Integer> behaviorRelay;
    /**
     * Rebuilt in bind; the error drawable replaces failed loads, and DiskCacheStrategy.DATA caches
     * the retrieved source data rather than transformed results.
     */
    private RequestOptions requestOptions;
    private Disposable disposable;
    /**
     * Must run after the layout with the ids below is inflated into this view, because every show
     * method uses the views found here; findViewById returns null for a missing id.
     */
    public void bind(GesturePagerListener gestureListener,
                     HTImage page, boolean useScaleView, PageClickListener listener, String pageLabel) {
        this.page = page;
        this.useScaleView = useScaleView;
        this.gestureListener = gestureListener;
        this.listener = listener;

        requestOptions = new RequestOptions()
                .error(R.drawable.ic_error)
                .diskCacheStrategy(DiskCacheStrategy.DATA);


        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress);
        progressText = findViewById(R.id.progress_text);

        imageView = findViewById(R.id.image_view);
        imageView.setGesturePagerListener(gestureListener);
        retryButton = findViewById(R.id.retry_button);
        scaleView = findViewById(R.id.imageScaleView);
        positionText = findViewById(R.id.tv_page_position);
        positionText.setText(pageLabel);
        this.pageLabel = pageLabel;
        // Only the scale view gets the touch listener and tile size; the PhotoView gets taps
        // through setGesturePagerListener above.
        if (useScaleView) {
            scaleView.setMaxTileSize(ViewUtils.getMaxTileSize());
            scaleView.setOnTouchListener(touchListener);
            // This listener only logs; the visible error state still comes from checkStatus.
            scaleView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener(){
                @Override
                public void onImageLoadError(Exception e) {
                    super.onImageLoadError(e);
                    Log.d("imageScaleView", "onImageLoadError: ");

                }

                @Override
                public void onReady() {
                    super.onReady();
                    Log.d("imageScaleView", "onReady: ");

                }
            });
        }
        // Reads PageView.this.listener at click time, so the listener from the latest bind handles
        // the retry, and nothing happens while it is null.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PageView.this.listener != null) {
                    PageView.this.listener.onReloadPage(PageView.this.page);
                }
            }
        });
        // Subscribing before the first status check means any status pushed onto the new relay
        // from then on updates the views.
        subscribeProgress();

        // LOAD_INTERRUPTED asks the listener to reload the page instead of rendering it
        if (page.getStatus() == HTImage.LOAD_INTERRUPTED) {
            if (this.listener != null) {
                this.listener.onReloadPage(this.page);
            }
        } else {
            checkStatus(page.getStatus());
        }

    }

    private void subscribeProgress() {
		// Disposing first stops a reused view from reacting to statuses of the page it showed
		// before.
		if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
		// A new relay holds no value yet, so subscribing replays nothing; the direct checkStatus
		// call in bind covers the current status.
		behaviorRelay = BehaviorRelay.create();
		page.setBehaviorRelay(behaviorRelay);
		// Delivery is moved to the main thread because checkStatus changes views.
		disposable = behaviorRelay.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer status) throws Exception {
						checkStatus(status);
					}
				});
    }


    private void checkStatus(int status) {
        Logger.verbose("checkStatus: " + status + " on " + pageLabel);

        // Example: QUEUE shows the spinner; DOWNLOAD_IMAGE attaches progressListener, whose
        // onProgress(42) shows 42%; READY then shows the image and detaches it. QUEUE and
        // LOAD_PAGE leave an attached listener in place, and statuses not listed change nothing.
        switch (status) {
            case HTImage.QUEUE:
                showPlaceholder(); break;
            case HTImage.LOAD_PAGE:{
                showDownloading();
                break;
            }
            case HTImage.DOWNLOAD_IMAGE:{
                page.setOnPageDownloadProgress(progressListener);
                showProgress();
                break;
            }
            case HTImage.READY: {
                showImage();
                page.removeOnPageDownloadProgress();
                break;
            }
            case HTImage.ERROR: {
                showError();
                page.removeOnPageDownloadProgress();

                break;
            }
            case HTImage.LOAD_INTERRUPTED:{
                showRetry();
                page.removeOnPageDownloadProgress();
                break;
            }
            // Falls through into default, which only breaks, so the fall-through has no effect.
            case HTImage.LOAD_IMAGE_ERROR_410:
                showError();
                page.removeOnPageDownloadProgress();
                // Only LOAD_IMAGE_ERROR_410 also asks the hosting activity to refresh.
                notifyActivity();
            default: break;
        }
    }

    private void notifyActivity() {
        // Any other kind of context skips the refresh without error.
        if (context instanceof PageImageActivity) {
            ((PageImageActivity) context).refreshFragment();
        }
    }

    private void showPlaceholder() {
        progressContainer.setVisibility(VISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(GONE);
        scaleView.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }


    private void showDownloading() {
        progressContainer.setVisibility(VISIBLE);
        progressText.setVisibility(VISIBLE);
        progressText.setText("Downloading...");
        scaleView.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    /**
     * Sets no text itself; the previous text, such as Downloading..., stays until the first
     * onProgress call replaces it.
     */
    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        scaleView.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    /**
     * Uses the PhotoView for the error drawable whatever the value of useScaleView.
     */
    private void showError() {
        progressContainer.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        Glide.with(context).load(R.drawable.ic_error).into(imageView);
    }

    /**
     * The only state that shows retryButton, whose click asks the listener to reload.
     */
    private void showRetry() {
        progressContainer.setVisibility(GONE);
        progressText.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        scaleView.setVisibility(GONE);
    }

    /**
     * Prefers the offline file: if getOffUrl is non-empty and names an existing file it is loaded,
     * otherwise the page URI is. Example: an offline path whose file was deleted fails exists()
     * and falls back to getUri. getOffUrl must not be null, since isEmpty is called on it.
     */
    private void showImage() {
        progressContainer.setVisibility(GONE);
        progressText.setVisibility(GONE);
        if (useScaleView) {
            scaleView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            if(!page.getOffUrl().isEmpty() && new File(page.getOffUrl()).exists()){
                scaleView.setImage(ImageSource.uri(page.getOffUrl()));
            } else {
                scaleView.setImage(ImageSource.uri(page.getUri()));
            }
        } else {
            scaleView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);

            if(!page.getOffUrl().isEmpty() && new File(page.getOffUrl()).exists()){
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(page.getOffUrl()).apply(requestOptions);
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(imageView);
            } else {
                // Glide receives a File built from the URI's path, so this branch reads the URI as
                // a local file path.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(new File(page.getUri().getPath()))
                        .apply(requestOptions);
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(imageView);
            }

        }
    }

    /**
     * Only confirmed single taps are handled; other gestures keep the SimpleOnGestureListener
     * defaults.
     */
    private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            GesturePagerListener listener = gestureListener;
            if (listener != null) {
                float x = e.getX();
                float y = e.getY();
                //Split image in 3 vertical sections
                WindowManager wm = (WindowManager) imageView.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int w = size.x;

                if (x > w * 2 / 3) {
                    gestureListener.onSingleTapRight();
                } else if (x < w / 3) {
                    gestureListener.onSingleTapLeft();
                } else {
                    gestureListener.onSingleTapMiddle();
                }
            }
            return false;
        }
    });
    /**
     * Passes every event to gestureDetector and returns false, so the scale view still runs its
     * own touch handling.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };


    // region PROGRESS LISTENER

    private PageProgressCallback progressListener = new PageProgressCallback() {
        // Posted with runOnUiThread so the text changes on the UI thread whichever thread reports
        // progress. Example: 42 becomes 42%.
        @Override
        public void onProgress(final int progress) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(progress + "%");
                }
            });
        }
    };
    // endregion

    // region GESTURE LISTENER
    private GesturePagerListener gestureListener;
    // endregion

    @Override
    protected void onDetachedFromWindow() {
        // Only logs; the relay subscription and progress listener stay until the next bind
        // replaces them.
        Logger.verbose("onDetachedFromWindow " + pageLabel);
        super.onDetachedFromWindow();
    }
}
