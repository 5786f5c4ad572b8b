/*
 * Process-wide flashlight controller that picks a torch implementation by API level and drives
 * blink patterns on its own background thread. getInstance builds the single instance: it starts
 * the handler thread first, then on API 23+ finds the back flash camera and wraps it in a
 * TorchController, and below that falls back to LegacyTorch. Blinking works by posting timed
 * runnables and what-codes to that one handler, so every on and off step of a pattern runs in
 * order on the same thread. The shared stopped flag is checked between steps, and stopBlinking
 * also clears the queue.
 */
package com.torreza.torch;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.RequiresApi;

import com.torreza.compat.FlashCompat;

public class FlashlightManager {
    private CameraManager cameraManager;

    /**
     * Id of the back camera with a flash, or null if none was found; set only on API 21 and above.
     */
    private String cameraId;

    private AbstractTorch torch;

    /**
     * Handler on the background thread; every blink step and pattern message runs on it.
     */
    private Handler handler;

    /**
     * True until a blink starts; the pattern runnables read it before scheduling their next step.
     */
    private boolean stopped = true;

    /**
     * Milliseconds the light stays off between flashes of blinkLoop; default 1000.
     */
    private long interval = 1000;

    /**
     * The three pattern runnables are created once and reposted by what-codes 1, 2 and 0.
     */
    private FastBlinker fastBlinker = new FastBlinker();

    private SlowBlinker slowBlinker = new SlowBlinker();

    private SosBlinker sosBlinker = new SosBlinker();

    /**
     * Forwards to the current torch only; the manager keeps no copy, so a torch built after
     * destroy starts without this listener.
     */
    public void setListener(Torch.TorchListener listener) {
        if(torch != null) {
            torch.setListener(listener);
        }
    }

    private FlashlightManager() {
        // Refuses to build a second manager while one is registered.
        if(InstanceHolder.instance != null) {
            throw new IllegalStateException();
        }
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public static FlashlightManager getInstance(Context context) {
        // Runs only on the first call or after destroy; later calls ignore context and return the
        // existing manager.
        if(InstanceHolder.instance == null) {
            InstanceHolder.instance = new FlashlightManager();
            // The handler must exist before the TorchController below, which is given it.
            InstanceHolder.instance.initHandler();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                InstanceHolder.instance.setCameraManager(CameraHelper.getCameraManager(context));
                InstanceHolder.instance.initCameraId();
                // API 23+ gets TorchController; API 21 and 22 look up the camera id but still use
                // LegacyTorch.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FlashCompat.initialize();

                    InstanceHolder.instance.torch = new TorchController(InstanceHolder.instance.cameraManager,
                            InstanceHolder.instance.cameraId, InstanceHolder.instance.handler);
                } else {
                    InstanceHolder.instance.torch = new LegacyTorch();
                }
            } else {
                InstanceHolder.instance.torch = new LegacyTorch();
            }
        }
        return InstanceHolder.instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initCameraId() {
        cameraId = CameraHelper.findFlashCameraId(cameraManager);
    }

    private synchronized void initHandler(){
        if(handler == null) {
            HandlerThread thread = new HandlerThread("FlashLightManager", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            // Messages map to patterns: 0 runs SosBlinker, 1 FastBlinker, 2 SlowBlinker, 3 one
            // blinkLoop cycle; other codes are ignored.
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            // Posting rather than running inline puts the pattern on the queue,
                            // where stopBlinking can remove it.
                            handler.post(sosBlinker);
                            break;
                        case 1:
                            handler.post(fastBlinker);
                            break;
                        case 2:
                            handler.post(slowBlinker);
                            break;
                        case 3:
                            blinkLoop();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Delegates to the torch; the torch's boolean result is dropped.
     */
    public void turnOn() {
        torch.turnOn();
    }

    public void turnOff() {
        torch.turnOff();
    }

    /**
     * Delegates to the torch's stop only; a pattern already running keeps scheduling its steps.
     */
    public void stop() {
        torch.stop();
    }

    /**
     * Blinking stops first so no queued step turns the light on after release. The blink thread
     * ends here, and clearing instance makes the next getInstance build a new manager, thread and
     * torch.
     */
    public void destroy() {
        stopBlinking();
        torch.turnOff();
        torch.release();
        handler.getLooper().quitSafely();

        InstanceHolder.instance = null;
    }

    /**
     * Calls the torch's reconnect, which for LegacyTorch reopens the camera after a recorded
     * error.
     */
    public void release() {
        torch.reconnect();
    }

    public FlashlightManager setInterval(long interval) {
        // Read as each blinkLoop cycle ends, so a change applies from the next gap; returns this
        // for chaining.
        this.interval = interval;

        return FlashlightManager.this;
    }

    /**
     * Holds the single manager; getInstance fills it and destroy clears it.
     */
    private static class InstanceHolder {
        private static FlashlightManager instance;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Clears stopped, then queues what-code 3, which starts blinkLoop on the handler thread; does
     * nothing if no handler exists.
     */
    public void startBlinking() {
        if(handler != null) {
            stopped = false;
            handler.sendEmptyMessage(3);
        }
    }

    private void blinkLoop() {
        // One cycle: on for 100 ms, then off and, unless stopped, the next cycle after interval;
        // with the default 1000 a flash starts every 1100 ms.
        turnOn();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                turnOff();
                if (!stopped) {
                    handler.sendEmptyMessageDelayed(3, interval);
                }
            }
        }, 100);
    }
    /**
     * Forces the light off, then starts FastBlinker after 200 ms via what-code 1; from there the
     * patterns chain on until stopped.
     */
    public void startFastBlinker(){
        if(handler != null) {
            stopped = false;
            turnOff();
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    public void stopBlinking() {
        if(handler != null) {
            stopped = true;
            // Passing null removes every queued callback and message, so a step that would have
            // turned the light off is dropped too; a caller that needs it off calls turnOff
            // afterwards, as destroy does.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Three 80 ms flashes 200 ms apart, then, unless stopped, what-code 0 after 500 ms hands over
     * to SosBlinker.
     */
    class FastBlinker implements Runnable {
        @Override
        public void run() {
            turnOn();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOff();
                    // Each off step checks stopped before scheduling the next, so a stop set while
                    // a step runs ends the pattern with the light off.
                    if (!stopped) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                turnOn();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        turnOff();
                                        if (!stopped) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    turnOn();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            turnOff();
                                                            if (!stopped) {
                                                                handler.sendEmptyMessageDelayed(0, 500);
                                                            }
                                                        }
                                                    }, 80);
                                                }
                                            }, 200);
                                        }
                                    }

                                }, 80);


                            }
                        }, 200);


                    }
                }
            }, 80);

        }
    }

    /**
     * The same three 80 ms flashes 200 ms apart as FastBlinker, but it waits 3500 ms and sends
     * what-code 1, restarting FastBlinker; the full cycle is fast, SOS, slow, then fast again.
     */
    class SlowBlinker implements Runnable {

        @Override
        public void run() {
            turnOn();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOff();
                    if (!stopped) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                turnOn();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        turnOff();
                                        if (!stopped) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    turnOn();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            turnOff();
                                                            if (!stopped) {
                                                                handler.sendEmptyMessageDelayed(1, 3500);
                                                            }
                                                        }
                                                    }, 80);
                                                }
                                            }, 200);
                                        }
                                    }

                                }, 80);


                            }
                        }, 200);


                    }
                }
            }, 80);

        }
    }


    /**
     * Three 400 ms flashes 500 ms apart, then what-code 2 after 500 ms passes to SlowBlinker; one
     * pass from first on to last off takes 3 × 400 + 2 × 500 = 2200 ms.
     */
    class SosBlinker implements Runnable {

        @Override
        public void run() {
            turnOn();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOff();
                    if (!stopped) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                turnOn();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        turnOff();
                                        if (!stopped) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    turnOn();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            turnOff();
                                                            if (!stopped) {
                                                                handler.sendEmptyMessageDelayed(2, 500);
                                                            }
                                                        }
                                                    }, 400);
                                                }
                                            }, 500);
                                        }
                                    }

                                }, 400);


                            }
                        }, 500);


                    }
                }
            }, 400);

        }
    }
}
