/*
 * Shows a full-screen animated loading screen and, on a random draw weighted by a remotely
 * configured rate, loads an interstitial ad. Two timers start in onCreate: after 2 seconds the ad
 * is shown if it has loaded by then, and after 5 seconds the activity finishes whether or not an
 * ad appeared. Closing a shown ad also finishes it, and the back key finishes it only after the
 * 2-second point.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltara.config.AdConfigManager;
import com.raltara.ui.activity.LucencyFBActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import org.json.JSONObject;

public class AdLoadActivity extends Activity {
    Handler handler = new Handler();
    int delayMillis = 2000;
    private ImageView loadingImage;

    private InterstitialAd interstitialAd;

    // Finishes the activity once the timeout message arrives
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    AdLoadActivity.this.finish();
                    timeoutHandler.removeMessages(10001);
                    timeoutHandler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayFinished = true;
            showInterstitial();
        }
    };

    boolean delayFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_adloading);
        loadingImage = findViewById(R.id.ad_loading);
        Glide.with(this).asGif().load(R.drawable.trigger_loading).into(
                loadingImage);
        // The config value is expected to be a JSON object with string fields rate and trigger_id;
        // a null or empty value skips the ad entirely, but the timers below still start.
        String str = AdConfigManager.getInstance().getConfigValue(this, "trigger_interst");
        if (str != null && !str.equals("")) {
            String rate = null;
            String id = null;
            // If parsing fails before rate is read, rate stays null and no ad is requested.
            try {
                JSONObject jsonObject = new JSONObject(str);
                rate = jsonObject.getString("rate");
                id = jsonObject.getString("trigger_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The roll is 1 to 100, so a rate of 30 requests an ad on 30 of the 100 outcomes and a
            // rate of 100 always requests one.
            if (rate != null && new Random().nextInt(100) + 1 <= Integer.parseInt(rate)) {
                Log.e("===AdmobLoading请求===：", "请求");
                interstitialAd = new InterstitialAd(AdLoadActivity.this);
                interstitialAd.setAdUnitId(id);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("===trigger---", "errorCode==" + errorCode + "id==" + "");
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

                    @Override
                    public void onAdClosed() {
                        // Once the user dismisses the ad, the loading screen is not needed any
                        // more.
                        AdLoadActivity.this.finish();
                    }
                });
                loadInterstitial();
            } else {
                Log.e("===AdmobLoading请求===：", "未请求");
            }
        }

        // delayFinished is set only by this runnable, so the back key stays inert for the first 2
        // seconds.
        handler.postDelayed(delayRunnable, 2000);
        // Hard cap: the message with what 10001 finishes the activity at 5 seconds even if the ad
        // is still loading or was never requested.
        timeoutHandler.sendEmptyMessageDelayed(10001, 5000);
    }

    private void showInterstitial() {
        handler.removeCallbacks(delayRunnable);
        // A show happens only at the 2-second check; an ad that finishes loading later is not
        // shown here, and the activity then ends at the 5-second timeout.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            startActivity(new Intent(this, LucencyFBActivity.class));
        }

    }

    private void loadInterstitial() {
        // Skips when no ad was set up, or when a load is already running or done, so the calls
        // from onCreate and onResume do not start a second request.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitial();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity only once the 2-second delay has run; super.onKeyDown is not
        // called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (delayFinished) {
                finish();
            }
        }
        return false;
    }
}
