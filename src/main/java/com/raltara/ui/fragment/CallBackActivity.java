/*
 * Fragment shown after a call ends. It fills in the caller's avatar and number and, from the host
 * activity's intent extras, a missed, accepted or outgoing label with time and duration. It also
 * offers a call button, a close button and a gift area promoting one outside theme.
 * onActivityCreated registers a home-key receiver and reads the incoming flag before initData
 * binds the call info, which depends on that flag. The promoted theme rotates through
 * ThemeManager's outside-theme list, with the position kept in CachePrefs; when the list is not
 * loaded yet, the fragment waits for ThemeManager through a listener.
 */
package com.raltara.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltara.R;
import com.raltara.app.RaltaRaApplication;
import com.raltara.util.CachePrefs;
import com.raltara.util.CallHelper;
import com.raltara.model.MaterialItem;
import com.raltara.model.ThemeLink;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.InAppLaunchActivity;
import com.raltara.ui.base.BaseFragment;
import com.raltara.ui.base.Presenter;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class CallBackActivity extends BaseFragment {
    protected int getLayoutId() {
        return R.layout.activity_call_back_big;
    }

    ImageView headImage;
    TextView stateText;
    TextView numberText;
    TextView detailText;
    Button actionButton;
    ImageView closeButton;
    View giftContent;
    GifImageView giftGif;
    TextView giftDesc;

    private String phoneNum;
    private boolean isAcceptCall;
    private long firstCallTime;
    private long answerCallTime;
    private long endCallTime;
    private boolean isIncoming;
    private HomeKeyReceiver closeReceiver;
    /**
     * Created with the looper of the thread that constructs the fragment; theme listener results
     * are posted through it before they touch views.
     */
    private Handler handler = new Handler();
    /**
     * The theme the gift area points to. It is null until showNextGift picks one, and a gift click
     * with no theme opens the launcher activity instead.
     */
    private MaterialItem currentItem;
    private GifDrawable gifDrawable;


    @Override
    public Object createPresenter() {
        return newPresenter();
    }

    public Presenter newPresenter() {
        return new Presenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container supplies layout params for the layout's root
        // element.
        View view = inflater.inflate(getLayoutId(), null);
        headImage = view.findViewById(R.id.head);
        stateText = view.findViewById(R.id.state);
        numberText = view.findViewById(R.id.number);
        detailText = view.findViewById(R.id.detail);
        actionButton = view.findViewById(R.id.button);
        closeButton = view.findViewById(R.id.close);
        giftContent = view.findViewById(R.id.gift_content);
        giftGif = view.findViewById(R.id.iv_callback_gift);
        giftDesc = view.findViewById(R.id.tv_callback_gift_desc);
        return view;
    }

    /*
     创建receiver
      */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initData, because it sets isIncoming, which bindCallInfo reads.
        registerCloseReceiver();
        initData(null);
    }

    @Override
    public void onDestroy() {
        // The base class detaches the presenter first. Then the GIF drawable is recycled, and the
        // receiver is unregistered and dropped so a second call skips it.
        super.onDestroy();
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
        if (closeReceiver != null) {
            getContext().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /*
     关闭页签receiver
      */
    protected void registerCloseReceiver() {
        // Unregisters any earlier receiver first, so repeated calls never leave two registered.
        if (closeReceiver != null) {
            getContext().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        closeReceiver = new HomeKeyReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(closeReceiver, filter);
        // Defaults to incoming when the extra is absent.
        isIncoming = getActivity().getIntent().getBooleanExtra("isIncomingCall", true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    protected void initData(Bundle savedInstanceState) {
        bindCallInfo();
        bindGiftView();
        List<MaterialItem> diversions = ThemeManager.getInstance(getContext()).getOutsideThemes();
        // A cached list shows a gift at once. Otherwise the fragment waits for ThemeManager,
        // either on the load already running or by starting a refresh.
        if (diversions != null && diversions.size() > 0) {
            showNextGift();
        } else {
            ThemeManager manager = ThemeManager.getInstance(RaltaRaApplication.getAppContext());
            if (manager.isLoading()) {
                manager.addListener(new ThemeManager.ThemeListener() {
                    @Override
                    public void onSuccess() {
                        // Removes itself so a later load does not call back into this fragment,
                        // then refreshes again through waitForVideoList.
                        ThemeManager.getInstance(RaltaRaApplication.getAppContext()).removeListener(this);
                        waitForVideoList();

                    }

                    @Override
                    public void onFailure() {
                        ThemeManager.getInstance(RaltaRaApplication.getAppContext()).removeListener(this);
                        // showNextGift runs even on failure; with no list it leaves the default
                        // gift text in place.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNextGift();
                            }
                        });

                    }
                });
            } else {
                // not loading yet, start a refresh
                waitForVideoList();
            }
        }
    }

    /**
     * Starts a ThemeManager refresh. Whether it succeeds or fails, the listener removes itself and
     * posts showNextGift to the handler.
     */
    private void waitForVideoList() {
        ThemeManager.getInstance(RaltaRaApplication.getAppContext()).refresh(new ThemeManager.ThemeListener() {
            @Override
            public void onSuccess() {
                ThemeManager.getInstance(RaltaRaApplication.getAppContext()).removeListener(this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNextGift();
                    }
                });
            }

            @Override
            public void onFailure() {
                ThemeManager.getInstance(RaltaRaApplication.getAppContext()).removeListener(this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNextGift();
                    }
                });
            }
        });
    }


    /**
     * A gift click with no chosen theme opens the app's launcher activity by class name. Otherwise
     * it opens InAppLaunchActivity and asks it to jump to the chosen theme by name. Either way,
     * the host activity is then finished.
     */
    private void bindGiftView() {
        giftGif.setImageResource(R.drawable.gift_local_big_new);
        giftContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItem == null) {
                    Intent intent = new Intent();
                    intent.setClassName(RaltaRaApplication.getAppContext().getPackageName(),
                            "com.calvofen.phone.ringtone.call.flash.led.screen" + ".LauncherActivity");
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    Intent intent = new Intent(getContext(), InAppLaunchActivity.class);
                    intent.putExtra("new_intent_action", "jump_diversion_position");
                    intent.putExtra("position_diversion_jump_name", currentItem.getItem_name());
                    // With SINGLE_TOP, an existing instance on top of the stack receives the
                    // extras through onNewIntent instead of a second copy being created.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

            }
        });
    }


    /**
     * Does nothing once the fragment is detached or the host activity is finishing or destroyed.
     * isDestroyed exists only from API 17, so older versions skip that check.
     */
    private void showNextGift() {
        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                getActivity() == null || !getActivity().isDestroyed())) {
            List<MaterialItem> items = ThemeManager.getInstance(getContext()).getOutsideThemes();
            if (items != null && items.size() > 0) {
                // Advances from the saved position; with nothing saved, the default -1 gives 0.
                // Example with three themes: a saved 2 gives 3, which is past the end, so it wraps
                // to 0.
                Integer position = CachePrefs.getInt(RaltaRaApplication.getAppContext(), ThemeManager.diversionPositionKey, -1) + 1;
                if (position < items.size()) {
                    MaterialItem tempItem = items.get(position);
                    String itemOriginPath = RaltaRaApplication.getApplyingUriPath();
                    // When the theme at this position is the one currently applied, currentItem
                    // keeps its earlier value, which is null on a first call. The position is
                    // still saved, so the next call moves past it.
                    if (itemOriginPath.equals(ThemeManager.toLocalPath(tempItem.getVideo_url()))) {
                        // already applied, keep the previous item
                    } else {
                        currentItem = tempItem;
                    }
                } else {
                    // past the last item, wrap around to the first
                    position = 0;
                    currentItem = items.get(position);
                }
                // save current position
                CachePrefs.putInt(RaltaRaApplication.getAppContext(), ThemeManager.diversionPositionKey, position);
                // Uses the theme's own description when it has one, and the default trigger text
                // otherwise.
                if (currentItem != null) {
                    if (!TextUtils.isEmpty(currentItem.getDesc())) {
                        giftDesc.setText(currentItem.getDesc());
                    } else {
                        giftDesc.setText(R.string.callback_trigger_desc);
                    }
                }
            }
        }
    }

    private void bindCallInfo() {
        // Reads the call details from the host activity's intent. lookupContact supplies the
        // avatar URL, and a placeholder shows while Glide loads it.
        Intent intent = getActivity().getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        numberText.setText(phoneNum);
        ThemeLink result = CallHelper.lookupContact(getContext(), phoneNum);
        Glide.with(this).load(result.getUrl()).apply(new RequestOptions().placeholder(R.drawable.default_avatar)).into(headImage);

        if (isIncoming) {
            isAcceptCall = intent.getBooleanExtra("isAcceptCall", false);
            // Missing time extras default to the current time, so durations come out near zero
            // when they are absent.
            firstCallTime = intent.getLongExtra("mFirstCallTime", System.currentTimeMillis());
            answerCallTime = intent.getLongExtra("mAnswerCallTime", System.currentTimeMillis());
            endCallTime = intent.getLongExtra("mEndCallTime", System.currentTimeMillis());

            // Accepted calls show the answer time and talk time (end minus answer); missed calls
            // show the first ring time and ring time (end minus first ring). Example: answered at
            // 13:05:00 and ended at 13:06:05 gives "1:05 PM,Calling 65 seconds".
            if (isAcceptCall) {
                stateText.setText("Accepted call");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(answerCallTime);

                // HOUR is the 12-hour field (0–11), so 0 shows as 12. Integer division truncates, so
                // 65 400 ms shows as 65 seconds.
                detailText.setText(String.format("%d:%02d %s,Calling %d seconds",
                        calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), (calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM",
                        (endCallTime - answerCallTime) / 1000));
            } else {
                stateText.setText("Missed call");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(firstCallTime);
                detailText.setText(String.format("%d:%02d %s,Ring %d seconds",
                        calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), (calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM",
                        (endCallTime - firstCallTime) / 1000));
            }
        } else {
            stateText.setText("Outgoing call");
            // Outgoing calls show no timing, so the detail line is hidden.
            detailText.setVisibility(View.GONE);
        }

        // Sends the CALL_BUTTON action to open the dialer. When no activity handles it, the
        // exception is only printed, and the host activity is finished in both cases.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL_BUTTON");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Holds the fragment weakly, so the registered receiver does not keep it alive after the
     * screen is gone.
     */
    private static class HomeKeyReceiver extends BroadcastReceiver {
        private WeakReference<CallBackActivity> activityRef;

        HomeKeyReceiver(CallBackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Reacts only to system-dialog closes whose reason extra is "homekey", and then
                // finishes the host activity.
                if (TextUtils.equals("homekey", reason)) {
                    CallBackActivity activity = activityRef.get();
                    if (activityRef != null && activity != null) {
                        FragmentActivity callActivity = activity.getActivity();
                        if (callActivity != null) {
                            callActivity.finish();
                        }
                        // Clears the reference, so later home presses do nothing.
                        activityRef.clear();
                    }
                }
            }
        }
    }
}
