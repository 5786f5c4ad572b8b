/*
 * Shows skin thumbnails in the picker and reports which skin was tapped. Each row loads its small
 * image from assets when it is bound. The click handler, set once per view holder, looks up the
 * skin by the holder's adapter position at tap time and passes it to the OnSkinClickListener that
 * SkinChooseFragment installs.
 */
package com.torreza.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torreza.R;
import com.torreza.compat.AssetUtils;
import com.torreza.skin.Skin;

import java.util.List;

public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinViewHolder> {

    private OnSkinClickListener clickListener;

    private Context context;
    /**
     * May be null, in which case getItemCount reports an empty list.
     */
    List<Skin> skins;

    public SkinAdapter(Context context, List<Skin> skins) {
        this.context = context;
        this.skins = skins;
    }

    @NonNull
    @Override
    public SkinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_skin_choose_item, parent, false);
        return new SkinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SkinViewHolder holder, int position) {
        Skin skin = skins.get(position);

        Bitmap bitmap = AssetUtils.loadAssetBitmap(context, skin.getSmallSkinPath());
        // If the bitmap fails to load, the view keeps whatever image it already showed.
        if (bitmap != null) {
            holder.skinImage.setImageBitmap(bitmap);
        }

    }

    public void setOnItemClickListener(OnSkinClickListener clickListener) {
        this.clickListener = clickListener;

    }

    @Override
    public int getItemCount() {
        return skins != null ? skins.size() : 0;
    }

    class SkinViewHolder extends RecyclerView.ViewHolder {
        ImageView skinImage;

        SkinViewHolder(View itemView) {
            super(itemView);
            skinImage = itemView.findViewById(R.id.image);

            // Installed once per holder. The position is read when the holder is tapped, not when
            // it is bound, so a recycled holder reports the skin it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are dropped.
                    if (clickListener != null) {
                        Skin skin = skins.get(getAdapterPosition());
                        clickListener.onSkinClicked(skin);
                    }
                }
            });
        }
    }

    interface OnSkinClickListener {
        void onSkinClicked(Skin skin);
    }
}
