/*
 * Shows the theme list in a two-column grid and, depending on a stored ad setting, prepares one
 * interstitial ad that it hands to the list adapter. onActivityCreated first reads the themes and
 * rolls the ad chance, then builds the grid, so the adapter receives the theme list, the ad object
 * and the load flag as they stand at that moment. Later lifecycle callbacks rebind the rows, retry
 * the ad request and release the adapter's player. FooterDecoration spaces the cells and draws a
 * footer image under the last row.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltara.adapter.ThemesRecyclerViewAdapter;
import com.raltara.app.RaltaRaApplication;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.calvofen.phone.ringtone.call.flash.led.screen.R;
import com.calvofen.phone.ringtone.call.flash.led.screen.config.AdConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Random;

import com.torreza.compat.AssetUtils;
import org.json.JSONObject;

/**
 * Select Fragment to show all themes in a grid
 */
public class SelectFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<MaterialItem> themes;
    /**
     * Set by the ad listener when loading finishes. setupRecyclerView passes this boolean's value
     * to the adapter when the grid is built, so a load that finishes later does not reach that
     * copy.
     */
    private boolean adLoaded = false;

    /**
     * Stays null unless the rate roll in loadSmallClickAd succeeds; requestAd checks for that
     * before loading.
     */
    private InterstitialAd interstitialAd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_select_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before setupRecyclerView, which reads the themes field and the ad object that
        // this call fills in.
        loadSmallClickAd();
        setupRecyclerView();
    }

    /**
     * Reads JSON with "rate" and "small_clic_id" from the "small_clic_interst" setting and
     * requests an interstitial with a chance of rate percent. It also fills the themes field, even
     * when no ad setting is stored.
     */
    private void loadSmallClickAd() {
        themes = ThemeManager.getInstance(getActivity()).getThemes();
        String config = AdConfigHelper.getInstance().getValue(getActivity(), "small_clic_interst");
        String rate = null;
        String unitid = null;
        // With no stored setting no ad is created, but the themes have already been loaded above.
        if(config != null && !config.equals("")) {
            try {
                JSONObject j = new JSONObject(config);
                // rate is read first, so if small_clic_id is missing the exception leaves rate set
                // and unitid null.
                rate = j.getString("rate");
                unitid = j.getString("small_clic_id");
            }catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("=====small广告测试11--", rate + "==请求==" + config);
            if(rate != null) {
                // Unlike the JSON reads, this parse is not inside the try, so rate must be a whole
                // number.
                int prob = Integer.parseInt(rate);
                // v is uniform in 1..100, so v <= prob holds prob times in 100. Rate 30 requests
                // on rolls 1 to 30, rate 0 never requests, and 100 or more always does.
                int v = new Random().nextInt(100) + 1;
                if(v <= prob) {
                    Log.e("=====small广告测试--", "请求");
                    interstitialAd = new InterstitialAd(getActivity());

                    interstitialAd.setAdUnitId(unitid);

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.e("===small_clic_inte---", "onAdLoaded==");
                            adLoaded = true;
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed load only logs. The next onResume calls requestAd, which
                            // loads again because the ad is then neither loading nor loaded.
                            Log.e("===small_clic_inte---", "errorCode==");
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdClicked() {

                        }
                    });
                    requestAd();
                }else {
                    Log.e("=====small广告测试--", "未请求");
                }
            }
        }
    }

    private void setupRecyclerView() {
        // FooterDecoration relies on these two columns, treating even adapter positions as the
        // left column and odd ones as the right.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new FooterDecoration(getContext()));
        ThemesRecyclerViewAdapter adapter = new ThemesRecyclerViewAdapter(getContext(), themes, interstitialAd, adLoaded);
        recyclerView.setAdapter(adapter);
    }

    public SelectFragment() {


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the fragment comes back to the foreground.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Retries an ad that failed or was already shown; requestAd ignores the call while one is
        // loading or ready.
        requestAd();
    }

    private void requestAd() {
        if(interstitialAd != null) {
            // Skipping while loading or loaded stops repeated onResume calls from restarting a
            // request in flight or replacing a ready ad.
            if ((!interstitialAd.isLoading() && !interstitialAd.isLoaded())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            final ThemesRecyclerViewAdapter adapter = (ThemesRecyclerViewAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setMuted(false);
                // On API 23 and older the player is released here at pause, while on newer levels
                // onStop does it, so each level releases it once per pause and stop.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    adapter.releasePlayer();
                }
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (recyclerView != null && recyclerView.getAdapter() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            final ThemesRecyclerViewAdapter adapter = (ThemesRecyclerViewAdapter) recyclerView.getAdapter();
            adapter.releasePlayer();
        }
    }
    /**
     * Finds the first theme whose video's local path equals the path being applied and scrolls to
     * it after 200 ms. Nothing happens if the fragment is detached, the path is null or no theme
     * matches.
     */
    public void scrollToCurrentTheme() {
        if (getContext() == null) {
            return;
        }
        String currentPlayingPath = RaltaRaApplication.getApplyingUriPath();
        // This local list shadows the themes field and is fetched again from ThemeManager.
        List<MaterialItem> themes = ThemeManager.getInstance(getContext()).getThemes();
        int position = -1;
        for (int i = 0; i < themes.size(); i++) {
            MaterialItem item = themes.get(i);
            if (item != null && currentPlayingPath != null &&
                    currentPlayingPath.equals(
                            ThemeManager.toLocalPath(item.getVideo_url()))) {
                position = i;
                break;
            }
        }
        if (position > -1) {
            final int fposition = position;
            // A Handler built this way binds to the calling thread's Looper, so this method must
            // be called from a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(fposition);
                }
            }, 200);

        }
    }

    /**
     * Spaces the grid cells evenly and, once the list holds more than three items, draws the
     * rv_footer image centred in extra space reserved under the last row.
     */
    static class FooterDecoration extends RecyclerView.ItemDecoration {
        Paint paint = new Paint();
        Bitmap footerBitmap;
        Rect footerRect;
        Context context;

        public FooterDecoration(Context context) {
            this.context = context;
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // Decoded once here; onDrawOver decodes it again only if this bitmap has been
            // recycled.
            footerBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.rv_footer);
            footerRect = new Rect(0, 0, footerBitmap.getWidth(), footerBitmap.getHeight());
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int topOffset = AssetUtils.dpToPx(context, 10);
            int spaceSize = AssetUtils.dpToPx(context, 10);
            // Starts with 5 dp on every side, so two neighbouring cells end up 10 dp apart. The
            // rules below widen the outer edges to 10 dp.
            outRect.set(spaceSize / 2, spaceSize / 2, spaceSize / 2, spaceSize / 2);
            int itemCount = parent.getAdapter().getItemCount();
            // Positions 0 and 1 form the first row of the two-column grid.
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = topOffset;
            }
            // The last row is the last item alone when the count is odd, or the last two items
            // when it is even. With 5 items only position 4 matches; with 6 items positions 4 and
            // 5 both match.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 ||
                    (parent.getAdapter().getItemCount() % 2 == 0 && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 2)) {
                outRect.bottom = topOffset;
            }
            // Even positions are the left column, with 10 dp on the outer left edge and 5 dp
            // toward the right neighbour; odd positions mirror this.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.left = topOffset;
                outRect.right = spaceSize / 2;
            } else {
                outRect.right = topOffset;
                outRect.left = spaceSize / 2;
            }
            // Leave room below the last row for the footer image
            if (itemCount > 3) {
                // Replaces the 10 dp bottom set above with 55 dp, the space onDrawOver draws the
                // footer into. Lists of three or fewer items get no footer gap.
                if ((itemCount - 1 == parent.getChildAdapterPosition(view) ||
                        itemCount % 2 == 0 &&
                                itemCount - 2 == parent.getChildAdapterPosition(view))) {
                    outRect.bottom = AssetUtils.dpToPx(context, 55);
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // Draws only for more than three items, matching the gap that getItemOffsets reserves.
            int itemCount = parent.getAdapter().getItemCount();
            if (itemCount > 3) {
                View lastView = parent.getChildAt(parent.getChildCount() - 1);
                int adapterPosition = parent.getChildAdapterPosition(lastView);
                // Draws only when the last laid-out child is the adapter's last item, which means
                // the end of the list is on screen.
                if (adapterPosition == itemCount - 1) {
                    if (lastView != null) {
                        if (footerBitmap == null || footerBitmap.isRecycled()) {
                            footerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rv_footer);
                            footerRect = new Rect(0, 0, footerBitmap.getWidth(), footerBitmap.getHeight());
                        }
                        // Centres the image horizontally; the subtraction is done in integers
                        // before the float conversion.
                        float left__ = (parent.getWidth() - footerRect.width()) / 2;
                        // Centres the image vertically in the 55 dp gap below the last cell. For
                        // example, with a 165 px gap and a 100 px image, the image starts (165 -
                        // 100) / 2 = 32 px below the cell.
                        float top__ = lastView.getBottom() + (AssetUtils.dpToPx(context, 55) - footerRect.height()) / 2;
                        c.drawBitmap(footerBitmap, left__, top__, paint);
                    }
                }
            }
        }
    }
}
