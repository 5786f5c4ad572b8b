/*
 * Implements the apply operations for one material item on top of shared singletons.
 * ThemeDownloader fetches by video URL and reports back through the screen's callback,
 * ThemeManager maps the URL to a local file, and the application object holds the currently
 * applied path. No download state is kept here; it is read from those objects each time it is
 * asked for.
 */
package com.raltara.ui.activity.download;

import android.text.TextUtils;

import com.raltara.app.RaltaRaApplication;
import com.raltara.util.CachePaths;
import com.raltara.util.ThemeDownloader;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.contract.ApplyContract;

import java.io.File;

public class DownloadApplyPresenter implements ApplyContract.ApplyPresenter {
    private MaterialItem item;
    ApplyContract.DownloadCallback callback;
    private boolean paused = false;

    public DownloadApplyPresenter(MaterialItem item, ApplyContract.DownloadCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void download() {
        // The downloaded file path is dropped; callers re-check isDownloaded, which looks at the
        // file itself.
        ThemeDownloader.getInstance().fetch(item.getVideo_url(), new ThemeDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                callback.onSuccess();
            }

            @Override
            public void onProgress(int percent) {
                callback.onProgress(percent);
            }

            @Override
            public void onFailure() {
                callback.onError();
            }
        });
    }

    @Override
    public boolean isDownloaded() {
        // No URL and no local path means not downloaded. With no URL but a local path, only the
        // two bundled cache paths count as downloaded; with a URL, the local file must exist.
        if (TextUtils.isEmpty(item.getVideo_url()) && TextUtils.isEmpty(ThemeManager.toLocalPath(item.getVideo_url()))) {
            return false;
        } else {
            if (TextUtils.isEmpty(item.getVideo_url())) {
                return CachePaths.video001Path.equals(ThemeManager.toLocalPath(item.getVideo_url())) ||
                        CachePaths.video002Path.equals(ThemeManager.toLocalPath(item.getVideo_url()));
            } else {
                File f = new File(ThemeManager.toLocalPath(item.getVideo_url()));
                return f.exists();
            }
        }

    }

    @Override
    public boolean isApplied() {
        if (this.getItem() == null) {
            return false;
        } else {
            // Compares the application's applying path with the item's local path, not with its
            // URL.
            return RaltaRaApplication.getApplyingUriPath().equals(ThemeManager.toLocalPath(item.getVideo_url()));
        }
    }


    @Override
    public void apply() {
        RaltaRaApplication.setApplyingUriPath(item.getVideo_url());
    }

    @Override

    public MaterialItem getItem() {
        return item;

    }

    @Override
    public boolean isDownloading() {
        // A download counts as running while the downloader holds a callback for this URL.
        return ThemeDownloader.getInstance().hasCallback(item.getVideo_url());
    }
}
