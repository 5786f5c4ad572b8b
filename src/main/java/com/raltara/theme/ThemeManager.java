/*
 * Keeps the shared theme list: two built-in entries followed by entries parsed from a server JSON
 * feed, plus a sublist of entries flagged for outside use whose images are prefetched with Glide.
 * loadDefaultThemes resets the list and, when a server address is saved, fetchThemes either
 * downloads the feed with OkHttp or, within a day of the last save, reads the cached copy.
 * Downloaded JSON is cached only after it parses, and a failed download falls back to the cache.
 * Results are reported through one internal listener that clears the loading flag and notifies
 * every registered listener; network results arrive on an OkHttp callback thread.
 */
package com.raltara.theme;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.raltara.model.MaterialItem;
import com.raltara.util.CachePaths;
import com.raltara.util.CachePrefs;
import com.calvofen.phone.ringtone.call.flash.led.screen.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager {


    /**
     * The application context outlives any activity passed to getInstance.
     */
    private Context appContext;
    private static ThemeManager instance;
    //存放所有的主题
    private List<MaterialItem> themes = new ArrayList<>();
    private List<MaterialItem> outsideThemes = new ArrayList<>();
    /**
     * Set while a fetch runs so a second fetchThemes call returns at once; the internal listener
     * clears it.
     */
    private boolean loading = false;
    public static String diversionPositionKey = "last_diversion_position";
    private String themeLoadTimeKey = "last_theme_load_time";

    public List<MaterialItem> getOutsideThemes() {
        return outsideThemes;
    }

    public boolean isLoading() {
        return loading;
    }

    private ThemeManager(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later ones are ignored.
     */
    public static ThemeManager getInstance(Context ctx) {
        synchronized (ThemeManager.class) {
            if (instance == null) {
                instance = new ThemeManager(ctx);
            }
        }
        return instance;
    }

    public List<MaterialItem> getThemes() {
        return themes;
    }

    public MaterialItem findTheme(String saveMd5Name) {
        for (MaterialItem item : themes) {
            // Matches the local file name derived from the video URL, e.g. ".../abc.mp4" becomes
            // themeDir + "/abc".
            if (saveMd5Name.equals(toLocalPath(item.getVideo_url()))) {
                return item;
            }
        }
        return null;
    }

    public interface ThemeListener {
        void onSuccess();

        void onFailure();
    }

    private void parseThemes(String json) throws JSONException {
        List<MaterialItem> temp = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(json);
        outsideThemes.clear();
        // Only a non-zero status leads into data[0].conf; a zero status adds nothing.
        if (jsonObject.getInt("status") != 0) {
            JSONArray arr = jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("conf");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject js = arr.getJSONObject(i);
                MaterialItem item = MaterialItem.fromJson(js);
                if (item != null) {
                    temp.add(item);
                    if (item.getIs_outside() == 1) {
                        outsideThemes.add(item);
                        // Only downloads the outside image into Glide's cache; nothing is
                        // displayed here.
                        Glide.with(appContext).downloadOnly().load(item.getBig_out_img()).submit();
                    }
                }
            }
        }
        // Items are added only after the whole array parsed, so a failure leaves the list as it
        // was, though outsideThemes may already be partly refilled.
        themes.addAll(temp);
    }

    public boolean isCacheExpired() {
        long lastLoad = CachePrefs.getLong(appContext, themeLoadTimeKey, 0L);
        // 86400000 ms is 24 hours; with no saved time the default 0 makes the cache count as
        // expired.
        if (System.currentTimeMillis() - lastLoad >= 86400000L) {
            return true;
        }
        return false;
    }

    private String loadCachedJson() {
        return CachePrefs.getString(appContext, "json");
    }

    private void saveCachedJson(@NonNull String json) {
        CachePrefs.putString(appContext, "json", json);
        // The time is saved with the JSON, so the next 24 hours read only the cache.
        CachePrefs.putLong(appContext, themeLoadTimeKey, System.currentTimeMillis());
    }

    public void loadDefaultThemes() {
        themes.clear();
        // The saved server base address; when it is empty only the two built-in themes stay in the
        // list.
        String url = PrefsHelper.loadString(appContext, "CALL_SERVER_IP", "");
        final MaterialItem item = new MaterialItem();
        item.setVideo_url(CachePaths.video001Path);
        item.setSmall_image_url(CachePaths.bg001Dir);
        item.setBig_image_url(CachePaths.bg001ItemDir);
        item.setItem_name("Love");
        item.setIs_voice(1);
        themes.add(item);

        final MaterialItem item2 = new MaterialItem();
        item2.setVideo_url(CachePaths.video002Path);
        item2.setBig_image_url(CachePaths.bg002Dir);
        item2.setSmall_image_url(CachePaths.bg002ItemDir);
        item2.setItem_name("Marquee");
        themes.add(item2);

        if (url != null && !url.equals("")) {
            fetchThemes(url);
        }
    }

    /**
     * Loads the list again as loadDefaultThemes does, so parsed entries replace the earlier ones
     * rather than being appended to them.
     */
    public void refresh(ThemeListener l) {
        // Registered before loading so it hears this load's outcome; it stays registered until
        // removeListener.
        if (l != null)
            addListener(l);

        loadDefaultThemes();
    }

    private List<ThemeListener> listeners = new CopyOnWriteArrayList<>();

    private ThemeListener listener = new ThemeListener() {

        @Override
        public void onSuccess() {
            loading = false;
            for (ThemeListener l : listeners) {
                l.onSuccess();
            }

        }

        @Override
        public void onFailure() {
            loading = false;
            for (ThemeListener l : listeners) {
                l.onFailure();
            }
        }
    };

    private void fetchThemes(final String url) {
        // A call during a fetch does nothing, though loadDefaultThemes has already reset the list
        // that the running fetch will append to.
        if (!loading) {
            loading = true;
            //缓存过期的时候才联网加载
            //没有网络了的话，如果有缓存的话也使用
            if (isCacheExpired()) {
                final OkHttpClient client = new OkHttpClient();
                // 创建一个Request
                final Request request = new Request.Builder().url(url + CachePaths.groupFlashVideoUrl).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onError(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whatever the HTTP status; text that does not parse is
                        // handled by onError.
                        String json = response.body().string();
                        Log.e("=======xinxiliu2==", url + "--" + json);
                        try {
                            // Parsing comes first so only JSON that parses is cached and
                            // timestamped.
                            parseThemes(json);
                            saveCachedJson(json);
                        } catch (Exception e) {
                            onError(call, e);
                            return;
                        }
                        listener.onSuccess();
                    }

                    // Falls back to the cached JSON so the list still fills offline, but always
                    // reports failure.
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        String json = loadCachedJson();
                        Log.e("=======xinxiliu----", url + "--" + json);
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                parseThemes(json);
                            } catch (Exception e2) {
                            }
                        }
                        listener.onFailure();
                    }
                });

            } else {
                // Within 24 hours of the last save the cached JSON is used without a network call.
                String json = loadCachedJson();
                Log.e("=======xinxiliu3==", url + "--" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        parseThemes(json);
                    } catch (Exception e) {
                    }
                    listener.onSuccess();
                }
            }
        }
    }

    /**
     * Returns the first index whose name matches, or -1.
     */
    public int indexOfItem(String item_name) {
        for (int i = 0; i < themes.size(); i++) {
            if (item_name.equals(themes.get(i).getItem_name())) {
                return i;
            }
        }
        return -1;
    }

    public void removeListener(ThemeListener l) {
        listeners.remove(l);
    }

    public void addListener(ThemeListener l) {
        listeners.add(l);
    }

    /**
     * Keeps the text between the last "/" and the last "."; null or empty gives "", and a URL
     * whose last "." is not after its last "/" makes substring throw.
     */
    public static String toLocalPath(String url) {
        return TextUtils.isEmpty(url) ? "" : new StringBuilder(CachePaths.themeDir).append("/")
                .append(url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")))
                .toString();
    }

}
