/*
 * Listener whose callbacks all do nothing, for callers that need a TorchListener but ignore torch
 * events.
 */
package com.torreza.torch;

public class NoOpTorchListener implements Torch.TorchListener {
    @Override
    public void onTurnedOn() {

    }

    @Override
    public void onTurnedOff() {

    }

    @Override
    public void onTurnOnFailed(int errorCode) {

    }

    @Override
    public void onTurnOffFailed(int errorCode) {

    }

    @Override
    public void onReconnectFailed(int errorCode) {

    }
}
