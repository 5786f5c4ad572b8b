/*
 * Recursively copies an asset path into a destination path, creating a folder for each asset
 * folder and writing a file only when its destination does not exist yet.
 */
package com.raltara.util;

import com.raltara.app.RaltaRaApplication;
import com.raltara.theme.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class AssetCopier {

    public static void copyAssets(String assetsDir, String destDir) {
        try {
            String[] names = RaltaRaApplication.getAppContext().getAssets().list(assetsDir);

            // A non-empty listing marks a folder, so each child maps to the same name under the
            // destination; for example, child a.mp4 of theme goes to destDir/a.mp4.
            if(names.length > 0){  // 是目录
                new File(destDir).mkdirs();
                for(String dirName : names){
                    copyAssets(assetsDir + "/" + dirName, destDir + "/" + dirName);
                }
            }else{
                if(!new File(destDir).exists()){
                    InputStream is = RaltaRaApplication.getAppContext().getAssets().open(assetsDir);
                    FileOutputStream fos = new FileOutputStream(new File(ThemeManager.toLocalPath(destDir)));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                }
            }
        }catch (Exception e){
            // Failures are printed and swallowed inside this call, so a failing entry does not
            // stop its siblings in the parent's loop from being copied.
            e.printStackTrace();
        }
    }

}
