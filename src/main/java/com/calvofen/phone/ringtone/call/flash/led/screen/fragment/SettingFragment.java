/*
 * Runs the settings page. It previews the current theme image and keeps two switches in step with
 * CachePrefs. Its rows open the permission dialog, a share sheet, an external web page or a
 * handler supplied by the caller, and it shows a native ad when a stored rate allows. onResume
 * reloads the theme image, may request a new ad and restores both switches, using firstToggle so
 * that restoring the "enable" switch does not blink the flashlight. Each newly loaded ad destroys
 * the previous one, and onDestroy destroys the last.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.fragment;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.util.CachePaths;
import com.raltara.util.CachePrefs;
import com.raltara.util.FlashlightController;
import com.calvofen.phone.ringtone.call.flash.led.screen.BaseCallApplication;
import com.calvofen.phone.ringtone.call.flash.led.screen.R;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.calvofen.phone.ringtone.call.flash.led.screen.ui.PermissionDialog;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Random;

import org.dobest.lib.share.ShareUtil;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
    private ToggleButton flashSwitch;
    private ToggleButton ledSwitch;
    private View getMoreView;
    private View aboutView;
    private View shareView;
    private View permissionView;
    private ImageView themeImage;

    /**
     * Container that the loaded ad view is placed into; its children are replaced on each load.
     */
    private FrameLayout nativeAdLayout;

    /**
     * The ad currently shown, kept so that it can be destroyed when it is replaced or in
     * onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * The theme whose big image was last requested into themeImage; loadThemeImage skips the load
     * while the theme stays the same.
     */
    private String lastThemeKey = "";

    /**
     * Checked by the led switch listener; the permission request below builds its own array
     * holding the same permission.
     */
    private static final String[] CAMERA_PERMISSIONS = {permission.CAMERA};

    /**
     * Implemented by the host to react to the get-more row; the fragment only forwards the clicked
     * view.
     */
    public interface GetMoreListener {
        void onGetMoreClick(View v);
    }

    private GetMoreListener getMoreListener;

    public SettingFragment() {

    }

    /**
     * May be called at any time; a click while no listener is set does nothing.
     */
    public void setSettingGetMoreClickListener(GetMoreListener listener) {
        getMoreListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_setting_fragment, container, false);
        shareView = view.findViewById(R.id.cl_share);
        aboutView = view.findViewById(R.id.cl_about);
        permissionView = view.findViewById(R.id.cl_permission);
        themeImage = view.findViewById(R.id.theme_img);
        getMoreView = view.findViewById(R.id.get_more);
        flashSwitch = view.findViewById(R.id.switch_enable_flash);
        ledSwitch = view.findViewById(R.id.switch_enable_led);
        nativeAdLayout = view.findViewById(R.id.native_layout_ad);

        // A new view has no image yet, whatever was loaded into the last one.
        lastThemeKey = "";
        loadThemeImage();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible a new ad may be requested. Exceptions from the
        // attempt are printed and swallowed here, while the call from onResume has no such guard.
        if(isVisibleToUser) {
            try {
                loadNativeAd();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the optional assets the ad does not provide.
        if (nativeAd.getCallToAction() == null) {
            // Missing text assets use INVISIBLE and keep their space, while a missing icon uses
            // GONE and collapses its slot.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the populated view with the native ad.
        adView.setNativeAd(nativeAd);

        nativeAd.getVideoController();
    }

    /**
     * Reads JSON with "rate" and "native_id" from the "setting_native" setting and, with a chance
     * of rate percent, loads one native ad into nativeAdLayout. No request is made when the
     * setting is absent or empty, or when rate cannot be read.
     */
    private void loadNativeAd() {
        String settingNativeId = null;
        String settingRate = null;
        String value = AdConfigHelper.getInstance().getValue(getActivity(), "setting_native");
        Log.e("=====native广告测试--", "请求1" + value);
        if(value != null && !value.equals("")) {
            try {
                JSONObject j = new JSONObject(value);
                settingRate = j.getString("rate");
                settingNativeId = j.getString("native_id");
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(settingRate != null) {
                // Uses the same roll as the grid's interstitial: v runs from 1 to 100 and the ad
                // loads when v <= prob, so rate 50 loads on about half the calls. rate must be a
                // whole number because this parse is outside the try.
                int prob = Integer.parseInt(settingRate);
                int v = new Random().nextInt(100) + 1;
                if(v <= prob) {
                    AdLoader.Builder builder = new AdLoader.Builder(getActivity(), settingNativeId);

                    Log.e("=====native广告测试--", "请求3" + value);

                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Destroy the previous ad before keeping the new one.
                            if (nativeAd != null) {
                                // The old ad is destroyed before the field is reused for the new
                                // one, so only one ad is held at a time.
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;

                            UnifiedNativeAdView adView = null;
                            try {
                                // Inflated without a parent because it is added to nativeAdLayout
                                // just below, after every old child is removed, so only one ad
                                // view shows.
                                adView = (UnifiedNativeAdView) getLayoutInflater()
                                        .inflate(R.layout.ad_native_unified, null);
                                populateNativeAdView(unifiedNativeAd, adView);
                                nativeAdLayout.removeAllViews();
                                nativeAdLayout.addView(adView);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });

                    // Video ads start without sound.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    builder.withNativeAdOptions(adOptions);

                    AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        // A failed load is ignored, so the layout keeps whatever ad it showed
                        // before or stays empty.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }
                    }).build();

                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }
        }
    }

    /**
     * Shows the current theme's picture in themeImage, centre-cropped with 10-pixel rounded
     * corners. With no current theme, the local path of CachePaths.video001Path is used.
     */
    private void loadThemeImage(){
        String theme = BaseCallApplication.getCurrentTheme();
        if (TextUtils.isEmpty(theme)) {
            theme = ThemeManager.toLocalPath(CachePaths.video001Path);
        }
        MaterialItem mitem = ThemeManager.getInstance(getContext()).findTheme(theme);
        // A path with no matching theme is passed to Glide as it is and loaded on every call,
        // because lastThemeKey is not checked on this branch.
        if (mitem == null) {
            Glide.with(this)
                    .load(theme)
                    .apply(new RequestOptions().transforms(
                            new CenterCrop(),
                            new RoundedCorners(10))).into(themeImage);
        } else {
            // A known theme loads its big image only when it differs from the last one, so
            // repeated onResume calls do not reload the same picture.
            if (lastThemeKey == null || !lastThemeKey.equals(theme)) {
                lastThemeKey = theme;
                Glide.with(this)
                        .load(mitem.getBig_image_url())
                        .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10))).into(themeImage);
            }

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean hasPermission = permissions.dispatcher.PermissionUtils
                        .hasSelfPermissions(getActivity(), CAMERA_PERMISSIONS);
                if (hasPermission) {

                }
                if (isChecked) {
                    // Each switch-on requests the camera permission through the host activity with
                    // request code 0, so the result goes to that activity's callback.
                    ActivityCompat.requestPermissions(getActivity(), new String[] {permission.CAMERA}, 0);
                }
                // Stores the setting only while the fragment is attached, since onEnableChanged
                // needs a context.
                if (getActivity() != null)
                    onEnableChanged(getContext(), isChecked);
            }
        });

        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Activity act = getActivity();
                if (act != null) {
                    // The "open" flag is only stored here; this page takes no other action on it.
                    CachePrefs.putBoolean(act, "open", isChecked);
                }
            }
        });
        permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog permissionDialog = (PermissionDialog) getChildFragmentManager().findFragmentByTag(PermissionDialog.class.getName());
                // Showing the dialog only when none with this tag exists keeps repeated taps from
                // stacking dialogs; any failure from show is ignored.
                if (permissionDialog == null) {
                    try {
                        PermissionDialog dialog = new PermissionDialog();
                        dialog.show(getChildFragmentManager(), PermissionDialog.class.getName());
                    } catch (Exception e) {
                    }
                }

            }
        });
        getMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMoreListener != null) {
                    getMoreListener.onGetMoreClick(v);
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getActivity();
                if (act != null) {
                    shareApp(act);
                }
            }
        });
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // Opens a web address with ACTION_VIEW; if no app can handle it, the exception
                    // is printed and nothing else happens.
                    intent.setAction("android.intent.action.VIEW");

                    Uri content_url = Uri.parse("https://docs.example/privacy-policy");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shares a text whose store link is built from this app's package name, so the link follows
     * the installed package id.
     */
    public static void shareApp(Activity act) {
        act.getResources();
        ShareUtil.shareText(act, null, "Call Flash - Color Call Screen", ":Bring you most super cool call effects. get it from Google play: https://play.google.com/store/apps/details?id=" + act.getApplicationInfo().packageName);

    }

    /**
     * True while onResume restores the saved setting, which is stored again without blinking.
     */
    private boolean firstToggle = true;

    /**
     * Saves the state first, then blinks the flashlight only for a switch-on made by the user. The
     * first call after firstToggle is raised counts as a restore and clears the flag.
     */
    private void onEnableChanged(Context context, boolean isChecked) {
        setEnabledPref(context, isChecked);
        if (isChecked && !firstToggle) {
            blinkFlash();
        }
        firstToggle = false;
    }

    public void setEnabledPref(Context context, Boolean enabled) {
        CachePrefs.putBoolean(context, "enable", enabled);
    }

    /**
     * Runs on a new thread because it sleeps: two on/off cycles of 200 ms each, about 800 ms in
     * all, followed by restoreMode.
     */
    public void blinkFlash() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    FlashlightController.getInstance(getContext()).turnOn();
                    SystemClock.sleep(200);
                    FlashlightController.getInstance(getContext()).turnOff();
                    SystemClock.sleep(200);
                }
                FlashlightController.getInstance(getContext()).restoreMode();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadThemeImage();
        loadNativeAd();
        firstToggle = true;
        // setChecked calls the listener only when the state actually changes. Raising firstToggle
        // around it makes that call save without blinking, and lowering it afterwards covers the
        // case where no call came.
        ledSwitch.setChecked(CachePrefs.getBoolean(getContext(), "enable"));
        firstToggle = false;
        // Restoring the flash switch goes through its listener when the state changes, which
        // writes the same value back to "open".
        flashSwitch.setChecked(CachePrefs.getBoolean(getContext(), "open"));
    }

    @Override
    public void onDestroy() {
        // Releases the last ad loaded; earlier ones were destroyed when they were replaced.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
