package com.torreza.compat;

/**
 * Runs once before the camera2 torch is made. TorchController gets its camera manager, camera id
 * and handler from FlashlightManager and wakes the camera itself, so nothing more is prepared here.
 */
public class FlashCompat {

    public static void initialize() {
    }
}
