/*
 * Inflates the level popup and keeps handles to its level and coin text views. The caller writes
 * their text after getView returns.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnofen.android.R;

public class PopupGameLevel {

    public TextView txtLevel;
    public TextView txtCoins;

    //=================================================================================================
    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_game_level, parent, false);

        // These are null until getView runs, and each call points them at the latest inflated
        // view.
        txtLevel = (TextView)view.findViewById(R.id.txtLevel);
        txtCoins = (TextView)view.findViewById(R.id.txtCoins);

        return view;
    }
}
