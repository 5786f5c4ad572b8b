/*
 * Adds nothing to SelectFragment; it is the same fragment under another class name.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.fragment;

public class SelectFragmentRedirect extends SelectFragment {
}
