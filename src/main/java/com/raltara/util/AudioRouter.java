/*
 * On requestFocus, the shared router takes audio focus, switches to communication mode with the
 * speakerphone on, gives the alarm stream the ring volume and mutes ring. On abandonFocus, it
 * releases focus and puts the saved mode and both volumes back.
 */
package com.raltara.util;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Singleton on the application context. requestFocus saves audio state and abandonFocus restores
 * it, so they are used as a pair; an abandonFocus with no requestFocus before it restores nothing.
 */
public class AudioRouter {

    public static boolean active = false;

    private AudioManager audioManager;
    private final Context appContext;
    private static AudioRouter instance;

    private AudioRouter(Context context) {
        appContext = context;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The first call fixes the stored context; later calls only fetch the audio service again,
     * from the new caller's application context, when the stored one is null.
     */
    public static AudioRouter getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRouter(context.getApplicationContext());
        }
        if (instance.audioManager == null) {
            instance.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return instance;
    }

    private AudioFocusRequest focusRequest;

    /**
     * Focus changes are ignored; the same listener object is passed to both the request and the
     * abandon call on releases before Android 8.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private int saveFlag = 0;

    private int savedCallVolume = 0;
    private int savedAlarmVolume = 0;
    /**
     * The value -1 means nothing has been saved yet, which abandonFocus checks before restoring
     * anything.
     */
    private int savedAudioMode = -1;

    public void requestFocus() {
        // Any exception is swallowed, so a failure partway through keeps the steps already done
        // and skips the rest.
        try{
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(focusListener).build();
                audioManager.requestAudioFocus(focusRequest);
            } else {
                audioManager.requestAudioFocus(
                        focusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN
                );
            }
            // The mode and both volumes are read before they change; for example, ring 5 and alarm
            // 2 leave alarm at 5 and ring at 0.
            savedAudioMode = audioManager.getMode();
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            savedCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM,
                    savedCallVolume,
                    0
            );
            // A flags value of 0 changes the volume without showing the volume panel or playing a
            // sound.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        }
        }catch (Exception e){

        }
    }

    public void abandonFocus() {
        try{
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                    focusRequest = null;
                }
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
            // Without a requestFocus before it nothing was saved, so nothing is restored.
            if (savedAudioMode == -1) {
                return;
            }
            // The saved values are not cleared afterwards, so a second abandonFocus restores the
            // same mode and volumes again.
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(savedAudioMode);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedCallVolume, 0);
        }
        }catch (Exception e){

        }
    }
}
