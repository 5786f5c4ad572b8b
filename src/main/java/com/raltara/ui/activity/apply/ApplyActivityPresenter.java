/*
 * Drives the apply screen for one material item. It wraps a DownloadApplyPresenter whose download
 * callback refreshes the view, and it picks the button label from the downloaded, downloading and
 * applied states. On a click it either starts the download or checks permissions before applying.
 * Applying goes through recordApply, which also keeps a counter in preferences and sets a dialog
 * flag once the counter reaches a configured number. The view is held weakly by the base
 * Presenter, so methods that call getView without a check need the view attached.
 */
package com.raltara.ui.activity.apply;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.raltara.app.RaltaRaApplication;
import com.raltara.util.CallHelper;
import com.calvofen.phone.ringtone.call.flash.led.screen.PrefsHelper;
import com.raltara.util.TranslateAnimations;
import com.raltara.model.MaterialItem;
import com.raltara.ui.activity.contract.ApplyContract;
import com.raltara.ui.activity.download.DownloadApplyPresenter;
import com.raltara.ui.base.Presenter;

public class ApplyActivityPresenter extends Presenter<ApplyContract.ApplyView> {
    /**
     * Owns the item's download and apply state; it is created once in the constructor and never
     * replaced.
     */
    private ApplyContract.ApplyPresenter presenter;

    private int applyCount;

    public ApplyActivityPresenter(MaterialItem item) {
        // Callback for the item's download. On success it hides loading and redraws the button and
        // gift, and on progress it forwards the percentage; each step is skipped when the view has
        // been detached.
        ApplyContract.DownloadCallback applyCallback = new ApplyContract.DownloadCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    getView().hideLoading();
                    refreshButton();
                    refreshGiftView();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (isViewAttached()) {
                    getView().setDownloadProgress(progress);
                }
            }

            @Override
            public void onError() {
            }
        };
        presenter = new DownloadApplyPresenter(item, applyCallback);
    }

    public ApplyContract.ApplyPresenter getPresenter() {
        return presenter;

    }

    /**
     * Button label: downloaded and applied gives "Applying", downloaded only gives "Apply", a
     * download in progress gives "Loading..." and calls download again, and anything else gives
     * "Download". It calls getView unchecked, so the view must be attached.
     */
    public void refreshButton() {
        if (presenter.isDownloaded()) {
            if (presenter.isApplied()) {
                getView().setButtonText("Applying");

            } else {
                getView().setButtonText("Apply");
            }
        } else {
            if (presenter.isDownloading()) {
                getView().setButtonText("Loading...");
                presenter.download();
            } else {
                getView().setButtonText("Download");
            }
        }
    }

    /**
     * Shows the gift with an overshoot translate animation once the item is downloaded; otherwise
     * it hides the gift.
     */
    public void refreshGiftView() {
        if (presenter.isDownloaded()) {
            getView().setGiftVisible(true);
            getView().setGiftAnimation(TranslateAnimations.createOvershoot(true));
            getView().playGiftAnimation();
        } else {
            getView().setGiftVisible(false);
        }
    }

    /**
     * When the item is downloaded and not yet applied, it shows the voice hint for voice items,
     * then a permission step for each missing permission; both steps can appear. Only with all
     * permissions granted does it clear the video-voice setting and, for non-voice items, apply at
     * once. When the item is not downloaded, it starts a download if there is a video URL and
     * otherwise does nothing.
     */
    public void handleClick() {
        if (presenter.isDownloaded()) {
            if (!presenter.isApplied()) {
                if (presenter.getItem().getIs_voice() != 0) {
                    getView().showVoiceHint();
                }
                boolean hasCallPermissions = true;
                boolean hasNotificationPermissions = true;
                if (!CallHelper.hasCallPermissions()) {
                    hasCallPermissions = false;
                    getView().showPermissionStep(0);
                }
                // Notification-listener access is only checked from Lollipop on; on older versions
                // it counts as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!isNotificationListenerEnabled()) {
                        hasNotificationPermissions = false;
                        getView().showPermissionStep(1);
                    }
                }
                if (hasCallPermissions && hasNotificationPermissions) {
                    RaltaRaApplication.setUseVideoVoice(false);
                    if (presenter.getItem().getIs_voice() == 0) {
                        recordApply();
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(presenter.getItem().getVideo_url())) {
                if (isViewAttached()) {
                    getView().setButtonText("Loading...");
                }
                presenter.download();
            }
        }
    }

    /**
     * Called once the voice choice is stored: records the apply that handleClick leaves to the
     * choice, when the call and notification permissions are granted.
     */
    public void applyVoiceChoice() {
        if (CallHelper.hasCallPermissions()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isNotificationListenerEnabled())) {
            recordApply();
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners and reports whether it
     * contains this app's package name as a substring; a missing setting gives false.
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = RaltaRaApplication.getAppContext().getPackageName();
        final String flat = Settings.Secure.getString(RaltaRaApplication.getAppContext().getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    public void recordApply() {
        // Apply comes first so that refreshButton reads the new applying state.
        presenter.apply();
        refreshButton();
        getView().showApplyDone();
        getView().showAppliedToast();
        String applyNum = PrefsHelper.loadString(RaltaRaApplication.getAppContext(), "PL_FireBase_Apply_Num", "");
        String applayNumStr = PrefsHelper.loadString(RaltaRaApplication.getAppContext(), "PL_App_Apply_Num", "");
        String dialogShow = PrefsHelper.loadString(RaltaRaApplication.getAppContext(), "PL_Dialog_Show_isOFF", "");

        // Once the dialog flag holds any non-empty value, counting stops for good.
        if (dialogShow != null && !dialogShow.equals("")) {
            Log.e("====ApplyNum--：", "---OFF");
        } else {
            // Counting only runs when a configured apply number is stored. The first apply stores
            // 0, and each later one stores the previous value plus one. Example with the
            // configured number "3": a stored "3" becomes "4", and since 3 equals 3 the flag is
            // set.
            if (applyNum != null && !applyNum.equals("")) {
                if (applayNumStr == null || applayNumStr.equals("")) {
                    applyCount = 0;
                } else {
                    // A stored value that is not a number makes parseInt throw
                    // NumberFormatException.
                    applyCount = Integer.parseInt(applayNumStr);
                    applyCount += 1;
                }
                PrefsHelper.saveString(RaltaRaApplication.getAppContext(), "PL_App_Apply_Num", String.valueOf(applyCount));
                // once the stored apply count equals the configured number, set the dialog flag
                if (applayNumStr != null && !applayNumStr.equals("")) {
                    int appApply = Integer.parseInt(applayNumStr);
                    int firebaseApplay = Integer.parseInt(applyNum);
                    if (appApply == firebaseApplay) {
                        PrefsHelper.saveString(RaltaRaApplication.getAppContext(), "PL_Dialog_Show_isOFF", "开");
                    }
                }
            }
        }
    }
}
