/*
 * Pops up a small borderless dialog listing the skins from the "flash_light/config.json" asset,
 * placed at the screen offsets FlashLightFragment passes as arguments. onCreate reads the offsets,
 * and onCreateView applies them to the dialog window. onStart loads the skins, builds a horizontal
 * SkinAdapter and forwards each tapped skin to the OnSkinSelectedListener.
 */
package com.torreza.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torreza.R;
import com.torreza.compat.AssetUtils;
import com.torreza.skin.Skin;
import com.torreza.skin.SkinLoader;

import java.util.List;

public class SkinChooseFragment extends DialogFragment {

    private OnSkinSelectedListener selectedListener;

    private RecyclerView skinList;

    private SkinAdapter skinAdapter;

    private int locationX;
    private int locationY;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys default to 0, which puts the dialog at the top-left corner.
            locationX = bundle.getInt("location_x", 0);
            locationY = bundle.getInt("location_y", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Title removal has to be requested before the dialog gets its content view, which
        // DialogFragment sets after onCreateView returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // With START | TOP gravity, x and y are offsets from the left and top, so the bundle
        // values place the dialog directly.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = locationX;
        params.y = locationY;

        window.setAttributes(params);

        View view = inflater.inflate(R.layout.layout_skin_choose_df, container, false);
        skinList = view.findViewById(R.id.recycler_view);

        return view;
    }

    public void setOnSkinSelectedListener(OnSkinSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onStart replaces this vertical layout manager with a horizontal one.
        skinList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skins are reloaded and a new adapter is built on every start of the dialog.
        List<Skin> skins = SkinLoader.loadAll(getContext(), "flash_light/config.json");
        skinAdapter = new SkinAdapter(getContext(), skins);

        skinAdapter.setOnItemClickListener(new SkinAdapter.OnSkinClickListener() {
            @Override
            public void onSkinClicked(Skin skin) {
                // The selection is only forwarded; nothing here dismisses the dialog.
                if (null != selectedListener) {
                    selectedListener.onSkinSelected(skin);
                }
            }
        });
        skinList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        skinList.setAdapter(skinAdapter);

        // Added once: the list and its decoration outlive a stop and start of the dialog.
        if (skinList.getItemDecorationCount() == 0) {
            skinList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // Every item except the last gets a 10 dp gap on its right, so thumbnails are
                    // spaced apart with no trailing gap after the final one.
                    int position = parent.getChildAdapterPosition(view);
                    int gap = AssetUtils.dpToPx(getContext(), 10);

                    if (position != parent.getAdapter().getItemCount() - 1) {
                        outRect.set(0, 0, gap, 0);
                    }
                }
            });
        }

    }

    interface OnSkinSelectedListener {
        void onSkinSelected(Skin skin);
    }
}
