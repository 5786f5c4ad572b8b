/*
 * Previews one theme in a looping VideoView and acts as the view that ApplyActivityPresenter
 * drives through download progress, button text, the voice choice and permission prompts. Two
 * interstitials are built from JSON config values and gated by a percentage roll. The download ad
 * sits between the apply button and handleClick, and the back ad sits between back and finish.
 * buildPresenter must run before initData, because it is the only place item is set. initView
 * creates the ad objects before requesting them, and onResume requests them again. The loaded
 * flags, loadingDialog and messageHandler tie the ad display to a loading dialog that closes after
 * a delay.
 */
package com.raltara.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raltara.R;
import com.raltara.app.RaltaRaApplication;
import com.raltara.config.AdConfigManager;
import com.raltara.dialog.LoaderStyle;
import com.raltara.dialog.LoadingDialogBuilder;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.apply.ApplyActivityPresenter;
import com.raltara.ui.activity.contract.ApplyContract;
import com.raltara.ui.base.BaseActivity;
import com.raltara.util.CachePaths;
import com.raltara.util.OverlayStarter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * The ApplyView methods below are called by the presenter; the click handlers call back into it
 * through the presenter field cast to ApplyActivityPresenter.
 */
public class ThemePreviewActivity extends BaseActivity implements ApplyContract.ApplyView {
    ProgressBar progressBar;
    ImageView overlayImage;
    ImageView backButton;
    VideoView videoView;
    TextView applyButton;
    ConstraintLayout overlayLayout;
    View voiceChooseLayout;
    View voiceChooseClose;
    View voiceChooseSystem;
    View voiceChooseVideo;
    /**
     * Theme being previewed; set only in buildPresenter and read by initData, playGiftAnimation
     * and the video's prepared callback.
     */
    private MaterialItem item;
    private View voiceOption;
    // 下载点击后的广告
    private InterstitialAd downloadAd;
    // 返回键的广告弹窗
    private InterstitialAd backAd;
    // 下载广告是否加载
    private boolean downloadAdLoaded = false;
    // 返回键广告是否加载
    private boolean backAdLoaded = false;
    private Dialog notificationDialog;
    private Dialog permissionDialog;
    // 展示弹窗时间
    private String downloadTime;
    // 用于判断第一次点击后再显示广告
    private boolean firstClick = true;
    private LoadingDialogBuilder loadingDialog;


    /**
     * Handles only message 10002, which closes the loading dialog and then clears every pending
     * message and callback on this handler; any other code is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002:
                    dismissLoadingDialog();
                    messageHandler.removeMessages(10002);
                    messageHandler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    public ApplyActivityPresenter buildPresenter() {
        // A missing extra gives 0, which selects the first theme.
        int position = getIntent().getIntExtra("position", 0);
        List<MaterialItem> items = ThemeManager.getInstance(this).getThemes();
        // Negative or too-large positions fall back to a built-in item; for example, position 5
        // with 3 themes gives the fallback.
        if (-1 < position && position < items.size()) {
            item = items.get(position);
        } else {
            // The fallback points at fixed CachePaths entries, so the preview still has a video
            // and images when the position is invalid.
            item = new MaterialItem();
            item.setVideo_url(CachePaths.video001Path);
            item.setSmall_image_url(CachePaths.bg001Dir);
            item.setBig_image_url(CachePaths.bg001ItemDir);
            item.setItem_name("Love");
        }
        return new ApplyActivityPresenter(item);
    }

    @Override
    protected int getLayoutId() {
//        隐藏状态栏
        Window window = getWindow();
        // The fullscreen flag is set here, so it takes effect whenever the base class asks for the
        // layout id.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_theme_preview;
    }

    @Override
    protected void initView() {
        // The ad objects must exist before the request calls, because those calls skip a null ad.
        loadBackInterstitial();
        loadDownloadInterstitial();
        requestBackAd();
        requestDownloadAd();
        progressBar = findViewById(R.id.progressbar_theme_preview);
        overlayImage = findViewById(R.id.item_overlay_answer);
        backButton = findViewById(R.id.back);
        videoView = findViewById(R.id.video_view);
        applyButton = findViewById(R.id.button_theme_preview);
        overlayLayout = findViewById(R.id.item_overlay_relative);
        voiceOption = findViewById(R.id.is_voice);
        voiceChooseLayout = findViewById(R.id.voice_choose_layout);
        voiceChooseSystem = findViewById(R.id.voice_choose_system);
        voiceChooseVideo = findViewById(R.id.voice_choose_video);
        voiceChooseClose = findViewById(R.id.voice_choose_close);
    }

    private void loadBackInterstitial() {
        // The value is JSON holding rate and back_id; null or empty leaves backAd null, so back
        // then finishes straight away.
        String configValue = AdConfigManager.getInstance().getConfigValue(this,"back_interst");
        if (configValue == null || configValue.equals("")){
            return;
        }
        String rate = null;
        String back_id = null;
        try {
            JSONObject jsonObject = new JSONObject(configValue);
            rate = jsonObject.getString("rate");
            back_id = jsonObject.getString("back_id");
        }catch (Exception e){
            e.printStackTrace();
        }
        // rate is a percent chance. With "30", random1 falls in 1..100 and the ad is created for
        // 1..30, which is 30 of 100 outcomes; "0" never creates it and "100" always does. The rate
        // must parse as an integer.
        if (rate != null){
            int rateInt = Integer.parseInt(rate);
//            生成随机数
            Random random = new Random();
//            生成1到100的随机数
            int random1 = random.nextInt(100) + 1;
            if (random1 <= rateInt){
                Log.e("=====返回广告测试--","请求");
                backAd = new InterstitialAd(this);
                backAd.setAdUnitId(back_id);
                backAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("===back_interstBean---","onAdLoaded==");
                        // Set true once and never reset, so showAppliedToast keeps showing the
                        // loading dialog on later back presses, even after the ad is used.
                        backAdLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("===back_interstBean---","errorCode==");
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    // Closing the back ad ends the screen; finish is deferred to here whenever the
                    // ad was shown.
                    @Override
                    public void onAdClosed() {
                        dismissLoadingDialog();
                        finish();
                    }
                });
            }
        }
    }

    private void loadDownloadInterstitial() {
        // Same rate roll as the back ad, using down_id and also reading down_load_time into
        // downloadTime.
        String configValue = AdConfigManager.getInstance().getConfigValue(this,"down_load_interst");
        if (configValue == null || configValue.equals("")){
            return;
        }
        String rate = null;
        String down_id = null;
        try {
            JSONObject jsonObject = new JSONObject(configValue);
            rate = jsonObject.getString("rate");
            down_id = jsonObject.getString("down_id");
            // Read last, so a JSON error on an earlier key leaves downloadTime null and the 500 ms
            // default applies.
            downloadTime = jsonObject.getString("down_load_time");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (rate != null){
            int rateInt = Integer.parseInt(rate);
//            生成随机数
            Random random = new Random();
//            生成1到100的随机数
            int random1 = random.nextInt(100) + 1;
            if (random1 <= rateInt){
                Log.e("===down_广告请求---","请求==");
                downloadAd = new InterstitialAd(this);
                downloadAd.setAdUnitId(down_id);
                downloadAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        downloadAdLoaded = true;
                        Log.e("===down_load_inter---","onAdLoaded==");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("===down_load_inter---","errorCode==");
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    // Download or apply continues only after the download ad is closed.
                    @Override
                    public void onAdClosed() {
                        Log.e("===down_load_inter---","onAdClosed关闭==");
                        ((ApplyActivityPresenter) presenter).handleClick();
                    }
                });
            }else {
                Log.e("===down_广告请求---","未请求==");
            }
        }else {
            Log.e("===down_广告请求---","未请求==");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void requestBackAd(){
        // A load is issued only when the ad exists and is neither loading nor loaded, so repeated
        // calls while a request is pending or an ad is ready do nothing.
        if (backAd != null && !backAd.isLoading() && !backAd.isLoaded()) {
            AdRequest build = new AdRequest.Builder().build();
            backAd.loadAd(build);
        }
    }

    private void requestDownloadAd(){
        if (downloadAd != null && !downloadAd.isLoading() && !downloadAd.isLoaded()) {
            AdRequest build = new AdRequest.Builder().build();
            downloadAd.loadAd(build);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests again on each resume, for example after returning from a shown ad, so a later
        // click or back press can find a loaded ad.
        requestBackAd();
        requestDownloadAd();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // is_voice 0 hides the voice option; any other value shows it.
        if (item.getIs_voice() == 0) {
            voiceOption.setVisibility(View.GONE);
        } else {
            voiceOption.setVisibility(View.VISIBLE);
        }
        String form = getIntent().getStringExtra("form");
        // The target is bound to overlayLayout for Glide's sizing and lifecycle, but the loaded
        // drawable becomes the progress bar's background.
        Glide.with(this)
                .load(item.getBig_image_url())
                .into(new ViewTarget<View, Drawable>(overlayLayout) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        progressBar.setBackground(resource.getCurrent());
                    }
                });
        ((ApplyActivityPresenter) presenter).refreshGiftView();
        ((ApplyActivityPresenter) presenter).refreshButton();
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before download, a loaded download ad is shown on every click; otherwise
                // handleClick (download, then voice, permissions and apply) runs at once. After
                // download, the ad is offered only while firstClick is still true.
                if(!((ApplyActivityPresenter) presenter).getPresenter().isDownloaded()){
                    Log.e("====down--","下载1");
                    // While this ad is shown, handleClick waits for onAdClosed instead of running here.
                    if (downloadAd != null && downloadAd.isLoaded()){
                        // downloadAdLoaded only decides whether the loading dialog is shown. For
                        // example, a downloadTime of "1500" keeps the dialog up for 1.5 s before
                        // message 10002 closes it.
                        if (downloadAdLoaded){
                            Log.e("====down--","ShowDialogProcess");
                            showLoadingStyles();
                            if (downloadTime != null && !downloadTime.equals("")){
                                messageHandler.sendEmptyMessageDelayed(10002, Integer.parseInt(downloadTime));
                            }else {
                                messageHandler.sendEmptyMessageDelayed(10002, 500);
                            }
                        }
                        downloadAd.show();
                        startActivity(new Intent(ThemePreviewActivity.this, LucencyFBActivity.class));
                    }else {
                        Log.e("====down--","下载3");
                        ((ApplyActivityPresenter) presenter).handleClick();
                    }
                    // Any click before download clears firstClick, so once the theme is downloaded
                    // those users go straight to handleClick.
                    firstClick = false;
                }else {
                    // After download, the ad is tried only while firstClick is still true, which
                    // happens when no click was made before the download finished.
                    if (firstClick){
                        if (downloadAd != null && downloadAd.isLoaded()){
                            if (downloadAdLoaded){
                                Log.e("====ShowDialogProcess--","应用1");
                                showLoadingStyles();
                                if (downloadTime != null && !downloadTime.equals("")){
                                    messageHandler.sendEmptyMessageDelayed(10002, Integer.parseInt(downloadTime));
                                }else {
                                    messageHandler.sendEmptyMessageDelayed(10002, 500);
                                }
                            }
                            downloadAd.show();
                            startActivity(new Intent(ThemePreviewActivity.this, LucencyFBActivity.class));
                        }else {
                            Log.e("====down--","应用2");
                            ((ApplyActivityPresenter) presenter).handleClick();
                        }
                    }else {
                        ((ApplyActivityPresenter) presenter).handleClick();
                    }

                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button takes the same path as the system back key.
                showAppliedToast();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Video playback follows visibility: onStart resumes it if it is not playing, and onStop
        // pauses it.
        if (videoView != null) {
            if (videoView.isPlaying() == false)
                videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            if (videoView.isPlaying() == true)
                videoView.pause();
        }

    }

    @Override
    public void setGiftAnimation(Animation animation) {
        overlayImage.startAnimation(animation);
    }

    @Override
    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void showPermissionStep(int type) {
        // 0 opens the system permission dialog and 1 the notification dialog; any other value
        // shows nothing.
        if (type == 0) {
            showSystemPermissionDialog();
        }else if (type == 1) {
            showNotificationPermissionDialog();
        }
    }

    @Override
    public void onBackPressed() {
        showAppliedToast();
    }

    protected void showLoadingStyles() {
        // Every style is passed in, but showLoadingDialog builds only while loadingDialog is null,
        // so only the first style in values() is shown and later calls do nothing until the dialog
        // is dismissed.
        LoaderStyle[] loaderStyleArrays = LoaderStyle.values();
        for (LoaderStyle loaderStyle : loaderStyleArrays) {
            showLoadingDialog(loaderStyle);
        }
    }

    protected void showLoadingDialog(LoaderStyle loaderStyle) {
        // The null check keeps at most one dialog alive; dismissLoadingDialog resets the field so
        // the next show can build a new one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogBuilder(this);
            String tv = getResources().getString(R.string.loading_jiazai);
            loadingDialog
                    //设置Loading风格
                    .setLoadingStyle(loaderStyle)
                    //设置Loading颜色
                    .setColor(Color.parseColor("#ffffff"))
                    //设置Loading显示文字
                    .setText(tv)
                    //设置Loading中文字大小
                    .setTextSize(16f)
                    //设置Loading中文字颜色
                    .setTextColor(Color.WHITE)
                    .setBackgroundColor(Color.parseColor("#90000000"))
                    .show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showNotificationPermissionDialog() {
        // A fresh dialog is built on each call and kept in the field so both button handlers can
        // cancel it.
        notificationDialog = new Dialog(this, R.style.preview_permission_dialog);
        View view_notification = View.inflate(this, R.layout.dialog_open_permission, null);
        view_notification.findViewById(R.id.permission_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
                notificationDialog.cancel();
            }
        });
        view_notification.findViewById(R.id.permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationDialog.cancel();
            }
        });
        notificationDialog.setContentView(view_notification);
        // Touches outside the dialog do not close it; only its two buttons do.
        notificationDialog.setCanceledOnTouchOutside(false);
        notificationDialog.show();
    }

    private void showSystemPermissionDialog() {
        permissionDialog = new Dialog(this, R.style.preview_permission_dialog);
        View view = View.inflate(this, R.layout.dialog_open_permission, null);
        view.findViewById(R.id.permission_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemPermissionGuide();
                permissionDialog.cancel();
            }
        });
        view.findViewById(R.id.permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.cancel();
            }
        });
        permissionDialog.setContentView(view);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showAppliedToast() {

        // The dialog is shown on the flag alone. If the ad was already used, isLoaded is false, so
        // the else branch dismisses it at once and finishes.
        if (backAdLoaded){
            Log.e("===back_interstBean---","ShowDialogProcess==");
            showLoadingStyles();
        }
        // With a loaded ad, finish waits for onAdClosed; without one, the screen closes
        // immediately.
        if (backAd != null && backAd.isLoaded()){
            backAd.show();
            startActivity(new Intent(this, LucencyFBActivity.class));
        }else {
            dismissLoadingDialog();
            finish();
        }
    }

    @Override
    public void setGiftVisible(boolean visible) {
        if (!visible)
            videoView.setVisibility(View.GONE);
        else
            videoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showVoiceHint() {
        voiceChooseLayout.setVisibility(View.VISIBLE);
        voiceChooseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceChooseLayout.setVisibility(View.GONE);
            }
        });
        voiceChooseSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaltaRaApplication.setUseVideoVoice(false);
                ((ApplyActivityPresenter) presenter).applyVoiceChoice();
            }
        });
        voiceChooseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaltaRaApplication.setUseVideoVoice(true);
                ((ApplyActivityPresenter) presenter).applyVoiceChoice();
            }
        });
    }

    @Override
    public void showApplyDone() {
    }

    @Override
    public void playGiftAnimation() {
        // The source is the local path that ThemeManager.toLocalPath gives for the item's video
        // URL.
        Uri uri = Uri.parse(ThemeManager.toLocalPath(item.getVideo_url()));
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (item.getIs_voice() == 0)
                    mediaPlayer.setVolume(0.0f, 0.0f); // 不发声
                else
                    mediaPlayer.setVolume(1.0f, 1.0f); // 所有声音
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The background is cleared only once the first frame renders, so it
                        // covers the view until video is visible.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                            return true;
                        }
                        return false;
                    }
                });
                // Looping keeps the preview playing until onStop pauses it.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On error the player is reset and re-prepared from the same path; returning true
                // marks the error as handled, and every later error retries in the same way.
                mp.reset();
                try {
                    Uri uri = Uri.parse(ThemeManager.toLocalPath(item.getVideo_url()));
                    mp.setDataSource(ThemePreviewActivity.this, uri); // 重新设置数据
                    mp.prepareAsync();    // 重新回调
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void setButtonText(String tv) {
        applyButton.setText(tv);
        // Only the exact text "Loading..." disables the button and shows the progress bar at 0 of
        // 100; "Apply" gets the apply background, and any other text is styled as the download
        // state.
        if ("Loading...".equals(tv)) {
            applyButton.setEnabled(false);
            applyButton.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        } else if (tv.equals("Apply")) {
            applyButton.setEnabled(true);
            applyButton.setBackground(getResources().getDrawable(R.drawable.shape_applyyy_bg));
            progressBar.setVisibility(View.GONE);
        } else {
            applyButton.setEnabled(true);
            applyButton.setBackground(getResources().getDrawable(R.drawable.shape_download_bg));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void openSystemPermissionGuide() {
        // After OverlayStarter is started, PermissionGuideActivity opens 200 ms later over it and
        // closes on the first touch.
        OverlayStarter.start(RaltaRaApplication.getAppContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ThemePreviewActivity.this, PermissionGuideActivity.class);
                startActivity(intent);
            }
        }, 200);
    }

    private void openNotificationSettings() {
        try {
            // NEW_TASK is required because the start goes through the application context; if this
            // action has no handler, the explicit settings component below is tried, and any
            // failure there is only printed.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RaltaRaApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                RaltaRaApplication.getAppContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The guide opens 500 ms later whether either settings intent started or both failed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ThemePreviewActivity.this, PermissionGuideActivity.class);
                startActivity(intent);
            }
        }, 500);
    }

}
