/*
 * The app's home screen. It hosts a one-page tab pager whose only page is a SelectFragment, a
 * settings button, and an animated ad trigger that opens AdLoadActivity. onCreate builds the views
 * and asks for phone permissions. It then follows a jump intent to a theme preview and runs two
 * remote-config countdowns, one for the update dialog and one for the rate dialog, whose counts
 * are kept as strings through PrefsHelper. A back press can first raise up to two permission
 * dialogs before ExitActivity opens, and the exit page's result decides whether this activity
 * finishes.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.raltara.app.RaltaRaApplication;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.PermissionGuideActivity;
import com.raltara.util.CallHelper;
import com.raltara.util.IntentUtils;
import com.raltara.util.OverlayStarter;
import com.raltara.util.SystemUiHelper;
import com.calvofen.phone.ringtone.call.flash.led.screen.activity.AdLoadActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.activity.ExitActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.activity.MainSettingActivity;
import com.calvofen.phone.ringtone.call.flash.led.screen.activity.ThemePreviewActivityRedirect;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.calvofen.phone.ringtone.call.flash.led.screen.fragment.SelectFragment;
import com.calvofen.phone.ringtone.call.flash.led.screen.dialog.CustomDialog;
import com.dorvatro.librate.RaltaRaRatePrefs;
import com.dorvatro.librate.RateDialogFragment;
import com.dorvatro.librate.RateDialogFragment2;

import java.lang.ref.SoftReference;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import pub.devrel.easypermissions.EasyPermissions;

public class Main2Activity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Page index of the select page. It is both the tab position that keeps the top frame
     * untouched and the pager item chosen at start.
     */
    private static final int FRAGMENT_ID_SELECT = 0;
    /**
     * PHONE_PERMISSION and NOTIFY_PERMISSION are selectors for showPermissionDialog, not Android
     * permission request codes.
     */
    private static final int PHONE_PERMISSION = 0;
    private static final int NOTIFY_PERMISSION = 1;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Static, so it is written by TabPagerAdapter.getItem and read by onActivityResult, and it
     * outlives any single activity instance.
     */
    private static SelectFragment selectFragment;
    /**
     * Each field is built only while it is still null, and cancelling does not reset it. So each
     * dialog is offered at most once per activity instance.
     */
    private Dialog secondPermissionDialog, firstPermissionDialog;
    /**
     * Non-null from creation until one of its buttons cancels it and clears the field.
     * showUpdateDialog builds a new dialog only while this is null.
     */
    private CustomDialog updateDialog;
    private GifImageView triggerImage;
    private View adLayout, tabClipImage, topFrame;
    /**
     * Request code for ExitActivity. onActivityResult compares against it to decide whether to
     * finish.
     */
    private int exitRequestCode = 0x88;
    /**
     * Never null after onCreate, because an empty or missing path is stored as an empty string.
     */
    private String channelCode;
    private RateDialogFragment2 rateDialog;


    public void doNothing(){}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw grant codes to PhonePermissions, the same helper that issued the request
        // in onCreate.
        PhonePermissions.handlePermissionResult(Main2Activity.this, requestCode, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main2);

        // 请求权限
        PhonePermissions.requestPhonePermissions(this);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        topFrame = findViewById(R.id.frame_layout_top);
        // The adapter holds this activity and the pager only through soft references.
        pagerAdapter = new TabPagerAdapter(this,
                getSupportFragmentManager(), viewPager);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so the tabs exist and can receive
        // custom views only after this call.
        tabLayout.setupWithViewPager(viewPager);

        tabClipImage = findViewById(R.id.tab_clip_img);
        tabClipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        //consume clicks on the top frame
        topFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, MainSettingActivity.class));
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected (TabLayout.Tab tab){
                // Only tabs other than the select page force the top frame visible. Selecting the
                // select page leaves its visibility as it was.
                if (tab.getPosition() == FRAGMENT_ID_SELECT) {
                    if (topFrame.getVisibility() == View.VISIBLE) {
                    }
                } else {
                    if (topFrame.getVisibility() != View.VISIBLE) {
                        topFrame.setVisibility(View.VISIBLE);
                    }

                }

                assert tab.getCustomView() != null;

                // The line indicator is shown here and hidden in onTabUnselected, so the underline
                // follows the current selection.
                View view = tab.getCustomView().findViewById(R.id.line);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                assert tab.getCustomView() != null;
                tab.getCustomView().findViewById(R.id.line).setVisibility(View.INVISIBLE);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //set tab view before set tabView is null
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            assert tab != null;
            View tabView = pagerAdapter.createTabView(i, tabLayout);
            tab.setCustomView(tabView);
        }

        viewPager.setCurrentItem(FRAGMENT_ID_SELECT);

        //init ad image
        loadAdImage();
        // Null or empty is normalised to an empty string just below.
        channelCode = RaltaRaApplication.getApplyingUriPath();
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = "";
        }
        // Checks the launching intent for a theme jump. onNewIntent does the same when an existing
        // instance is reused.
        handleDiversionIntent(getIntent());

        // 检查升级
        checkForUpdate();
        // "Home" is the only rate_code value that maybeShowRateDialog acts on.
        maybeShowRateDialog("Home");

    }

    /**
     * Acts only when the action extra equals the jump marker. ThemeManager maps the theme name to
     * a list index, and -1 (not found) opens nothing. Request code 0x1c pairs with
     * onActivityResult, which scrolls the select page when the preview also returns 0x1c.
     */
    private void handleDiversionIntent(Intent intent) {
        String action = intent.getStringExtra("new_intent_action");
        if ("jump_diversion_position".equals(action)) {
            String theme = intent.getStringExtra("position_diversion_jump_name");
            int realPosition = ThemeManager.getInstance(this).indexOfItem(theme);
            if (realPosition != -1) {
                Intent toPreviewIntent = new Intent(this, ThemePreviewActivityRedirect.class);
                toPreviewIntent.putExtra("position", realPosition);
                toPreviewIntent.putExtra("form","result_page");
                startActivityForResult(toPreviewIntent, 0x1c);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needed because a reused instance does not run onCreate again.
        handleDiversionIntent(intent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only request code 11 shows a message. Denials for any other code are ignored.
        if (requestCode == 11) {
            Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One-page adapter that also builds the custom tab views. The references are soft, so they can
     * be cleared under memory pressure, and createTabView then returns null.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private SoftReference<Context> contextRef;
        private SoftReference<ViewPager> pagerRef;

        public TabPagerAdapter(Context context, FragmentManager fragmentManager, ViewPager pager) {
            super(fragmentManager);
            contextRef = new SoftReference<>(context);
            pagerRef = new SoftReference<>(pager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment
            // for the page. The static field therefore tracks the last SelectFragment built here.
            selectFragment = new SelectFragment();
            return selectFragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * Position 0 gets a visible underline and the select background. Any other position gets
         * the setting background and keeps the line visibility from the layout.
         */
        public View createTabView(int position, ViewGroup parent) {
            Context context = contextRef.get();
            if (context != null) {
                View tabView = LayoutInflater.from(context).inflate(R.layout.layout_tab_view, parent, false);
                ImageView imageView = tabView.findViewById(R.id.image);
                View line = tabView.findViewById(R.id.line);

                line.setBackgroundResource(R.drawable.tab_line);
                if (position == 0) {
                    line.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(R.drawable.tab_select_bg);
                } else {
                    imageView.setBackgroundResource(R.drawable.tab_setting_bg);
                }
                return tabView;
            }
            return null;
        }
    }


    private void loadAdImage() {
        triggerImage = findViewById(R.id.ad_trigger);
        adLayout = findViewById(R.id.ad_layout);
        // Glide decodes the trigger drawable as an animated GIF into the image. The whole ad
        // layout, not only the image, takes the click.
        Glide.with(this).asGif().load(R.drawable.trigger).into(triggerImage);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, AdLoadActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        //close dialog
        if (null != firstPermissionDialog && firstPermissionDialog.isShowing()) {
            firstPermissionDialog.dismiss();
        }
        if (null != secondPermissionDialog && secondPermissionDialog.isShowing()) {
            secondPermissionDialog.dismiss();
        }
        if (null != updateDialog && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        super.onDestroy();
    }


    private static int launchCount = 0;

    /**
     * Builds a new fragment on each call. It is not cancelable, so only its three buttons close
     * it. Suggest and Rate both store a value in PL_Dialog_Show_isOFF that differs from the one
     * maybeShowRateDialog requires, so later launches stop prompting. Close stores nothing.
     */
    private void initRateDialog() {
        rateDialog = new RateDialogFragment2();
        rateDialog.setCancelable(false);
        rateDialog.setOnRateDialogFragmentClickListener(new RateDialogFragment2.OnRateDialogFragmentClickListener() {
            @Override
            public void onSuggestClick() {
                IntentUtils.sendEmail(Main2Activity.this, new String[]{"feedback@mail.example"}, "Call Flash - Color Call Screen");
                PrefsHelper.saveString(RaltaRaApplication.getAppContext(), "PL_Dialog_Show_isOFF", "关");
                // dismissAllowingStateLoss avoids an exception if the click arrives after the
                // activity state has been saved.
                rateDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onRateClick() {
                // Rate also marks the library's rate prefs as unusable before opening the app
                // market.
                RaltaRaRatePrefs.setCanUse(getApplicationContext(), false);
                IntentUtils.openAppMarket(Main2Activity.this, getPackageName(), "");
                PrefsHelper.saveString(RaltaRaApplication.getAppContext(), "PL_Dialog_Show_isOFF", "关");
                rateDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCloseClick() {
                rateDialog.dismissAllowingStateLoss();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is re-applied on every resume, and only on devices that report a
        // navigation bar.
        if (SystemUiHelper.hasNavigationBar(this)) {
            SystemUiHelper.applyImmersiveMode(getWindow());
        }

    }

    //打开退出确认页面
    private void openExitPage() {
        // Any failure to start ExitActivity is printed and swallowed, so the back press then has
        // no effect.
        try {
                startActivityForResult(new Intent(Main2Activity.this, ExitActivity.class), exitRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExitActivity returning its own result code means exit was confirmed, so this activity
        // finishes. The 0x1c branch needs both the request and the result to be 0x1c and a select
        // page to exist.
        if (requestCode == exitRequestCode && resultCode == ExitActivity.resultCode) {
            finish();
        } else if (requestCode == 0x1c
                && resultCode == 0x1c
                && Main2Activity.selectFragment != null) {
            selectFragment.scrollToCurrentTheme();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The secure setting holds the enabled listener components as one string, for example
     * "com.a/.L:com.b/.M". A substring match on the package name counts as enabled, and a null
     * setting counts as disabled.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = RaltaRaApplication.getAppContext().getPackageName();
        final String flat = Settings.Secure.getString(RaltaRaApplication.getAppContext().getContentResolver(),
                "enabled_notification_listeners");
        return flat != null && flat.contains(pkgName);
    }

    /**
     * Each dialog is built, and its flag cleared, only on the first press where its field is null.
     * Trace with call permission missing: the first press shows the guide dialog and returns
     * early. On the next press the field is set, both flags stay true, and the exit page opens.
     */
    @Override
    public void onBackPressed() {
        //如果没有监听通知权限
        boolean isGrantedNotification = true;
        //如果没有打开电话权限
        boolean isGrantedGuide = true;
        if (null == firstPermissionDialog && !CallHelper.hasCallPermissions()) {
            showPermissionDialog(PHONE_PERMISSION);
            isGrantedGuide = false;
        }
        // Notification-listener access is checked only on Lollipop and later.
        if (null == secondPermissionDialog && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isNotificationListenerEnabled()) {
                showPermissionDialog(NOTIFY_PERMISSION);
                isGrantedNotification = false;
            }
        }

        if ((null != firstPermissionDialog && firstPermissionDialog.isShowing())
                || (null != secondPermissionDialog && secondPermissionDialog.isShowing())) {
            //禁止点击返回关闭activity
            if (!isGrantedGuide || !isGrantedNotification) {
                return;
            }
        }

        handleBackAction();
    }

    private void handleBackAction() {
        // shouldShowExitAd returns false unconditionally, so every call opens the exit page.
        if (!shouldShowExitAd()) {
            openExitPage();
        }
    }

    private boolean shouldShowExitAd() {
        return false;
    }

    /**
     * Values other than PHONE_PERMISSION and NOTIFY_PERMISSION show nothing.
     */
    public void showPermissionDialog(int permissionType) {
        if (permissionType == PHONE_PERMISSION) {
            showGuidePermissionDialog();
        } else if (permissionType == NOTIFY_PERMISSION) {
            showNotificationPermissionDialog();
        }
    }


    /**
     * Both buttons cancel the dialog without clearing the field, so onBackPressed will not offer
     * it again. A touch outside does not close it.
     */
    private void showNotificationPermissionDialog() {

        secondPermissionDialog = new Dialog(this, R.style.preview_permission_dialog);

        View notificationView = View.inflate(this, R.layout.dialog_open_permission, null);
        notificationView.findViewById(R.id.permission_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
                secondPermissionDialog.cancel();
            }
        });

        notificationView.findViewById(R.id.permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondPermissionDialog.cancel();
            }
        });

        secondPermissionDialog.setContentView(notificationView);
        secondPermissionDialog.setCanceledOnTouchOutside(false);
        secondPermissionDialog.show();
    }

    /**
     * Uses the same layout as the notification dialog, but its action button opens the permission
     * guide.
     */
    private void showGuidePermissionDialog() {

        firstPermissionDialog = new Dialog(this, R.style.preview_permission_dialog);

        View notificationView = View.inflate(this, R.layout.dialog_open_permission, null);
        notificationView.findViewById(R.id.permission_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermissionGuide();//打开权限设置步骤弹窗
                firstPermissionDialog.cancel();
            }
        });

        notificationView.findViewById(R.id.permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPermissionDialog.cancel();
            }
        });

        firstPermissionDialog.setContentView(notificationView);
        firstPermissionDialog.setCanceledOnTouchOutside(false);
        firstPermissionDialog.show();
    }
    /**
     * Starts the overlay with the application context, then opens PermissionGuideActivity 200 ms
     * later on a Handler bound to the calling thread's looper.
     */
    private void openPermissionGuide() {
        OverlayStarter.start(RaltaRaApplication.getAppContext());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent004 = new Intent(Main2Activity.this, PermissionGuideActivity.class);
                Main2Activity.this.startActivity(intent004);
            }
        }, 200);

    }

    /**
     * First tries the listener-settings action. If no activity handles it, it falls back to an
     * explicit Settings component with a fragment extra, and any other failure is printed.
     * FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity, starts
     * these. The guide opens 500 ms later whether or not either attempt succeeded.
     */
    private void openNotificationSettings() {
        try {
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
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent005 = new Intent(Main2Activity.this, PermissionGuideActivity.class);
                Main2Activity.this.startActivity(intent005);
            }
        },500);

    }


    public void showRateOrExit() {
            openExitPage();
    }



    /**
     * The dialog can appear only when the stored marker is null or the "on" value, rate_rate_org
     * is "100", rate_postion_org is "1" and rate_code is "Home". Dialog_Home_Num (default "0")
     * counts down once per call and the dialog shows at -1. With rate_again_times "3", the stored
     * count goes 2, 1, 0, -1, so the dialog shows on every fourth call. parseInt throws on any
     * non-numeric stored count.
     */
    protected void maybeShowRateDialog(String rate_code) {

        String rate_rate_org = AdConfigHelper.getInstance().getValue(this, "rate_rate_org");
        String rate_postion_org = AdConfigHelper.getInstance().getValue(this, "rate_postion_org");
        String rate_again_times = AdConfigHelper.getInstance().getValue(this, "rate_again_times");
        String rate_apply_show = AdConfigHelper.getInstance().getValue(this, "rate_apply_show");
        String PL_Dialog_Show_isOFF = PrefsHelper.loadString(RaltaRaApplication.getAppContext(), "PL_Dialog_Show_isOFF","");
        //保存applications值
        PrefsHelper.saveString(this,"PL_FireBase_Apply_Num",rate_apply_show);

        Log.e("==CF2=firebase---"+rate_apply_show+"-----",PL_Dialog_Show_isOFF+"--"+rate_rate_org+"--"+rate_postion_org+"---"+rate_again_times+"-----");

        if ((PL_Dialog_Show_isOFF == null || PL_Dialog_Show_isOFF.equals("开"))
                && rate_rate_org != null && rate_rate_org.equals("100") ) {
            if (rate_postion_org != null){
                if (rate_postion_org.equals("1")){ //首页

                    if (rate_code.equals("Home")){
                        String Home_num = PrefsHelper.loadString(this,"Dialog_Home_Num","0");
                        int sum = 0;
                        if (Home_num != null && !Home_num.equals("")) {
                            sum = Integer.parseInt(Home_num);
                            sum--;
                            PrefsHelper.saveString(this,"Dialog_Home_Num",String.valueOf(sum));
                            if (sum == -1){
                                // Dialog_ALL_OPEN acts as a master switch. "0" suppresses the
                                // dialog, while unset, empty or any other value lets it show.
                                String dialog_all_open = PrefsHelper.loadString(this,"Dialog_ALL_OPEN","");
                                if (dialog_all_open != null && !dialog_all_open.equals("")){
                                    if (!dialog_all_open.equals("0")){
                                        initRateDialog();
                                        rateDialog.show(getSupportFragmentManager(), RateDialogFragment.class.getName());
                                    }
                                    Log.e("===总开关---",dialog_all_open);
                                }else {
                                    initRateDialog();
                                    rateDialog.show(getSupportFragmentManager(), RateDialogFragment.class.getName());
                                }
                               // The countdown is reset to rate_again_times whether or not the
                               // switch allowed the dialog.
                               PrefsHelper.saveString(this,"Dialog_Home_Num",rate_again_times);
                            }
                        }else {
                            // An empty stored count shows the dialog at once, subject to the same
                            // switch, and starts a new countdown.
                            String dialog_all_open = PrefsHelper.loadString(this,"Dialog_ALL_OPEN","");
                            if (dialog_all_open != null && !dialog_all_open.equals("")){
                                if (!dialog_all_open.equals("0")){
                                    initRateDialog();
                                    rateDialog.show(getSupportFragmentManager(), RateDialogFragment.class.getName());
                                }
                                Log.e("===总开关---",dialog_all_open);
                            }else {
                                initRateDialog();
                                rateDialog.show(getSupportFragmentManager(), RateDialogFragment.class.getName());
                            }
                            PrefsHelper.saveString(this,"Dialog_Home_Num",rate_again_times);
                        }
                        Log.e("====首页请求次数----","==Success=="+String.valueOf(sum)+"--总次数=="+rate_again_times);
                    }
                }
            }
        }



    }

    //检查升级
    private void checkForUpdate() {
        // Stops if update_new_version is not greater than the installed versionCode. Otherwise,
        // while if_update is positive, the first call only stores if_update as UpDateVersion. Each
        // later call decrements it and shows the dialog at 0, resetting to if_update. With
        // if_update "2", the calls store 2, then 1, then 0 (show), then the cycle restarts.
        // parseInt throws on any non-numeric value, including the empty string getVersionCode
        // returns when the package is not found.
        String if_update = AdConfigHelper.getInstance().getValue(this, "if_update");
        String update_information = AdConfigHelper.getInstance().getValue(this, "update_information");
        String update_new_version = AdConfigHelper.getInstance().getValue(this, "update_new_version");

        //比较版本号大小
        if (update_new_version != null && !update_new_version.equals("")){
            if (Integer.parseInt(update_new_version) <= Integer.parseInt(getVersionCode(this))){
                Log.e("====更新弹框22---",""+getVersionCode(this));
                return;
            }
        }

        if (if_update != null && !if_update.equals("")){
            if (Integer.parseInt(if_update) > 0){
                //获取剩余次数
                String UpDateVersion = PrefsHelper.loadString(this,"UpDateVersion","");
                int sum = 0;
                if (UpDateVersion != null && !UpDateVersion.equals("")){
                    sum = Integer.parseInt(UpDateVersion);
                    sum--;
                    PrefsHelper.saveString(this,"UpDateVersion",String.valueOf(sum));

                    //自减到0回复原来的值，弹dialog
                    if (sum == 0){
                        //弹框
                        showUpdateDialog(update_information);
                        //保存接口请求的次数值
                        PrefsHelper.saveString(this,"UpDateVersion",String.valueOf(if_update));
                        Log.e("====更新弹框---",""+sum);
                    }
                    Log.e("====更新弹框00---",""+sum);
                }else {
                    Log.e("====更新弹框11---",""+if_update);
                    PrefsHelper.saveString(this,"UpDateVersion",if_update);
                }
            }
        }
    }

    //获取versioncode
    public String getVersionCode(Context context) {
        // Returns the installed versionCode as a decimal string, or an empty string if the package
        // lookup fails.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionCode = "";
        try {
            packageInfo = packageManager
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Builds and shows a dialog only when none is open. It is not cancelable, so only its two
     * buttons close it. The message text is replaced only when information is non-empty, and
     * otherwise the layout's text stays.
     */
    private void showUpdateDialog(String information){
        if (updateDialog == null){
            updateDialog = new CustomDialog(this,R.style.MyDialog);

            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.activity_update_dialog);
            updateDialog.setCancelable(false);

            TextView tv_content = updateDialog.findViewById(R.id.tv_content);
            if (information != null && !information.equals("")) {
                tv_content.setText(information);
            }

            updateDialog.findViewById(R.id.iv_close_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.cancel();
                    updateDialog = null;
                }
            });

            updateDialog.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market URI is pinned to the Play Store package. resolveActivity checks
                    // for a handler first, and a toast replaces the launch when none exists or the
                    // start fails.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (goToMarket.resolveActivity(getPackageManager()) != null) {
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(Main2Activity.this,
                                    "Please install the application market.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Main2Activity.this,
                                "Please install the application market.", Toast.LENGTH_SHORT).show();
                    }
                    updateDialog.cancel();
                    updateDialog = null;
                }
            });
            updateDialog.show();
        }
    }

}
