/*
 * Inflates the game-over popup. Its structure matches PopupGame but uses the game-over layout. The
 * caller sets listeneStart before getView, then fills the score and game text views exposed as
 * fields; each call rebinds the fields to the new view.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnofen.android.R;

public class PopupGameOver {

    public FrameLayout contentPopup;
    public TextView txtScore;
    public TextView txtGame;
    public View.OnClickListener listeneStart;

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_game_over, parent, false);

        View btnStart = view.findViewById(R.id.btnStart);
        // The listener is passed without a null check, so the value held when getView runs is what
        // the start button gets.
        btnStart.setOnClickListener(listeneStart);

        txtScore = view.findViewById(R.id.txtScore);
        txtGame = view.findViewById(R.id.txtGame);

        contentPopup = view.findViewById(R.id.contentPopup);

        return view;
    }

}
