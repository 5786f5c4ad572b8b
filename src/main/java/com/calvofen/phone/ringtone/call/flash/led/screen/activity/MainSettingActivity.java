/*
 * Settings screen with one tab holding a SettingFragment, a switch that enables the LED flash, and
 * rows to share the app or open an about page. The switch state lives in CachePrefs under the key
 * enable: setupViews restores it into the switch, and the initialToggle flag makes that restore
 * only store the value, while a user's later switch to on stores it, asks for the camera
 * permission and blinks the flashlight twice as a preview.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.raltara.util.CachePrefs;
import com.raltara.util.FlashlightController;
import com.calvofen.phone.ringtone.call.flash.led.screen.R;
import com.calvofen.phone.ringtone.call.flash.led.screen.fragment.SettingFragment;

import java.lang.ref.SoftReference;

import permissions.dispatcher.PermissionUtils;

public class MainSettingActivity extends AppCompatActivity {
    private static final String[] cameraPermission = {
            Manifest.permission.CAMERA
    };
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private LinearLayout shareLayout;
    private LinearLayout aboutLayout;
    private LinearLayout permissionLayout;
    private ToggleButton ledSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);

        setupViews();
        setupTabs();
    }

    private void setupTabs() {
        this.viewPager = this.findViewById(R.id.view_pager);
        this.tabLayout = this.findViewById(R.id.tab_layout);

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), viewPager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Each tab created by setupWithViewPager gets its custom view from createTabView; with
        // getCount at 1 this loop runs once.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            @SuppressWarnings("ConstantConditions")
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            assert tab != null;
            // createTabView returns null if the context reference has been cleared, which leaves
            // the tab with its default look.
            tab.setCustomView(pagerAdapter.createTabView(i, tabLayout));
        }
        viewPager.setCurrentItem(0);
    }

    /**
     * Supplies the pager's single page and the tab view; it holds the activity and the pager
     * through soft references and checks each for null before use.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private SoftReference<Context> contextRef;
        private SoftReference<ViewPager> pagerRef;

        public TabPagerAdapter(Context context, FragmentManager fm, ViewPager pager) {
            super(fm);
            contextRef = new SoftReference<>(context);
            pagerRef = new SoftReference<>(pager);
        }

        @Override
        public Fragment getItem(int position) {
            SettingFragment ret = new SettingFragment();
            if (pagerRef != null) {
                final ViewPager pager = pagerRef.get();
                if (pager != null) {
                    ret.setSettingGetMoreClickListener(new SettingFragment.GetMoreListener() {
                        @Override
                        public void onGetMoreClick(View view) {
                            // Position 0 is the only page, so this returns the pager to it with a
                            // smooth scroll.
                            pager.setCurrentItem(0, true);
                        }
                    });
                }
            }
            return ret;
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * Inflates layout_tab_view without attaching it to parent, because TabLayout attaches
         * custom views itself; every tab gets the same tab_line underline.
         */
        public View createTabView(int position, ViewGroup parent) {
            View ret = null;

            Context context = contextRef.get();
            if (context != null) {
                ret = LayoutInflater.from(context).inflate(R.layout.layout_tab_view,
                                parent, false);
                ImageView image = ret.findViewById(R.id.image);
                View line = ret.findViewById(R.id.line);
                line.setBackgroundResource(R.drawable.tab_line);
            }

            return ret;
        }
    }

    private void setupViews() {
        shareLayout = findViewById(R.id.ll_share);
        aboutLayout = findViewById(R.id.ll_about);
        permissionLayout = findViewById(R.id.ll_Permission);
        findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ledSwitch = findViewById(R.id.switch_enable_led);
        ledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (PermissionUtils.hasSelfPermissions(MainSettingActivity.this, cameraPermission)) {
                } else {
                }
                // Every switch to on asks for the camera, including the restore below when the
                // stored value is true; switching off requests nothing.
                if (isChecked) {
                    ActivityCompat.requestPermissions(MainSettingActivity.this, new String[] {
                            Manifest.permission.CAMERA}, 0);
                }
                if (MainSettingActivity.this != null) {
                    onLedToggled(MainSettingActivity.this, isChecked);
                }
            }
        });
        // If the stored value differs from the switch's current state, the listener above runs
        // with initialToggle still true and only stores the value; for example a stored true on an
        // unchecked switch saves true and requests the camera but does not flash.
        ledSwitch.setChecked(CachePrefs.getBoolean(this, "enable"));
        // When the stored value matches the current state the listener never runs, so the flag
        // must be cleared here as well.
        initialToggle = false;
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainSettingActivity.this != null) {
                    shareApp(MainSettingActivity.this);
                }
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no app can view the link;
                // the catch keeps the click from crashing the screen.
                try {
                    final Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_VIEW);
                    String url = "https://docs.google.com/document/d/e/EXAMPLE_DOCUMENT_ID/pub";
                    emailIntent.setData(Uri.parse(url));
                    startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the share message from a fixed title and text ending with this app's package name,
     * then hands it to ShareUtil.shareText with the given activity.
     */
    public static void shareApp(Activity activity) {
        activity.getResources();
        org.dobest.lib.share.ShareUtil.shareText(activity, null,
                "Call Flash - Color Call Screen", ":Bring you most super cool call effects. get it from Google play: https://play.google.com/store/apps/details?id="
                        + activity.getApplicationInfo().packageName);
    }

    /**
     * True while setupViews restores the stored state, so that restore only stores it again.
     */
    private boolean initialToggle = true;

    // The restore only stores the state; the user's changes to on also flash the LED.
    private void onLedToggled(Context context, boolean isChecked) {
        setLedEnabled(context, isChecked);
        // Flashing needs both a switch to on and the restore to be over; the flag is read before
        // it is cleared below.
        if (isChecked && !initialToggle) {
            flashLed();
        }

        initialToggle = false;
    }

    /**
     * Writes the switch state under the key enable, the same key setupViews reads back on the next
     * start.
     */
    public void setLedEnabled(Context context, Boolean isSet) {
        CachePrefs.saveBoolean(context, "enable", isSet.booleanValue());
    }

    /**
     * Runs on a new thread because it sleeps: two cycles of 200 ms on and 200 ms off take about
     * 800 ms, after which restoreMode is called on the controller.
     */
    public void flashLed() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    FlashlightController
                            .getInstance(MainSettingActivity.this).turnOn();
                    SystemClock.sleep(200);
                    FlashlightController
                            .getInstance(MainSettingActivity.this).turnOff();
                    SystemClock.sleep(200);
                }
                FlashlightController.getInstance(MainSettingActivity.this)
                        .restoreMode();
            }
        }).start();
    }
}
