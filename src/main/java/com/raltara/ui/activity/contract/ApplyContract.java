/*
 * Defines the three roles of the apply screen: the view the presenter drives, the
 * download-and-apply operations on one item, and the callback through which download results come
 * back. ApplyActivityPresenter drives the view against these roles, and DownloadApplyPresenter
 * implements the operations.
 */
package com.raltara.ui.activity.contract;

import android.view.animation.Animation;

import com.raltara.model.MaterialItem;

public interface ApplyContract {
    interface ApplyView {

        void setDownloadProgress(int progress);

        void setGiftAnimation(Animation animation);

        void setButtonText(String text);

        void setGiftVisible(boolean visible);

        /**
         * whichStep is 0 for missing call permissions and 1 for a disabled notification listener,
         * as handleClick passes them.
         */
        void showPermissionStep(int whichStep);

        void showAppliedToast();

        void hideLoading();

        void showVoiceHint();

        void showApplyDone();

        void playGiftAnimation();
    }

    interface ApplyPresenter {
        void download();

        boolean isDownloaded();

        boolean isApplied();

        void apply();

        MaterialItem getItem();

        boolean isDownloading();
    }

    interface DownloadCallback {
        void onSuccess();

        void onProgress(int progress);

        void onError();
    }
}
