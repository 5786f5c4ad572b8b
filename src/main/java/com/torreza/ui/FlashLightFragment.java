/*
 * Drives the flashlight screen: a horizontal, seemingly endless strip of eleven blink modes, an
 * on/off switch, a skin picker and a settings button. Views are looked up in onCreateView and
 * wired in onActivityCreated. There the saved centre index is restored, and if the "open"
 * preference is set the light is switched on after a delay. When the strip settles on a new item
 * while the light is on, applyBlinkMode maps that item to steady, blinking, fast-blink or off on
 * the shared FlashlightManager. The static lightOn flag, LoopAdapter's centre index and the saved
 * preferences carry the light state across pauses, resumes and recovery broadcasts.
 */
package com.torreza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvofen.phone.ringtone.call.flash.led.screen.activity.MainSettingActivity;
import com.torreza.R;
import com.torreza.compat.AssetUtils;
import com.torreza.compat.Prefs;
import com.torreza.skin.Skin;
import com.torreza.torch.FlashlightManager;
import com.torreza.torch.NoOpTorchListener;
import com.torreza.torch.Torch;

public class FlashLightFragment extends Fragment {
    /**
     * Static, so the on/off state outlives a recreated fragment instance for as long as the
     * process lives. toggleLight flips it on each accepted tap, and onDestroy resets it to false.
     */
    private static boolean lightOn = false;

    private ImageView headView;
    private View settingsButton;

    private ImageView controlSpace;
    private RecyclerView scrollList;
    private LinearSnapHelper snapHelper;
    private LoopAdapter loopAdapter;

    private ImageView switchButton;
    private ImageView skinButton;
    private View controlPanel;

    private FlashlightManager flashController;

    /**
     * Bound to the looper of the thread that constructs the fragment. Delayed toggles, blink-mode
     * changes and recovery work are all posted here.
     */
    private Handler handler = new Handler();

    /**
     * Time of the last accepted switch tap, used to drop taps that come within 200 ms of it.
     */
    private long lastClickTime = 0;

    private Skin selectedSkin;

    private Torch.TorchListener cameraErrorListener;

    /*handle recovery broadcast*/
    private BroadcastReceiver recoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a null action is ignored. Only the recovery action reaches
            // recoverLightMode; any other action falls through to the default branch.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "EasyFlashlight:recovery_light_mode":
                    recoverLightMode();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_flash_light, container, false);

        // The controller comes from getInstance, not a constructor. This fragment sets its
        // listener below and destroys it in onDestroy.
        flashController = FlashlightManager.getInstance(getContext());

        //used for listening the unexpected flashlight errors
        cameraErrorListener = new NoOpTorchListener() {
            @Override
            public void onReconnectFailed(int reason) {
                // Only reconnect failures are shown to the user; the other callbacks stay as
                // inherited from NoOpTorchListener.
                Toast.makeText(getContext(),
                        "Fail to connect to camera service,the flash can not be used",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        };

        flashController.setListener(cameraErrorListener);

        headView = root.findViewById(R.id.head);
        settingsButton = root.findViewById(R.id.setting);

        controlSpace = root.findViewById(R.id.control_space);
        scrollList = root.findViewById(R.id.control_scroll);

        controlPanel = root.findViewById(R.id.control_panel);
        skinButton = root.findViewById(R.id.control_skin);
        switchButton = root.findViewById(R.id.control_switcher);


        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EasyFlashlight:recovery_light_mode");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Registered here and unregistered in onDestroy, so recovery broadcasts reach the
            // fragment between those two calls. If there is no activity, registration is skipped.
            activity.registerReceiver(recoveryReceiver, intentFilter);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loopAdapter = new LoopAdapter(getContext());
        scrollList.setAdapter(loopAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        scrollList.setLayoutManager(linearLayoutManager);

        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(scrollList);

        // set the last centeral position
        int centerPosition = Prefs.getInt(getActivity(), "centerPosition", loopAdapter.getCenterPosition());
        // The saved value is a 0..10 item index, and positionToValue turns it into the label
        // number. For example, index 5 gives 0, index 0 gives 6, and the SOS index 4 gives -1.
        int centerValue = loopAdapter.positionToValue(centerPosition);
        //simulate a loop list,scroll the list to the centeral position,and the scroll can start by
        // dragging both to left and right
        int c = Integer.MAX_VALUE / 2 / 11;
        int initPosition = c * 11 + centerValue + 2;
        scrollList.scrollToPosition(initPosition);
        // The blink-mode source and the highlight are both set to the restored index, so the first
        // toggle plays the mode that was selected before.
        loopAdapter.setCenterPosition(centerPosition);
        loopAdapter.setSelectedIndex(centerPosition);

        // Fires only when a drag or fling comes to rest on a different item index than the last
        // one; see SnapScrollListener.
        SnapScrollListener listener = new SnapScrollListener(snapHelper);
        listener.setScrollStopListener(new SnapScrollListener.OnPositionSettledListener() {
            @Override
            public void onPositionSettled(final int position) {
                // With the light off, the listener only records the new centre, and a later
                // toggleLight starts from it through restartFlash. The post defers the flash
                // change until after the scroll callback returns.
                if (lightOn) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyBlinkMode(position);
                        }
                    });
                }
            }
        });
        scrollList.addOnScrollListener(listener);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainSettingActivity.class);
                startActivity(intent);
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 200 ms after the previous accepted tap are dropped, so a quick
                // double tap cannot toggle twice.
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                toggleLight();
            }
        });

        skinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinChooseFragment skinChooseFragment = new SkinChooseFragment();

                Bundle bundle = new Bundle();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The anchor is the horizontal centre of the button's top edge, in screen
                // coordinates.
                int x = location[0] + v.getWidth() / 2;
                int y = location[1];
                v.getLocationInWindow(location);

                // The dialog is placed 160 dp left of the anchor and 97 dp (80 + 12 + 5) above it.
                // SkinChooseFragment reads these keys in onCreate and uses them as the window's x
                // and y.
                bundle.putInt("location_x", (x - AssetUtils.dpToPx(v.getContext(), 160)));
                bundle.putInt("location_y", (y - AssetUtils.dpToPx(v.getContext(), 80 + 12) -
                        AssetUtils.dpToPx(v.getContext(), 5)));
                skinChooseFragment.setArguments(bundle);
                skinChooseFragment.setOnSkinSelectedListener(new SkinChooseFragment.OnSkinSelectedListener() {
                    @Override
                    public void onSkinSelected(Skin skin) {
                        // Kept in a field so that later switch toggles redraw the icon in this
                        // skin's colour.
                        selectedSkin = skin;
                        applySelectedSkin();
                    }
                });

                skinChooseFragment.show(getChildFragmentManager(), SkinChooseFragment.class.getName());
            }
        });

        // Runs only when the "open" preference is true; otherwise the light stays off until the
        // switch is tapped.
        if (Prefs.getBooleanDefaultFalse(getActivity(), "open")) {
            //restore the last light mode
            if (!lightOn) {
                Prefs.getBooleanDefaultFalse(getActivity(), "isLightOpen");
                // Turning on is delayed by 200 ms and goes through toggleLight, so lightOn flips
                // and the icon updates the same way as on a tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleLight();
                    }
                }, 200);
            } else {
                // The static flag shows the light is already on from an earlier instance, so only
                // the icon is synced; toggling here would switch it off.
                updateSwitchState(true);
            }
        }
    }

    /**
     * Synchronized with applyBlinkMode on this fragment. Turning off stops any blinking before the
     * steady light. Turning on first applies the mode of the current centre index and then shows
     * the on icon.
     */
    private synchronized void toggleLight() {
        if (lightOn) {
            updateSwitchState(false);
            flashController.stopBlinking();
            flashController.stop();
        } else {
            restartFlash();
            updateSwitchState(true);
        }
        // Flipped only after the hardware calls, so while restartFlash runs, lightOn still holds
        // the old value.
        lightOn = !lightOn;
    }

    /**
     * Updates the switch icon for the current skin colour.
     */
    private void updateSwitchState(boolean newState) {
        // Without a chosen skin, the orange icons are used, the same pair as for the orange skin
        // colour.
        if (selectedSkin == null) {
            switchButton.setBackgroundResource(newState ? R.drawable.orange_switch : R.drawable.orange_switch_close);
        } else {
            setSwitchColor(selectedSkin.getColor(), newState);
        }
    }

    private void setSwitchColor(int color, boolean newState) {
        // Colours are matched exactly; a skin colour not listed here leaves the current icon
        // unchanged.
        switch (color) {
            case Color.RED:
                switchButton.setBackgroundResource(newState ? R.drawable.red_switch : R.drawable.red_switch_close);
                break;
            case Color.BLUE:
                switchButton.setBackgroundResource(newState ? R.drawable.blue_switch : R.drawable.blue_switch_close);
                break;
            case Color.GREEN:
                switchButton.setBackgroundResource(newState ? R.drawable.green_switch : R.drawable.green_switch_close);
                break;
            case 0xFF9900FF:
                switchButton.setBackgroundResource(newState ? R.drawable.purple_switch : R.drawable.purple_switch_close);
                break;
            case 0xFFFF8000:
                switchButton.setBackgroundResource(newState ? R.drawable.orange_switch : R.drawable.orange_switch_close);
                break;
            default:
                //nothing to do here
        }
    }

    private void applySelectedSkin() {
        // Does nothing until a skin has been picked in SkinChooseFragment.
        if (selectedSkin == null) {
            return;
        }
        Drawable skin = AssetUtils.loadAssetDrawable(getContext(), selectedSkin.getSkinPath());
        // If the asset cannot be loaded, the old panel background stays, but the skin and switch
        // icons are still recoloured.
        if (skin != null) {
            controlPanel.setBackground(skin);
        }
        setSkinColor(selectedSkin.getColor());
        //refresh switch icon because of the new skin
        updateSwitchState(lightOn);
    }

    /**
     * Uses the same colour table as setSwitchColor, applied to the skin button; unmatched colours
     * keep the current icon.
     */
    private void setSkinColor(int color) {
        switch (color) {
            case Color.RED:
                skinButton.setBackgroundResource(R.drawable.red_skin_switch);
                break;
            case Color.BLUE:
                skinButton.setBackgroundResource(R.drawable.blue_skin_switch);
                break;
            case Color.GREEN:
                skinButton.setBackgroundResource(R.drawable.green_skin_switch);
                break;
            case 0xFF9900FF:
                skinButton.setBackgroundResource(R.drawable.purple_skin_switch);
                break;
            case 0xFFFF8000:
                skinButton.setBackgroundResource(R.drawable.orange_skin_switch);
                break;
            default:
                //nothing to do here
        }

    }

    private synchronized void applyBlinkMode(int position) {
        // position is expected to be a 0..10 item index; anything else maps to -2 and turns the
        // light off.
        int value = loopAdapter.positionToValue(position);
        // Any running blink is stopped first so the new mode never overlaps the old one, including
        // a switch to steady on or off.
        flashController.stopBlinking();

        if (value == -2) {
            flashController.turnOff();
        } else if (value == -1) {
            flashController.startFastBlinker();
        } else if (value == 0) {
            flashController.turnOn();
        } else {
            // value is 1..9 here, so there is no division by zero. For example, 1 gives 1000 ms, 4
            // gives 250 ms, and 9 gives 111 ms after integer division.
            long interval = 1000 / value;
            flashController.setInterval(interval).startBlinking();
        }

    }

    private void restartFlash() {
        // Uses the last settled or restored centre index, not the list's current scroll offset.
        int centerPosition = loopAdapter.getCenterPosition();
        applyBlinkMode(centerPosition);
    }

    /**
     * Try to recover the light mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        recoverLightMode();
    }

    private void recoverLightMode() {
        // release is called on every resume and every recovery broadcast, before any state check.
        flashController.release();

        // The mode is applied again only when the controller reports stopped while lightOn says
        // the light should be on.
        if (flashController.isStopped() && lightOn && loopAdapter != null && handler != null) {
            loopAdapter.getCenterPosition();
            // The centre index is read again when the delayed task runs, so a scroll during the
            // 200 ms is honoured.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loopAdapter != null) {
                        applyBlinkMode(loopAdapter.getCenterPosition());
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // centerPosition is read back in onActivityCreated to restore the strip and the blink
        // mode.
        Prefs.saveBoolean(getActivity(), "isLightOpen", lightOn);
        Prefs.saveInt(getActivity(), "centerPosition", loopAdapter.getCenterPosition());
    }

    @Override
    public void onDestroy() {
        // Cleared before the controller is destroyed, so a later instance starts with the light
        // considered off.
        lightOn = false;
        if (flashController != null) {
            flashController.destroy();
        }
        if (recoveryReceiver != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Pairs with the registration in onCreate.
                activity.unregisterReceiver(recoveryReceiver);
            }
        }

        super.onDestroy();
    }

    static class SnapScrollListener extends RecyclerView.OnScrollListener {
        /**
         * 11 is never a valid index (0..10), so the first settled position always counts as a
         * change.
         */
        private int lastPosition = 11;
        private LinearSnapHelper snapHelper;
        private OnPositionSettledListener listener;

        interface OnPositionSettledListener {
            void onPositionSettled(int position);
        }

        public SnapScrollListener(LinearSnapHelper snapHelper) {
            this.snapHelper = snapHelper;
        }

        public void setScrollStopListener(OnPositionSettledListener listener) {
            this.listener = listener;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View snapView = snapHelper.findSnapView(layoutManager);
                int position = recyclerView.getChildAdapterPosition(snapView);
                // The snapped child's adapter position can be anywhere in the huge range, and % 11
                // folds it to its item index. For example, 1073741830 gives 7.
                int index = position % 11;

                LoopAdapter adapter = (LoopAdapter) recyclerView.getAdapter();
                // The highlight is updated on every idle state, even without a change;
                // setSelectedIndex ignores the SOS index.
                adapter.setSelectedIndex(index);

                if (index != lastPosition) {
                    lastPosition = index;
                    if (null != listener) {
                        // The adapter's centre index and the callback are updated only when a
                        // listener is set, while lastPosition advances regardless.
                        adapter.setCenterPosition(lastPosition);
                        listener.onPositionSettled(lastPosition);
                    }
                }
            }
        }
    }
}
