/*
 * Builds a popup with left and right buttons and an inner frame that callers fill through
 * contentPopup, which getView sets on each call.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnofen.android.R;

public class PopupAR  {

    public View.OnClickListener eventBtnBack;
    public View.OnClickListener eventBtnContinue;

    public FrameLayout contentPopup;

    /**
     * eventBtnBack and eventBtnContinue are read only here, so they must be assigned before
     * getView; later changes do not reach the returned view.
     */
    public View getView(Context context, ViewGroup root) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_ar, root, false);
        contentPopup = (FrameLayout) v.findViewById(R.id.contentPopup);

        v.findViewById(R.id.btnLeft).setOnClickListener(eventBtnBack);
        v.findViewById(R.id.btnRight).setOnClickListener(eventBtnContinue);

        return v;
    }



}
