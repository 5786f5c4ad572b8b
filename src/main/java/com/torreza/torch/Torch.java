/*
 * Contract for a flashlight backend, with boolean on/off results and listener callbacks that carry
 * an error code on failure.
 */
package com.torreza.torch;

public interface Torch {
    boolean turnOn();

    boolean turnOff();

    void reconnect();

    void stop();

    void release();

    interface TorchListener {
        void onTurnedOn();

        void onTurnedOff();

        void onTurnOnFailed(int errorCode);

        void onTurnOffFailed(int errorCode);

        void onReconnectFailed(int errorCode);
    }
}
