/*
 * Application class that keeps the app context and two persisted settings in static fields, the
 * applying video path and the video-voice flag, whose setters write through to CachePrefs. In the
 * main process only, onCreate starts the background service or registers the phone-state receiver
 * depending on API level, restores both settings, loads the default themes and copies bundled
 * theme assets. Mobile Ads initialization runs in every process whenever an ad key is configured.
 */
package com.raltara.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.raltara.R;
import com.raltara.config.AdConfigManager;
import com.raltara.util.AssetCopier;
import com.raltara.util.CachePaths;
import com.raltara.util.CachePrefs;
import com.raltara.receiver.PhoneStateReceiver;
import com.raltara.service.keep.SuspensionService;
import com.raltara.theme.ThemeManager;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class RaltaRaApplication extends MultiDexApplication {
    private static Context appContext;
    private static String appName;
    /**
     * Holds a path already run through ThemeManager.toLocalPath, so the adapter can compare it
     * directly with a theme's local video path.
     */
    private static String applyingUriPath = "";
    private BroadcastReceiver phoneStateReceiver;
    private static boolean useVideoVoice;

    public static String getApplyingUriPath() {
        return applyingUriPath;
    }

    public static void setApplyingUriPath(String uri) {
        // Null or empty input is ignored; otherwise the value is turned into a local path first,
        // so callers may pass either a remote URL or a local path.
        if (!TextUtils.isEmpty(uri)) {
            uri = ThemeManager.toLocalPath(uri);
            CachePrefs.putString(appContext, "applyingUriPath", uri);
            applyingUriPath=uri;
        }
    }
    /**
     * 读取应用包名
     */
    public static String readProcessName(){
        // Reads the first line of /proc/<pid>/cmdline; trim strips the trailing NUL bytes. Any
        // failure, including readLine returning null on an empty file, is caught and yields null.
        String processName=null;
        try{
            File file=new File("/proc/" + android.os.Process.myPid() +
                    "/" + "cmdline");
            BufferedReader mBufferedReader=new BufferedReader(new FileReader(file));
            processName=mBufferedReader.readLine().trim();
            mBufferedReader.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return processName;
    }
    public static void setUseVideoVoice(boolean useVoice) {
        useVideoVoice = useVoice;
        // Requires onCreate to have run, since getAppContext is null before that.
        CachePrefs.putBoolean(getAppContext(), "use_video_voice", useVoice);
    }

    public static boolean isUseVideoVoice() {
        return useVideoVoice;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so static helpers used later in onCreate, such as setApplyingUriPath, have a
        // context.
        appContext = this;
        appName = getResources().getString(R.string.app_name);
        String mprocessName=readProcessName();//包名
        Log.e("=====包名：--",mprocessName+"--"+getPackageName());
        // Setup below runs only when the process name equals the package name, so other processes
        // of the app skip it.
        if (!TextUtils.isEmpty(mprocessName) &&mprocessName.equals(getPackageName())) {
            Log.e("=====包名2：--",mprocessName+"--"+getPackageName());
            // Below Android O the service is started directly; from O on, the phone-state receiver
            // is registered in code.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Log.e("=====包名33：--",mprocessName+"--"+getPackageName());
                try {
                    startService(new Intent(this, SuspensionService.class));
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                registerPhoneStateReceiver();
            }

            try {
                // The first video path is the fallback both when the key is absent and when
                // reading it throws.
                applyingUriPath = CachePrefs.getString(appContext,
                        "applyingUriPath", ThemeManager.toLocalPath(CachePaths.video001Path));
            } catch (Exception e) {
                applyingUriPath = ThemeManager.toLocalPath(CachePaths.video001Path);
            }
            // A stored path whose file is missing is reset to the first video path and persisted,
            // unless it is one of the two bundled defaults, which are kept even if their files do
            // not exist yet.
            if (!new File(applyingUriPath).exists()
                    &&!ThemeManager.toLocalPath(CachePaths.video001Path).equals(applyingUriPath)
                    &&!ThemeManager.toLocalPath(CachePaths.video002Path).equals(applyingUriPath)){
                setApplyingUriPath(CachePaths.video001Path);
            }

            ThemeManager.getInstance(this).loadDefaultThemes();


            useVideoVoice = CachePrefs.getBoolean(this, "use_video_voice");
            AssetCopier.copyAssets("theme", CachePaths.themeDir);
        }

        String moaPublish_id = AdConfigManager.getInstance().getConfigValue(this, "amo_key");
        Log.e("==MobileAds=", moaPublish_id+"");
        // Null and empty keys both skip initialization.
        if (moaPublish_id != null && !moaPublish_id.equals("")) {
            MobileAds.initialize(this, moaPublish_id);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded by the
        // rest of startup.
        MultiDex.install(base);
    }

    private void registerPhoneStateReceiver() {
        // Unregistering the previous receiver prevents duplicate deliveries if this runs more than
        // once.
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
        phoneStateReceiver = new PhoneStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Priority 1000 places this receiver early in the order when the broadcast is delivered as
        // an ordered broadcast.
        intentFilter.setPriority(1000);
        this.registerReceiver(phoneStateReceiver, intentFilter);
    }


}
