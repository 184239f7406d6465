package nl.brabetor.app.service.notification;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.squareup.picasso.Picasso;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Downloads a notification's image in the background through Picasso, scaled down to fit 720x720.
 * The caller waits on getTask (NotificationService waits at most 6 s) and closes the download
 * when it gives up.
 */
public class ImageDownload implements Closeable {
    private final String url;
    private final TaskCompletionSource<Bitmap> taskSource = new TaskCompletionSource<>();
    private Future<?> future;

    private ImageDownload(String url) {
        this.url = url;
    }

    /**
     * Returns null for an empty or malformed url, so no download starts.
     */
    public static ImageDownload create(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || !URLUtil.isNetworkUrl(imageUrl)) {
            Log.w("ImageDownload", "Not downloading image, bad URL: " + imageUrl);
            return null;
        }
        return new ImageDownload(imageUrl);
    }

    public void start(ExecutorService executor) {
        future = executor.submit(() -> {
            try {
                taskSource.setResult(Picasso.get().load(url).resize(720, 720).centerInside().onlyScaleDown().get());
            } catch (Exception e) {
                taskSource.setException(e);
            }
        });
    }

    public Task<Bitmap> getTask() {
        return taskSource.getTask();
    }

    /**
     * Cancels the download, interrupting it if it runs.
     */
    @Override
    public void close() {
        if (future != null)
            future.cancel(true);
    }
}
