/*
 * Torch built on the old android.hardware.Camera API: it opens the default camera once, switches
 * the flash mode between off and torch or on, and reports each outcome to the listener. A nonzero
 * errorCode, set by a failed open or by the camera's error callback, blocks turnOn and turnOff
 * until reconnect reopens the camera. All calls run on the caller's thread, and turnOn and turnOff
 * are synchronized against each other.
 */
package com.torreza.torch;

import android.hardware.Camera;

import java.util.List;

public class LegacyTorch extends AbstractTorch {
    private Camera camera;

    /**
     * 0 means usable; -1 marks a failed open, and other values come from the camera's error
     * callback.
     */
    private int errorCode = 0;

    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            errorCode = error;
        }
    };

    public LegacyTorch() {
        // Any exception from opening or registering the callback is caught and leaves errorCode at
        // -1.
        try {
            camera = Camera.open();
            camera.setErrorCallback(errorCallback);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
            if(listener != null) {
            }
        }
    }

    @Override
    public synchronized boolean turnOn() {
        boolean isTurnedOn = false;
        try {
            if ( camera != null && errorCode == 0) {
                Camera.Parameters mParameters = camera.getParameters();
                // Only an off flash mode is changed; any other current mode counts as already on
                // and returns true without notifying the listener.
                if (Camera.Parameters.FLASH_MODE_OFF.equals(mParameters.getFlashMode())) {
                    List<String> supportedFlashModes = mParameters.getSupportedFlashModes();
                    if(supportedFlashModes == null) {
                        if(listener != null) {
                            listener.onTurnOnFailed(-1);
                        }
                        return isTurnedOn;
                    }
                    // Torch mode is preferred and plain on mode is the fallback; if neither is
                    // supported, failure code -1 is reported.
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else {
                        if(listener != null) {
                            listener.onTurnOnFailed(-1);
                        }
                        return isTurnedOn;
                    }
                    camera.setParameters(mParameters);
                    camera.startPreview();
                    if(listener != null) {
                        listener.onTurnedOn();
                    }
                    isTurnedOn = true;
                }
                else {
                    isTurnedOn = true;
                }
            } else {
                // A missing camera or a recorded error reports -1 without touching the camera.
                if(listener != null) {
                    listener.onTurnOnFailed(-1);
                }
            }
        } catch (Exception  e){
            e.printStackTrace();
            if(listener != null) {
                listener.onTurnOnFailed(-1);
            }
        }

        return isTurnedOn;
    }

    @Override
    public synchronized boolean turnOff() {
        boolean isTurnedOff = false;
        try {
            if (camera != null && errorCode == 0) {
                Camera.Parameters mParameters = camera.getParameters();
                // Mirrors turnOn: an already-off mode returns true silently, otherwise the mode is
                // set off and the preview stopped.
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(mParameters.getFlashMode())) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(mParameters);
                    camera.stopPreview();
                    if(listener != null) {
                        listener.onTurnedOff();
                    }
                    isTurnedOff = true;
                } else isTurnedOff = true;
            } else {
                if(listener != null) {
                    listener.onTurnOffFailed(-1);
                }
            }
        } catch (Exception e ) {
            e.printStackTrace();
            if(listener != null) {
                listener.onTurnOffFailed(-1);
            }
        }
        return isTurnedOff;
    }

    @Override
    public void reconnect() {
        // Errors outside the listed codes, and errorCode 0, leave the camera as it is; so after
        // release alone, with no error, reconnect does not reopen it.
        if(errorCode != 0) {
            // Reopen the camera only for the recoverable error codes.
            if (errorCode == 1
                    || errorCode == 2
                    || errorCode == 100
                    || errorCode == -1) {
                try {
                    // The old handle is let go first, so the new open does not find it in use.
                    release();
                    camera = Camera.open();
                    camera.setErrorCallback(errorCallback);
                    // Cleared only once the new camera and its callback are in place; a failed
                    // open keeps -1, so the next reconnect tries again.
                    errorCode = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = -1;
                    if(listener != null) {
                        listener.onReconnectFailed(errorCode);
                    }
                }
            }
        }
    }

    @Override
    public void stop() {
        // Stopping only turns the flash off; the camera stays open.
        turnOff();
    }

    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            // Nulling the field sends later turnOn and turnOff down the failure branch.
            camera = null;
        }
    }
}
