package com.velnofen.android.adapters;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnofen.android.listeners.ListenerTapCardChords;

import java.util.ArrayList;

/**
 * One chord card image per entry of list (mipmap ids) for the card stack. The caller fills the
 * public fields and calls notifyDataSetChanged after changing list.
 */
public class CardStackAdapter extends RecyclerView.Adapter<CardStackAdapter.ViewHolder> {

    /** Configuration.ORIENTATION_* of the screen when the adapter was made. */
    public int orientation;
    public ArrayList<Integer> list = new ArrayList<>();
    public ListenerTapCardChords listener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageResource(list.get(position));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the small landscape cards react: a tap asks to show them big, the same as
                // the maximize button, which is only shown in landscape.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    listener.tap();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
