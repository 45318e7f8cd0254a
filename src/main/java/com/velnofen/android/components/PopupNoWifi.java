/*
 * Inflates the no-wifi popup, exposes its content frame, and wires the cancel and try-again
 * listeners. The caller assigns eventBtnCancel and eventBtnTryAgain before getView, since the
 * listeners are read there.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnofen.android.R;

public class PopupNoWifi {

    public FrameLayout contentPopup;
    public View.OnClickListener eventBtnCancel;
    public View.OnClickListener eventBtnTryAgain;

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_no_wifi, parent, false);

        contentPopup = view.findViewById(R.id.contentPopup);

        // Cancel is wired to the view with id btnLeft and try-again to btnRight. The listeners are
        // passed without null checks.
        View btnCancel = view.findViewById(R.id.btnLeft);
        btnCancel.setOnClickListener(eventBtnCancel);

        View btnTryAgain = view.findViewById(R.id.btnRight);
        btnTryAgain.setOnClickListener(eventBtnTryAgain);

        return view;
    }

}
