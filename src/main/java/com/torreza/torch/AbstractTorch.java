/*
 * Base torch that holds the listener its subclasses notify; the listener stays null until
 * setListener is called.
 */
package com.torreza.torch;

public abstract class AbstractTorch implements Torch {
    protected TorchListener listener;

    public void setListener(TorchListener listener) {
        this.listener = listener;
    }
}
