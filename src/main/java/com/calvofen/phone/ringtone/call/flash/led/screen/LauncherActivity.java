/*
 * Shows a splash layout, then opens Main2Activity after a 2000 ms delay while remote configuration
 * is fetched in the background. onCreate records the visit and calls checkFirstStart, which seeds
 * first-run preferences and starts the Firebase Remote Config fetch, before scheduling the
 * hand-off. A successful fetch stores the server address and a set of ad and rating values, and
 * loads default themes on a separate thread. The launched flag makes openMainScreen act once even
 * when scheduleLaunch has run several times. onDestroy clears every pending delayed task from the
 * shared handler.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.raltara.util.CachePrefs;
import com.raltara.theme.ThemeManager;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorvatro.librate.RaltaRaRatePrefs;

public class LauncherActivity extends AppCompatActivity implements PlaybackPreparer {
    private String policyPart1 = "By using the functions of the app,you are agreeing to Super Flash's\n";
    private String policyPart2 = " Terms pf Service and Privacy Policy";
    /**
     * Set once the main screen has been started, so later delayed runs return without starting a
     * second copy.
     */
    boolean launched = false;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Created on the thread that builds the activity, so the delayed runnables run on that thread;
     * all of them are removed in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        RaltaRaRatePrefs.recordEnter(getApplicationContext());
        // checkFirstStart also starts the remote config fetch, so the fetch begins before the 2000
        // ms timer is posted.
        checkFirstStart();
        scheduleLaunch();
    }

    private void scheduleLaunch() {
        // Each call posts its own 2000 ms delay; only the first to run opens the main screen, and
        // those still pending when the splash is destroyed are cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainScreen();
            }
        }, 2000);
    }

    private void openMainScreen() {
        if (launched) {
            return;
        }
        Intent intent = new Intent(this, Main2Activity.class);
        startActivity(intent);
        // finish() takes the splash off the back stack, so Back from the main screen does not
        // return here.
        finish();
        launched = true;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks stops a delay that is still pending from opening the main screen
        // after this activity is gone, for example when the user leaves within 2000 ms.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void preparePlayback() {
        // Schedules another delayed open of the main screen, which runs only if none has yet.
        scheduleLaunch();
    }

    private void checkFirstStart() {
        // Defaults to true when the key has never been written, so the block below runs on the
        // first launch only. It turns "enable" off, which OverLayActivity reads to decide whether
        // to start flashlight blinking.
        boolean firstStart = CachePrefs.getBoolean(this, "firstStart", true);
        if (firstStart) {
            CachePrefs.putBoolean(this, "enable", false);
            CachePrefs.putBoolean(this, "firstStart", false);
        }
        // Runs on every launch, not just the first.
        initRemoteConfig();
    }

    protected void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with no options set, so the library's default fetch settings apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // Values from the XML resource answer getString until fetched values have been activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteConfig();
    }

    protected void fetchRemoteConfig() {
        // The listener is bound to this activity, so it is dropped once the activity stops. A
        // fetch that completes after the 2000 ms switch to the main screen is therefore not stored
        // here.
        remoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // activateFetched() is called before any value is read.
                    remoteConfig.activateFetched();
                    String ip = remoteConfig.getString("cfccs_sstor");
                    Log.e("====CF2-firebase------", "==server==" + ip);
                    // The server address is saved even when empty, unlike the values in
                    // loadAdConfig, which are checked first.
                    PrefsHelper.saveString(LauncherActivity.this, "CALL_SERVER_IP", ip);
                    loadAdConfig();
                    // Default themes load on a new thread to keep that work off the main thread,
                    // and ThemeManager is given this activity as its context.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeManager.getInstance(LauncherActivity.this).loadDefaultThemes();
                        }
                    }).start();
                } else {
                    // On failure nothing is written, so values stored by an earlier successful
                    // fetch stay as they were.
                    Log.e("====CF2-firebase---", "==失败==");
                }
            }
        });
    }

    /**
     * Copies each remote key into AdConfigHelper under the same name. A key whose value comes back
     * null or empty is skipped, so it does not overwrite what was stored before; for example, an
     * empty rate_again_times leaves the earlier value in place. home_banner and trigger_interst go
     * through putValue, and the rest go through storeValue.
     */
    private void loadAdConfig() {
        String home_banner_str = remoteConfig.getString("home_banner");
        if (home_banner_str != null && !home_banner_str.isEmpty()) {
            AdConfigHelper.getInstance().putValue(this, "home_banner", home_banner_str);
        }
        String trigger_interst_str = remoteConfig.getString("trigger_interst");
        if (trigger_interst_str != null && !trigger_interst_str.isEmpty()) {
            AdConfigHelper.getInstance().putValue(this, "trigger_interst", trigger_interst_str);
        }
        Log.e("====firebase—AdMob---", "==trigger_interst==" + trigger_interst_str);
        String small_clic_interst_str = remoteConfig.getString("small_clic_interst");
        if (small_clic_interst_str != null && !small_clic_interst_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "small_clic_interst", small_clic_interst_str);
        }
        Log.e("====firebase—AdMob---", "==small_clic_interst==" + small_clic_interst_str);
        String down_load_interst_str = remoteConfig.getString("down_load_interst");
        if (down_load_interst_str != null && !down_load_interst_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "down_load_interst", down_load_interst_str);
        }
        String back_interst_str = remoteConfig.getString("back_interst");
        if (back_interst_str != null && !back_interst_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "back_interst", back_interst_str);
        }
        String amo_key_str = remoteConfig.getString("amo_key");
        if (amo_key_str != null && !amo_key_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "amo_key", amo_key_str);
        }
        String rate_rate_org_str = remoteConfig.getString("rate_rate_org");
        if (rate_rate_org_str != null && !rate_rate_org_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "rate_rate_org", rate_rate_org_str);
        }
        String rate_postion_org_str = remoteConfig.getString("rate_postion_org");
        if (rate_postion_org_str != null && !rate_postion_org_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "rate_postion_org", rate_postion_org_str);
        }
        String rate_again_times_str = remoteConfig.getString("rate_again_times");
        if (rate_again_times_str != null && !rate_again_times_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "rate_again_times", rate_again_times_str);
        }
        String rate_apply_show_str = remoteConfig.getString("rate_apply_show");
        if (rate_apply_show_str != null && !rate_apply_show_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "rate_apply_show", rate_apply_show_str);
        }
        String update_new_version_str = remoteConfig.getString("update_new_version");
        if (update_new_version_str != null && !update_new_version_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "update_new_version", update_new_version_str);
        }
        String update_information_str = remoteConfig.getString("update_information");
        if (update_information_str != null && !update_information_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "update_information", update_information_str);
        }
        String if_update_str = remoteConfig.getString("if_update");
        if (if_update_str != null && !if_update_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "if_update", if_update_str);
        }
        Log.e("==CF2-firebase—AdMob---", "==update_new_version==" + update_new_version_str + "==update_information==" + update_information_str + "==if_update==" + if_update_str);
        String setting_native_str = remoteConfig.getString("setting_native");
        if (setting_native_str != null && !setting_native_str.isEmpty()) {
            AdConfigHelper.getInstance().storeValue(this, "setting_native", setting_native_str);
        }
        Log.e("==CF2-firebase—AdMob---", "==setting_native==" + setting_native_str);
    }
}
