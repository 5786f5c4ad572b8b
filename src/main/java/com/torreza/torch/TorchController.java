/*
 * Switches the flashlight of one camera through CameraManager torch mode and reports each result
 * to the listener inherited from the base class. The constructor registers torch and availability
 * callbacks on the given handler. These callbacks keep the cached torch-available, torch-on and
 * camera-available flags in step with system reports. setTorch changes torch mode under the same
 * lock the torch setters use. turnOn, turnOff and stop all go through setTorch. release
 * unregisters the callbacks and drops the manager and listener, after which every switch attempt
 * returns false.
 */
package com.torreza.torch;

import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

@RequiresApi(api = Build.VERSION_CODES.M)
public class TorchController extends AbstractTorch {

    private CameraManager cameraManager;

    private String cameraId;

    private boolean torchAvailable;

    private boolean torchOn;

    private boolean cameraAvailable;

    private Handler torchControlHandler;

    public TorchController(CameraManager cameraManager, String cameraId,
                           Handler torchControlHandler) {
        try {
            // Opens the legacy camera and releases it at once. A failure is only logged, and
            // construction continues.
            Camera.open().release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
        this.torchControlHandler = torchControlHandler;
        registerCallbacks();
    }

    private void registerCallbacks() {
        if (cameraManager != null) {
            // Callbacks are delivered through torchControlHandler, so the cached flags may change
            // on that thread while turnOn or turnOff run on another.
            cameraManager.registerTorchCallback(torchCallback, torchControlHandler);
            cameraManager.registerAvailabilityCallback(availabilityCallback, torchControlHandler);
        }
    }

    private final CameraManager.AvailabilityCallback availabilityCallback
            = new CameraManager.AvailabilityCallback() {
        @Override
        public void onCameraAvailable(final @NonNull String id) {
            if (TextUtils.equals(TorchController.this.cameraId, id)) {
                // cameraAvailable is written here without the lock and is read only by reconnect.
                TorchController.this.cameraAvailable = true;

            }
        }

        @Override
        public void onCameraUnavailable(final @NonNull String id) {
            if (TextUtils.equals(TorchController.this.cameraId, id)) {
                TorchController.this.cameraAvailable = false;

            }
        }
    };

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeUnavailable(final @NonNull String id) {
            if (TextUtils.equals(TorchController.this.cameraId, id)) {
                setTorchAvailable(false);

            }
        }

        @Override
        public void onTorchModeChanged(final @NonNull String id, final boolean enabled) {
            if (TextUtils.equals(TorchController.this.cameraId, id)) {
                // Any mode-change report for this camera also shows the torch is usable, so
                // availability is set back to true.
                setTorchAvailable(true);
                setTorchOn(enabled);
            }
        }

        private void setTorchAvailable(final boolean available) {
            synchronized (TorchController.this) {
                // 状态发生改变。
                if (TorchController.this.torchAvailable != available) {

                }

                TorchController.this.torchAvailable = available;
            }
        }

        private void setTorchOn(final boolean on) {
            synchronized (TorchController.this) {
                if (TorchController.this.torchOn != on) {

                }

                TorchController.this.torchOn = on;
            }
        }
    };

    //开启或关闭手电筒
    private boolean setTorch(boolean on) {
        synchronized (this) {
            if (cameraId == null) {
                return false;
            }

            // Asking for the state already cached counts as failure, so calling turnOn while the
            // torch is already on reports onTurnOnFailed(-1).
            if (this.torchOn == on) {
                return false;
            }

            boolean torchSwitchSuccess = false;

            // The cached state changes before the system call and is put back if setTorchMode
            // throws. With cameraManager null the state still flips, but false is returned.
            this.torchOn = on;
            try {
                if (cameraManager != null) {
                    cameraManager.setTorchMode(cameraId, on);
                    torchSwitchSuccess = true;
                }
            } catch (Exception e) {
                this.torchOn = !on;
                return false;
            }

            return torchSwitchSuccess;
        }
    }

    @Override
    public boolean turnOn() {
        boolean result = setTorch(true);
        if (null != listener) {
            if (result) {
                listener.onTurnedOn();
            } else {
                listener.onTurnOnFailed(-1);
            }
        }
        return result;
    }

    @Override
    public boolean turnOff() {
        boolean result = setTorch(false);
        if (null != listener) {
            if (result) {
                listener.onTurnedOff();
            } else {
                listener.onTurnOffFailed(-1);
            }
        }
        return result;
    }

    @Override
    public void reconnect() {
        // Retries the constructor's open-and-release while cameraAvailable is false. This includes
        // the time before the first availability report arrives.
        if (!cameraAvailable) {
            try {
                Camera.open().release();
            } catch (Exception e) {
                e.printStackTrace();
                if (null != listener) {
                }
            }
        }
    }

    @Override
    public void stop() {
        // stop is just turnOff, so the listener hears onTurnedOff or onTurnOffFailed.
        turnOff();
    }

    @Override
    public void release() {
        // 注销监听回调
        if (cameraManager != null && torchCallback != null) {
            cameraManager.unregisterTorchCallback(torchCallback);
        }
        if (cameraManager != null && availabilityCallback != null) {
            cameraManager.unregisterAvailabilityCallback(availabilityCallback);
        }

        listener = null;
        // With the manager null, setTorchMode is skipped and nothing registers the callbacks
        // again, so a released controller stays detached.
        cameraManager = null;
    }
}
