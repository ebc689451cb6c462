/*
 * Immutable download step: two shared constants for started and completed, plus a new instance for
 * each failure that carries its cause.
 */
package com.privolor.livewallpaper.helper;

/**
 * One step of a download: started, then completed or failed.
 */
public class WallpaperDownloadState {

    public static final WallpaperDownloadState STARTED = new WallpaperDownloadState(null, false);
    public static final WallpaperDownloadState COMPLETED = new WallpaperDownloadState(null, true);

    private final Throwable error;
    private final boolean completed;

    private WallpaperDownloadState(Throwable error, boolean completed) {
        this.error = error;
        this.completed = completed;
    }

    public static WallpaperDownloadState failed(Throwable error) {
        return new WallpaperDownloadState(error, false);
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Tests the error, so a state counts as failed only when it holds a non-null throwable;
     * STARTED is neither completed nor failed.
     */
    public boolean isFailed() {
        return error != null;
    }
}
