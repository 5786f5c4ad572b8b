/*
 * Full-screen incoming-call screen that plays the applied theme video behind the caller's number,
 * name and photo, with answer and refuse buttons. onCreate checks the call state before the base
 * setup. If the phone is not ringing, it finishes at once; otherwise it may start flashlight
 * blinking and starts a thread that polls the call state every second and closes the screen once
 * ringing stops. Local broadcasts for off-hook and call end also close it and change the
 * flashlight. onDestroy stops the polling, unregisters the receiver, releases the player and
 * restores the flashlight mode.
 */
package com.raltara.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltara.R;
import com.raltara.app.RaltaRaApplication;
import com.raltara.util.CallHelper;
import com.raltara.util.CachePrefs;
import com.raltara.util.FlashlightController;
import com.raltara.util.TranslateAnimations;
import com.raltara.ui.base.BaseActivity;
import com.raltara.ui.base.Presenter;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class OverLayActivity extends BaseActivity implements View.OnClickListener{
    private PlayerView videoView;
    private ConstraintLayout callLayout;
    private ImageView answerButton,refuseButton;
    private SimpleExoPlayer player;
    private String phoneNumber,phoneName,phonePhoto;
    private boolean offhook=false;
    private TelephonyManager telephonyManager;
    /**
     * True between onStart and onStop; onClick moves the task to the back only while the screen is
     * showing.
     */
    private boolean visible;
    /**
     * Keeps the polling thread looping. It is cleared when the phone is not ringing at creation,
     * after the poll closes the screen, and in onDestroy.
     */
    private boolean polling=true;
    private boolean answered=false,refused=false;
    private long firstCallTime,endCallTime,offhookTime;

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before recreate() so that getIntent() returns the new call's extras
        // rather than the first call's.
        setIntent(intent);
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The service is looked up before super.onCreate, so the ringing check and the polling
        // thread are set up first. With a null service neither check can close the screen, and the
        // polling thread runs until onDestroy clears the flag.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager!=null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
            // finish() only marks the activity to close; super.onCreate below still runs.
            finish();
            polling=false;
        }else {
            try {
                // The flag defaults to false and is reset to false on first launch by
                // LauncherActivity, so blinking starts only once true has been stored.
                boolean enable = CachePrefs.getBoolean(this, "enable", false);
                if (enable) {
                    startCallMonitor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Close the overlay once the phone is no longer ringing
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop wakes once a second, so the screen closes up to about a second
                    // after ringing stops; the flag is cleared on the UI thread together with
                    // finish().
                    while (polling) {
                        SystemClock.sleep(1000);
                        if (telephonyManager!=null&&telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                            // Skips the post once the activity is already closing, for example
                            // after a broadcast has finished it.
                            if (!isFinishing()) {
                                OverLayActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            OverLayActivity.this.finish();
                                        } catch (Exception e) {

                                        }
                                        polling = false;
                                    }
                                });
                            }
                        }
                    }
                }
            }).start();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Falls back to the current time when the extra is absent.
        firstCallTime = intent.getLongExtra("mFirstCallTime", System.currentTimeMillis());
        phoneNumber=intent.getStringExtra("phoneNum");
        Log.e("===电话号码--",phoneNumber+"--");
        phoneName=intent.getStringExtra("phoneName");
        phonePhoto=intent.getStringExtra("phonePhoto");
        TextView number=findViewById(R.id.overlay_caller_number);
        // An empty or null number leaves the layout's text in place, while an empty name gets a
        // fallback label below.
        if(!TextUtils.isEmpty(phoneNumber)){
            number.setText(phoneNumber);
        }
        TextView name=findViewById(R.id.overlay_caller_name);
        if(!TextUtils.isEmpty(phoneName)){
            name.setText(phoneName);
        }else {
            name.setText("Unknown contact");
        }
        ImageView imageView=findViewById(R.id.overlay_caller_avatar);
        // Glide loads the photo string as given; when it is empty, the layout's image is left as
        // it is.
        if(!TextUtils.isEmpty(phonePhoto)){
            Glide.with(this).load(phonePhoto).into(imageView);
        }
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy; these are in-process local broadcasts, so
        // only senders within this app reach callReceiver.
        IntentFilter filter= new IntentFilter();
        filter.addAction("ACTION_END_CALL");
        filter.addAction("ACTION_OFFHOOK_CALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,filter);
        callLayout=findViewById(R.id.overlay_relative);
        videoView=findViewById(R.id.video_view);
        try {
            // Plays the same path that BaseCallApplication.getCurrentTheme returns. Any exception
            // in this block is printed and swallowed, so the buttons below are still wired even
            // when the video cannot be set up.
            Uri mp4VideoUri = Uri.parse(RaltaRaApplication.getApplyingUriPath());
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            //创建播放器
            player = ExoPlayerFactory.newSimpleInstance(this.getApplicationContext(), trackSelector);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "BaseApplication"),
                    bandwidthMeter);
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mp4VideoUri);

            //循环播放
            player.setPlayWhenReady(true);
            player.setRepeatMode(2);
            videoView.setUseController(false);
            if(RaltaRaApplication.isUseVideoVoice()){
                //播放视频原声
                player.setVolume(1.0f);
            }else {
                //播放视频无声音
                player.setVolume(0f);
            }
            player.prepare(videoSource);
            player.setVideoScalingMode(4);
            videoView.setPlayer(player);
            // 0 is the fully transparent ARGB colour.
            videoView.setBackgroundColor(0);
            videoView.setResizeMode(4);
        }catch (Exception e){
            e.printStackTrace();
        }

        answerButton=findViewById(R.id.overlay_answer);
        answerButton.startAnimation(TranslateAnimations.createOvershoot(true));
        answerButton.setOnClickListener(this);
        refuseButton=findViewById(R.id.overlay_refuse);
        refuseButton.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        visible=true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        visible=false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop after its current one-second sleep.
        polling=false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        releasePlayer();
        // restoreMode runs here as well as on call end, so it is reached on every path that closes
        // the screen.
        FlashlightController.getInstance(this).restoreMode();
    }

    /**
     * Detaches the view first, then stops and releases the player and nulls the field, so a second
     * call finds nothing to release; errors are ignored.
     */
    public void releasePlayer() {
        try {
            if (videoView != null) {
                videoView.setPlayer(null);
                videoView.setPlaybackPreparer(null);
            }
            if (player != null) {
                player.setPlayWhenReady(false);
                player.setVolume(0f);
                player.stop();
                player.release();
                player = null;
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons record which action was taken and hand the call to CallHelper; the task is
        // moved to the back only while the screen is visible.
        if (id == R.id.overlay_answer) {
            answered=true;
            CallHelper.answerCall(this);
            if(visible){
                try {
                    moveTaskToBack(true);
                }catch (Exception e){

                }
            }
        } else if (id == R.id.overlay_refuse) {
            refused=true;
            CallHelper.endCall(this);
            if(visible){
                try {
                    moveTaskToBack(true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Window flags are set each time the layout id is requested, so the screen can turn on,
        // stay on and show over the lock screen for a ringing call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        return R.layout.activity_overlay;
    }


    /**
     * Both actions finish the screen. Off-hook calls turnOn and records the time, while call end
     * restores the flashlight mode and records the end time.
     */
    private BroadcastReceiver callReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null&&intent.getAction()!=null){
                switch (intent.getAction()) {
                    case "ACTION_OFFHOOK_CALL":
                        offhook=true;
                        FlashlightController.getInstance(OverLayActivity.this).turnOn();
                        offhookTime=System.currentTimeMillis();
                        finish();
                        break;
                    case "ACTION_END_CALL":
                        if(!answered&&!refused){

                        }
                        FlashlightController.getInstance(OverLayActivity.this).restoreMode();
                        endCallTime=System.currentTimeMillis();
                        finish();
                        break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public Presenter buildPresenter() {
        return new Presenter<>();
    }

    /**
     * Called only when the enable preference is true.
     */
    private void startCallMonitor() {
        FlashlightController.getInstance(this).startBlinking();
    }
}
