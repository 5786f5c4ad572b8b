/*
 * Call helpers that look up a contact's name and photo for a number, answer a ringing call with a
 * method chosen by platform release, and end a call through the telecom service or hidden
 * telephony interfaces. They also check the phone-state and contacts permissions. Answering and
 * ending try their steps in a fixed order and report the outcome as a boolean.
 */
package com.raltara.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v4.content.PermissionChecker;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.raltara.app.RaltaRaApplication;
import com.raltara.model.ThemeLink;
import com.raltara.service.keep.MyNotificationListenerService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CallHelper {

    /**
     * Always returns a link keyed by the number; name and photo are left unset when no cursor
     * comes back, and are null when no row matches or the query throws.
     */
    public static ThemeLink lookupContact(Context context, String number) {
        ThemeLink link = new ThemeLink();
        link.setKey(number);
        String name = null,photo=null;
        ContentResolver cr = context.getContentResolver();

        try {
            Cursor pCur;
            // The encoded number is appended to the phone-lookup filter URI, only the name and
            // photo URI columns are requested, and only the first row is read.
            pCur = cr.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(number)), new String[] {
                            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI
                    }, null, null, null);

            if (pCur == null) {
                return link;
            }
            if (pCur.moveToFirst()) {
                name = pCur.getString(pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                photo = pCur.getString(pCur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            }
            if (pCur != null && !pCur.isClosed()) {
                pCur.close();
            }

        } catch (Exception ex) {
        }
        link.setName(name);
        link.setUrl(photo);

        return link;
    }

    /**
     * Gets the telephony binder from the hidden service registry by reflection and wraps it in the
     * interface; every reflective failure is thrown to the caller.
     */
    public static ITelephony getTelephony() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class clazz = Class.forName("android.os.ServiceManager");
        Method getService = clazz.getMethod("getService", String.class);
        IBinder iBinder = (IBinder) getService.invoke(null, Context.TELEPHONY_SERVICE);
        return ITelephony.Stub.asInterface(iBinder);
    }

    /**
     * Calls the telephony manager's hidden getITelephony method; each reflective failure is
     * printed and gives null, which endCall treats as no service.
     */
    private static ITelephony getTelephonyReflective(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method method = null;
        try {
            Class clazz = Class.forName(mTelephonyManager.getClass().getName());
            method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            return (ITelephony) method.invoke(mTelephonyManager);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * From Android 8, apps targeting Android 6 or newer use the telecom API and older targets use
     * a media-session key. Android 5 to 7 use a media session, Android 4.4 an audio-manager key,
     * and older releases the hidden interface, with a shell key event if that throws. Only a
     * thrown exception gives false, so a key that reaches no session still returns true.
     */
    public static boolean answerCall(Context context) {
        boolean answered = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    acceptRingingCallViaTelecom(context);
                }else {
                    dispatchMediaKeyViaSession(context);
                }
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dispatchMediaKeyViaSession(context);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                dispatchMediaKeyViaAudio(context);
            }else {
                try {
                    CallHelper.getTelephony().answerRingingCall();
                } catch (Exception e) {
                    // If the shell process also fails to start, its exception reaches the outer
                    // catch and the result becomes false.
                    sendHookKeyByShell();
                }

            }
        } catch (Exception e) {
            answered = false;
            e.printStackTrace();
        }
        return answered;
    }

    /**
     * Invokes acceptRingingCall on the telecom manager through reflection; every exception
     * propagates to answerCall.
     */
    private static void acceptRingingCallViaTelecom(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        Class.forName("android.telecom.TelecomManager")
                .getMethod("acceptRingingCall")
                .invoke(tm);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void dispatchMediaKeyViaSession(Context context) {
        MediaSessionManager mgr = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Listing active sessions requires the named notification listener to be enabled,
        // otherwise the platform throws a SecurityException, which answerCall turns into false.
        List<MediaController> controllerList = mgr.getActiveSessions(new ComponentName( context.getApplicationContext(), MyNotificationListenerService.class));
        for (MediaController controller: controllerList) {
            String pkg = controller.getPackageName();
            // Only the telecom service's session receives the key, as a headset-hook down then up
            // (one button press), and the loop stops at the first match.
            if("com.android.server.telecom".equals(pkg)) {
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void dispatchMediaKeyViaAudio(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        long eventTime = SystemClock.uptimeMillis() - 1;
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // Sends the hook key down then up through the audio manager, forming a single press.
        mAudioManager.dispatchMediaKeyEvent(downEvent);
        mAudioManager.dispatchMediaKeyEvent(upEvent);
    }

    /**
     * Starts a separate process that runs the input command for the headset-hook key code; the
     * process's result is not awaited, and only failing to start it throws.
     */
    private static void sendHookKeyByShell() throws IOException {
        String keyCode=Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
        String command="input keyevent "+keyCode;
        Runtime runtime = Runtime.getRuntime();
        runtime.exec(command);
    }

    /**
     * From Android 9 the telecom service ends the call. Before it, the hidden interface is tried
     * first, then the reflective call. Exceptions give false.
     */
    public static boolean endCall(Context context) {
        boolean endDone=false;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            }
            ITelephony service = getTelephonyReflective(context);
            if (service!=null) {
                endDone=service.endCall();
            }
            Log.e("===挂断--",endDone+"");
            // Both a null service and a false result lead to the reflective attempt, which returns
            // true whenever its invocation does not throw.
            if (!endDone){
                endDone=endCallReflective(context);
            }
        }
        catch(Exception | LinkageError localException)
        {
            // LinkageError is also caught, so a hidden interface class absent on the device gives
            // false instead of crashing.
            localException.printStackTrace();
        }
        return endDone;
    }

    /**
     * Gets the hidden telephony object by reflection and invokes its endCall; that call's result
     * is discarded and true is returned.
     */
    private static boolean endCallReflective(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Method getITelephonyMethod = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
        getITelephonyMethod.setAccessible(true);

        Object iTelephony =getITelephonyMethod.invoke(telephonyManager);
        // getDeclaredMethod searches only the runtime class itself, not its superclasses.
        Method endCallMethod = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("endCall");
        endCallMethod.invoke(iTelephony);
        return true;
    }

    /**
     * True only when both the phone-state and the contacts read permissions are granted to the
     * application context.
     */
    public static boolean hasCallPermissions() {
        boolean hasPermissions = false;
        if (PermissionChecker.checkSelfPermission(RaltaRaApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(RaltaRaApplication.getAppContext(), Manifest.permission.READ_CONTACTS) == PermissionChecker.PERMISSION_GRANTED) {
            hasPermissions = true;
        }
        return hasPermissions;
    }
}
