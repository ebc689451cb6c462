/*
 * Downloads a call screen by id into the apps folder from WallpaperDiskManager and reports
 * progress as WallpaperDownloadState values on an Observable. The copy runs on the io scheduler
 * and the states are delivered on the main thread. Bytes go to a temporary file that is renamed
 * onto the id only after a complete copy, so isDownloaded sees either nothing or a whole file.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.helper.WallpaperDownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads call screens from the content server into WallpaperDiskManager's folder.
 */
public class CallScreenDownloadHelper {

    /** The content server: a setting, pointing at this machine. */
    static final String BASE_URL = "http://localhost:8787/callscreens/";

    /**
     * Main-looper handler whose post method serves as the executor for delivering states, so
     * subscribers receive them on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A call screen counts as downloaded once a regular file exists under its id; the .part file
     * written during a download never matches.
     */
    public static boolean isDownloaded(Context context, String id) {
        return getFile(context, id).isFile();
    }

    /**
     * Downloads on a background thread and reports on the main thread: STARTED, then COMPLETED or
     * a failed state. A partial file is never left under the id.
     */
    public static Observable<WallpaperDownloadState> download(Context context, String id) {
        // The target is resolved when download is called, which also creates the folder, not when
        // the Observable is subscribed.
        File file = getFile(context, id);
        // The work runs once per subscription, so subscribing twice downloads twice.
        return Observable.<WallpaperDownloadState>create(emitter -> {
            emitter.onNext(WallpaperDownloadState.STARTED);
            File partial = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + id).openConnection();
                try {
                    // Any status other than 200, redirects included, becomes an IOException and so
                    // a failed state rather than an error on the stream.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + id);
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at end of stream, and only the bytes actually read are
                        // written, so a last chunk of 100 bytes writes 100 from the 8192-byte
                        // buffer.
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                        }
                    }
                } finally {
                    // Disconnect runs whether the copy succeeded or threw, and before the rename.
                    connection.disconnect();
                }
                // renameTo reports failure by returning false, so it is turned into an IOException
                // to reach the same cleanup and failed state.
                if (!partial.renameTo(file)) {
                    throw new IOException("Cannot save " + file);
                }
                emitter.onNext(WallpaperDownloadState.COMPLETED);
            } catch (IOException e) {
                // Removes any partial bytes so the next attempt starts clean; exceptions other
                // than IOException are not caught here and reach subscribers as onError.
                partial.delete();
                emitter.onNext(WallpaperDownloadState.failed(e));
            }
            // The stream completes after its last state, so subscribers know the download is over
            // whether it succeeded or failed.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(mainHandler::post));
    }

    private static File getFile(Context context, String id) {
        return new File(WallpaperDiskManager.getAppsDir(context, ""), id);
    }
}
