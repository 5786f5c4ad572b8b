/*
 * Feeds the blink-mode strip: eleven labels repeated over Integer.MAX_VALUE positions, with
 * position % 11 picking the label, so the list seems endless. FlashLightFragment sets two indexes
 * here. selectedIndex only colours the labels, and centerPosition chooses the blink mode.
 * positionToValue turns an index into that mode's number.
 */
package com.torreza.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreza.R;

public class LoopAdapter extends RecyclerView.Adapter<LoopAdapter.LoopViewHolder> {

    /**
     * Static, so shared by all instances; onBindViewHolder uses it for the selected label.
     */
    public static int highlightColor = 0xFFEB202A;

    private Context context;

    /**
     * Index 5 ("0") is the default and index 4 is "SOS". positionToValue parses the other labels
     * as blink frequencies.
     */
    private String labels[] = {"6", "7", "8", "9", "SOS", "0", "1", "2", "3", "4", "5"};

    private int sosColor = 0xFFE9602D;
    private int normalColor = 0xFFBABABA;

    private int selectedIndex = 5;
    private int centerPosition = 5;

    public LoopAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public LoopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_control_scroll_item, parent, false);
        // Each item is one seventh of the screen width, so seven fit across.
        int width = (int) (getScreenWidth() / 7);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
        return new LoopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LoopViewHolder holder, int position) {
        int realPosition = position % 11;
        int selectPosition = selectedIndex % 11;

        // SOS keeps its own colour even if selected, though setSelectedIndex never selects it.
        if (realPosition == 4) {
            holder.label.setTextColor(sosColor);
        } else if (realPosition == selectPosition) {
            holder.label.setTextColor(highlightColor);
        } else {
            holder.label.setTextColor(normalColor);
        }
        holder.label.setText(labels[realPosition]);
    }

    @Override
    public int getItemCount() {
        // Not a real count: together with % 11 it lets the strip scroll a long way in both
        // directions when started mid-range.
        return Integer.MAX_VALUE;
    }

    public void setSelectedIndex(int realPosition) {
        // Accepts any adapter position and folds it to 0..10. The SOS index is ignored, so the
        // highlight stays on the previous item; any other index rebinds every visible item.
        int position = realPosition % 11;
        if (position != 4) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

    }

    public void setCenterPosition(int position) {
        // No range check is done here; positionToValue treats anything outside 0..10 as off.
        centerPosition = position;
    }

    public int getCenterPosition() {
        return centerPosition;
    }

    private float getScreenWidth() {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    class LoopViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public LoopViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Maps an item index (0..10) to its blink value: -1 for the SOS item,
     * -2 for an index outside the list, otherwise the number shown on the item.
     */
    public int positionToValue(int adapterPosition) {
        // For example, index 0 reads "6" and gives 6, index 5 gives 0, and index 11 gives -2.
        if (adapterPosition < 0 || adapterPosition >= 11) {
            adapterPosition = -2;
        } else if (adapterPosition == 4) {
            adapterPosition = -1;
        } else {
            adapterPosition = Integer.parseInt(labels[adapterPosition]);
        }
        return adapterPosition;
    }

}
