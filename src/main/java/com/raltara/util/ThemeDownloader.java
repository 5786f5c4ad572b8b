/*
 * Fetches theme files and reports progress, success or failure to one callback per URL through a
 * handler on the looper of the thread that first created the downloader. fetch registers each
 * callback in a map shared with the handler, which removes the entry on success or failure so the
 * URL can be fetched again. The two bundled video paths are copied from assets instead of
 * downloaded.
 */
package com.raltara.util;

import android.os.Handler;
import android.os.Message;

import com.raltara.theme.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ThemeDownloader {

    private static ThemeDownloader instance;
    /**
     * The handler gets this same map object, so the entries fetch puts are the ones the handler
     * looks up and removes.
     */
    private Map<String, DownloadCallback> callbacks = new HashMap<>();
    private DownloadHandler handler;
    private OkHttpClient httpClient;

    private ThemeDownloader(){
        this.httpClient = new OkHttpClient();
        this.handler = new DownloadHandler(callbacks);
    }

    /**
     * Synchronized so concurrent first calls create one instance; null fields are rebuilt, with a
     * new handler reusing the existing callback map.
     */
    public synchronized static ThemeDownloader getInstance(){
        if(instance == null){
            instance = new ThemeDownloader();
        }
        if(instance.httpClient == null){
            instance.httpClient = new OkHttpClient();
        }
        if(instance.handler == null){
            instance.handler = new DownloadHandler(instance.callbacks);
        }
        return instance;
    }

    /**
     * True while a fetch for the URL is pending, because the handler removes the entry on its
     * final message.
     */
    public boolean hasCallback(String url){
        return callbacks.containsKey(url);
    }

    public void fetch(String url, DownloadCallback callback){
        if(handler != null && handler.getCallbacks() != null){
            Map<String, DownloadCallback> cbs = handler.getCallbacks();
            if(!cbs.containsKey(url)){
                cbs.put(url, callback);
                // The bundled videos are copied from the assets theme folder on the calling thread
                // before success is posted, and the copy's outcome is not checked.
                if(CachePaths.video001Path.equals(url)
                        || CachePaths.video002Path.equals(url)){  // 本地视频，需要从assets拷贝到本地目录
                    AssetCopier.copyAssets("theme", CachePaths.themeDir);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = url;
                    handler.sendMessage(msg);
                }else {
                    downloadFile(url);
                }
            }else{
                // A repeated fetch for a pending URL only replaces the callback, so no second
                // download starts and the earlier callback gets no further messages.
                cbs.put(url, callback);
            }
        }
    }

    /**
     * 文件下载
     */
    private void downloadFile(final String url){
        Request rqt = new Request.Builder().url(url).build();
        httpClient.newCall(rqt).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = url;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[]buf = new byte[2048];
                int len=0;
                FileOutputStream fos = null;
                try{
                    is = response.body().byteStream();
                    // contentLength is -1 when the length is unknown, which the progress formula
                    // maps to 0.
                    long total = response.body().contentLength();
                    long current = 0;
                    // Bytes go to a .temp sibling that is renamed to the final local path only
                    // after the whole body is read, so an interrupted download leaves nothing at
                    // the final path.
                    File file = new File(ThemeManager.toLocalPath(url) + ".temp");
                    if(!file.getParentFile().exists()){
                        file.getParentFile().mkdirs();
                    }
                    fos=new FileOutputStream(file);
                    while((len=is.read(buf))!=-1){
                        fos.write(buf,0,len);
                        current += len;
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // One progress message is sent per read chunk of up to 2048 bytes.
                        // Example: 1024 of 4096 bytes gives 25; with no known length, 0.
                        msg.arg1 = total > 0 ? (int)(1.0f*current/total * 100) : 0;
                        msg.obj = url;
                        handler.sendMessage(msg);
                    }
                    fos.flush();
                    file.renameTo(new File(ThemeManager.toLocalPath(url)));
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = url;
                    handler.sendMessage(msg);
                }catch(Exception e){
                    // Any exception while streaming or writing posts a failure, and a partial
                    // .temp file stays where it is.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = url;
                    handler.sendMessage(msg);
                }finally{
                    try{
                        if(is!=null)is.close();
                    }catch(IOException e){
                    }
                    try{
                        if(fos!=null)fos.close();
                    }catch(IOException e){
                    }
                }
            }
        });
    }

    /**
     * Decodes message codes on the looper it was created on: 0 is failure, 1 is progress with the
     * percent in arg1, and 2 is success; messages for URLs without a registered callback are
     * dropped.
     */
    private static class DownloadHandler extends Handler{

        private Map<String, DownloadCallback> callbacks;

        DownloadHandler(Map<String, DownloadCallback> callbacks){
            this.callbacks = callbacks;
        }

        public Map<String, DownloadCallback> getCallbacks(){
            return callbacks;
        }

        @Override
        public void handleMessage(Message msg) {
            String path = (String)msg.obj;
            DownloadCallback callback = callbacks.get(path);
            if(callback != null){
                switch (msg.what){
                    case 0:
                        callback.onFailure();
                        callbacks.remove(path);
                        break;
                    case 1:
                        callback.onProgress(msg.arg1);
                        break;
                    case 2:
                        // Success reports the local path mapped from the URL, the same path the
                        // download renamed its file to.
                        callback.onSuccess(ThemeManager.toLocalPath(path));
                        callbacks.remove(path);
                        break;
                }
            }
        }
    }

    /**
     * Progress values run from 0 to 100, and onSuccess or onFailure is the final call for a fetch.
     */
    public interface DownloadCallback{
        void onSuccess(String path);
        void onFailure();
        void onProgress(int progress);
    }
}
