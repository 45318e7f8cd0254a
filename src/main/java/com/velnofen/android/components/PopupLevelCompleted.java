/*
 * Inflates the level-completed popup and exposes its content frame, title text, coin text and icon
 * as public fields. The caller sets the title, coin count and image after getView returns. Each
 * call rebinds all four fields to the newly inflated view.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.R;

public class PopupLevelCompleted {

    public FrameLayout contentPopup;
    public TextView txtTitle;
    public TextView txtCoins;
    public ImageView imgIcon;

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_level_completed, parent, false);

        contentPopup = view.findViewById(R.id.contentPopup);
        // The title field is bound to the view whose id is txtGame, so a layout change to that id
        // affects this field.
        txtTitle = view.findViewById(R.id.txtGame);
        txtCoins = view.findViewById(R.id.txtCoins);
        imgIcon = view.findViewById(R.id.imgIcon);

        return view;
    }

}
