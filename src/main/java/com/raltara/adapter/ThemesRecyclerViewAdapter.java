/*
 * Shows a two-column grid of theme cards, each sized from the screen width and backed by a
 * MaterialItem whose small image becomes the card background over a placeholder color picked by
 * position. A card whose video file exists locally and whose local path equals the application's
 * applying path plays that video muted through one SimpleExoPlayer owned by the adapter. The
 * fields playerView and videoUri remember the last view and video handed to playVideo, so
 * resumePlayback, preparePlayback and error recovery can rebuild playback. Tapping a card records
 * a use, may show a loading dialog and an interstitial, then opens the preview activity with the
 * card's position.
 */
package com.raltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raltara.R;
import com.raltara.app.RaltaRaApplication;
import com.raltara.dialog.LoaderStyle;
import com.raltara.dialog.LoadingDialogBuilder;
import com.raltara.model.MaterialItem;
import com.raltara.theme.ThemeManager;
import com.raltara.ui.activity.LucencyFBActivity;
import com.raltara.ui.activity.ThemePreviewActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvatro.librate.RaltaRaRatePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.torreza.compat.AssetUtils;

public class ThemesRecyclerViewAdapter extends RecyclerView.Adapter implements PlaybackPreparer {
    private Context context;
    /**
     * Indexed by position modulo 4, so neighbouring cards get different placeholders; position 6
     * uses index 2.
     */
    private ColorDrawable[] placeholderColors = new ColorDrawable[4];
    /**
     * Computed once in the constructor and applied to every inflated card, so a later screen-size
     * change is not reflected until a new adapter is built.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * One player for all cards: created lazily by the first playVideo, reused by later calls and
     * set back to null by releasePlayer.
     */
    private SimpleExoPlayer player;
    /**
     * Together with the adapter-level playerView, this records the last target of playVideo so
     * resumePlayback can prepare the same video again.
     */
    private Uri videoUri;
    /**
     * The constructor replaces this list with the caller's own list, so later changes the caller
     * makes to it are what getItemCount and bindData see.
     */
    private List<MaterialItem> themes = new ArrayList<MaterialItem>();
    /**
     * Non-null only while a dialog is up; dismissLoadingDialog sets it back to null.
     */
    private LoadingDialogBuilder loadingDialog;
    private InterstitialAd interstitialAd;
    /**
     * Distinct from ViewHolder.playerView; holds whichever card's view last received the shared
     * player.
     */
    private PlayerView playerView;
    /**
     * Governs only the loading dialog; the interstitial is shown whenever it is non-null and
     * loaded, regardless of this flag.
     */
    private boolean showAd;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createThemeViewHolder is the only place holders are created.
        bindThemeViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    public ThemesRecyclerViewAdapter(Context c, List<MaterialItem> t, InterstitialAd ia, boolean show) {
        context = c;
        // Half of the screen width after subtracting 30dp of spacing; with a 1080px-wide screen
        // and dpToPx returning 90, each card is (1080 - 90) / 2 = 495px wide.
        itemWidth = (c.getResources().getDisplayMetrics().widthPixels - AssetUtils.dpToPx(context, 30.0F)) / 2;
        // Fixed aspect ratio; 495 * 1.81 = 895.95 truncates to 895px.
        itemHeight = (int) (itemWidth * 1.81);
        themes = t;
        interstitialAd = ia;
        showAd = show;
        placeholderColors[0] = new ColorDrawable(0xFFFAC6DD);
        placeholderColors[1] = new ColorDrawable(0xFFFFD74A);
        placeholderColors[2] = new ColorDrawable(0xFF44D3DB);
        placeholderColors[3] = new ColorDrawable(0xFFEA88FF);
    }

    public ThemesRecyclerViewAdapter.ViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_recycler, parent, false);
        // Replacing the inflated layout params forces every card to the same computed size.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        v.setLayoutParams(lp);
        return new ThemesRecyclerViewAdapter.ViewHolder(v);
    }

    public void bindThemeViewHolder(ThemesRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.bindData(position);
    }

    private boolean isVideoDownloaded(MaterialItem theme) {
        String videoUrl = theme.getVideo_url();
        // Presence of the local file is the only test; a partial or damaged file at that path
        // still counts as downloaded.
        File file = new File(ThemeManager.toLocalPath(videoUrl));
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        RelativeLayout videoRelative;
        PlayerView playerView;
        View voiceIcon;
        ImageView hotIcon;
        ImageView useIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            videoRelative = itemView.findViewById(R.id.video_relative);
            playerView = itemView.findViewById(R.id.video_view);

            // Only videoRelative gets this listener, so the video_relative case is the one onClick
            // acts on for these holders.
            videoRelative.setOnClickListener(this);
            voiceIcon = itemView.findViewById(R.id.is_voice);
            hotIcon = itemView.findViewById(R.id.item_hot);
            useIcon = itemView.findViewById(R.id.item_use);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.video_relative:
                    // getAdapterPosition returns -1 while the holder is being removed; the range
                    // check also guards against a list that shrank since binding.
                    final int position = getAdapterPosition();
                    if (-1 < position && position < themes.size()) {
                        RaltaRaRatePrefs.recordUse(context.getApplicationContext());
                        final MaterialItem theme = themes.get(position);

                        if (showAd) {
                            // Shown before the ad check so it covers the wait; both branches below
                            // dismiss it, one when the ad closes and one immediately.
                            showLoadingDialogs();
                        }

                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            // The listener is replaced on every click, so onAdClosed opens the
                            // preview for the position captured by the latest tap.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    dismissLoadingDialog();
                                    Intent intent = new Intent(context, getPreviewActivityClass());
                                    intent.putExtra("position", position);
                                    context.startActivity(intent);
                                }
                            });
                            interstitialAd.show();
                            // Started right after the interstitial is shown; the preview activity
                            // opens only later, from onAdClosed.
                            context.startActivity(new Intent(context, LucencyFBActivity.class));
                        } else {
                            // No loaded ad: close any dialog from showLoadingDialogs and go
                            // straight to the preview.
                            dismissLoadingDialog();
                            Intent intent = new Intent(context, getPreviewActivityClass());
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    }
                    break;
                case R.id.item_overlay_refuse:
                default:
                    break;
            }
        }

        public void bindData(int position) {
            MaterialItem theme = themes.get(position);
            if (!TextUtils.isEmpty(theme.getSmall_image_url())) {
                // With an empty image URL no load is started, so a recycled card keeps whatever
                // background its previous binding set.
                Glide.with(context).load(theme.getSmall_image_url())
                        .apply(new RequestOptions().placeholder(placeholderColors[position % 4]))
                        .into(new ViewTarget<View, Drawable>(videoRelative) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                view.setBackground(errorDrawable);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // getCurrent picks the active frame of a state-list or level
                                // drawable rather than the container.
                                view.setBackground(resource.getCurrent());
                            }
                        });
            }
            // Only the value 1 marks a hot theme, while any non-zero voice value shows the voice
            // icon.
            hotIcon.setVisibility(theme.getIs_hot() == 1 ? View.VISIBLE : View.GONE);
            if (theme.getIs_voice() == 0) {
                voiceIcon.setVisibility(View.GONE);
            } else {
                voiceIcon.setVisibility(View.VISIBLE);
            }


            boolean isVideoDownloaded = isVideoDownloaded(theme);
            // A card is "in use" only when its video is local and its local path matches the
            // applying path by exact string comparison.
            if (isVideoDownloaded &&
                    (RaltaRaApplication.getApplyingUriPath().equals(ThemeManager.toLocalPath(theme.getVideo_url())))) {
                useIcon.setVisibility(View.VISIBLE);
                // The same small image is also set as the player view's background.
                Glide.with(context).load(theme.getSmall_image_url())
                        .apply(new RequestOptions().placeholder(placeholderColors[position % 4]))
                        .into(new ViewTarget<View, Drawable>(playerView) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                view.setBackground(errorDrawable);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                view.setBackground(resource.getCurrent());
                            }
                        });
                // Rebinds the shared player to this card's view and prepares its local file.
                playVideo(playerView, Uri.parse(ThemeManager.toLocalPath(theme.getVideo_url())));
            } else {
                useIcon.setVisibility(View.GONE);
                // A recycled card that is not in use must drop both the player and its preparer,
                // or it would keep rendering or retrying the shared player.
                playerView.setPlayer(null);
                playerView.setPlaybackPreparer(null);
                playerView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    public Class<? extends ThemePreviewActivity> getPreviewActivityClass() {
        return ThemePreviewActivity.class;
    }

    private void playVideo(PlayerView view,
                           Uri uri) {
        // Stored before anything can throw, so resumePlayback can still retry this view and video
        // even if preparation fails below.
        playerView = view;
        videoUri = uri;
        view.setVisibility(View.VISIBLE);
        playerView.setUseController(false);
        playerView.setResizeMode(4);
        // Makes the view's retry request call preparePlayback on this adapter.
        playerView.setPlaybackPreparer(this);

        try {
            // Built only once; later calls reuse the instance and just swap its view and media
            // source.
            if (player == null) {
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(
                                new DefaultBandwidthMeter());
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(
                        context.getApplicationContext(),
                        trackSelector);
                // One listener for each new player, however often playVideo runs.
                player.addListener(new Player.DefaultEventListener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        super.onPlayerStateChanged(playWhenReady, playbackState);
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // Only a BehindLiveWindowException in the source cause chain triggers a
                        // rebuild of the same video; other errors leave playback stopped.
                        if (isSourceError(error)) {
                            resumePlayback();
                        }
                    }
                });
            }

            // A new data source factory is built on each call; the null argument means no transfer
            // listener is attached.
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                            context.getApplicationContext(),
                            Util.getUserAgent(
                                    context.getApplicationContext(),
                                    "BaseApplication"),
                            null);

            ExtractorMediaSource videoSource =
                    new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.setPlayWhenReady(true);
            player.setRepeatMode(2);
            // Volume is always zero here, so every card's video is silent.
            player.setVolume(0f);
            view.setPlayer(player);
            // Preparing with the new source replaces whatever the shared player was playing
            // before.
            player.prepare(videoSource);

        } catch (Exception e) {
        }
    }

    private static boolean isSourceError(ExoPlaybackException e) {
        // Only a source error qualifies. The loop then walks the cause chain and stops when it
        // reaches a null cause.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable cause = e.getSourceException();
        while (cause != null) {
            // Found anywhere in the chain, even wrapped several levels deep, this exception counts
            // as recoverable.
            if (cause instanceof BehindLiveWindowException) {
                return true;
            } else {
                cause = cause.getCause();
            }
        }
        return false;
    }

    public void resumePlayback() {
        // Does nothing until playVideo has run once; after releasePlayer it creates a fresh player
        // for the remembered view and video.
        if (playerView != null && videoUri != null) {
            playVideo(playerView, videoUri);
        }
    }

    public void releasePlayer() {
        // Detaches the view first so it stops referring to the player before the player is
        // released.
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView.setPlaybackPreparer(null);
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            // Nulling the field makes the next playVideo build a new player with its own error
            // listener.
            player = null;
        }
    }

    @Override
    public void preparePlayback() {
        // PlayerView calls this when it wants playback prepared again; it simply replays the
        // remembered video.
        resumePlayback();
    }

    public void setMuted(boolean mute) {
        if (player != null) {
            player.setVolume(0f);
            player.setPlayWhenReady(mute);
        }
    }


    protected void showLoadingDialogs() {
        LoaderStyle[] loaders = LoaderStyle.values();
        // Every LoaderStyle is passed in turn, but only the first call creates and shows a dialog,
        // since later calls find loadingDialog already set; the first enum constant therefore
        // decides the style.
        for (LoaderStyle loader : loaders) {
            showLoadingDialog(loader);
        }
    }

    protected void showLoadingDialog(LoaderStyle loader) {
        // At most one dialog exists at a time; calls while one is showing do nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogBuilder(context);
            String text = context.getResources().getString(R.string.loading_jiazai);
            loadingDialog.setLoadingStyle(loader).setColor(Color.parseColor("#ffffff")).setText(text).setTextSize(16.0F).setTextColor(Color.WHITE).setBackgroundColor(Color.parseColor("#90000000")).show();
        }
    }

    private void dismissLoadingDialog() {
        // Calling this with no dialog showing does nothing, so both click branches can call it
        // without checking showAd.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
