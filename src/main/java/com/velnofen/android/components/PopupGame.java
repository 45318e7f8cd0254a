/*
 * Inflates the game start popup, attaches the caller's start listener, and exposes the score text,
 * game text and content frame as fields. The caller sets listeneStart before getView and fills the
 * text fields afterwards; each call rebinds the fields to the new view.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnofen.android.R;

public class PopupGame {

    public FrameLayout contentPopup;
    public TextView txtScore;
    public TextView txtGame;
    public View.OnClickListener listeneStart;

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_game, parent, false);

        View btnStart = view.findViewById(R.id.btnStart);
        // Unlike PopupDeleteUser, there is no null check here, so whatever listeneStart holds when
        // getView runs is passed straight to the button.
        btnStart.setOnClickListener(listeneStart);

        txtScore = view.findViewById(R.id.txtScore);
        txtGame = view.findViewById(R.id.txtGame);

        contentPopup = view.findViewById(R.id.contentPopup);

        return view;
    }

}
