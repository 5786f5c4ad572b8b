/*
 * Finds the camera that both reports an available flash and faces backward, and fetches the system
 * CameraManager that this search needs; both are meant for API 21 and above.
 */
package com.torreza.torch;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

public final class CameraHelper {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static String findFlashCameraId(CameraManager cameraManager) {
        // Stays null, so null is returned when the manager is null, no camera qualifies, or a
        // query throws.
        String cameraId = null;
        try {
            if(cameraManager != null) {
                String[] camerasIds = cameraManager.getCameraIdList();
                for(String id : camerasIds) {
                    CameraCharacteristics cameraCharacteristics =
                            cameraManager.getCameraCharacteristics(id);

                    Boolean hasFlash =  cameraCharacteristics.get(
                            CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensFacingId = cameraCharacteristics.get(
                            CameraCharacteristics.LENS_FACING

                    );
                    // Both characteristics are boxed and may be missing, so each is null-checked;
                    // the first matching id in list order wins.
                    if(hasFlash != null && hasFlash
                            && lensFacingId != null &&
                            lensFacingId == CameraCharacteristics.LENS_FACING_BACK) {
                        return id;
                    }

                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraId;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static CameraManager getCameraManager(@NonNull Context context) {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }
}
