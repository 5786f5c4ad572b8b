/*
 * Shows FlashLightFragment in R.id.content once the camera permission is held. If the permission
 * is missing, it requests it through EasyPermissions, whose grant callback shows the fragment and
 * whose denial callback shows a toast. A back key press finishes the activity immediately.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torreza.ui.FlashLightFragment;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Used both for the request in onCreate and for the denial check in onPermissionsDenied.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String perms = Manifest.permission.CAMERA;
        if (EasyPermissions.hasPermissions(this, perms)) {
            showFlashLightFragment();
        } else {
            EasyPermissions.requestPermissions(this, "Request Camera Permission", REQUEST_CODE_CAMERA_PERMISSIONS, perms);
        }
    }

    private void showFlashLightFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup finds a fragment restored by the FragmentManager after recreation, so a
        // second copy is not added.
        Fragment fragment = fm.findFragmentByTag(FlashLightFragment.class.getName());
        if (fragment == null) {
            FlashLightFragment newFragment = new FlashLightFragment();
            fm.beginTransaction().add(R.id.content, newFragment, FlashLightFragment.class.getName()).commit();
        } else if (!fragment.isAdded()) {
            // This branch covers a fragment that exists under the tag but is not attached. It is
            // re-added to the same container, this time without a tag.
            fm.beginTransaction().add(R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes as soon as the back key goes down. The event still continues into the default
        // key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Runs for any granted request code. showFlashLightFragment's tag check keeps repeated
        // grants from adding the fragment twice.
        showFlashLightFragment();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSIONS) {
            Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
