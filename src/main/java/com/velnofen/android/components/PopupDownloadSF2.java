/*
 * Inflates the SF2 download popup and exposes three of its child views as public fields. After
 * getView returns, the caller can fill the character container, drive the progress bar and reach
 * the popup's content frame. The fields stay null until getView runs, and each call rebinds them
 * to the newest view.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velnofen.android.R;

public class PopupDownloadSF2 {


    public  FrameLayout contentCharacter;
    public ProgressBar progressBar;
    public FrameLayout contentPopup;

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_download_sf2, parent, false);

        contentCharacter = view.findViewById(R.id.contentCharacter);
        // The class never changes progress, so every update to the bar comes from the caller
        // through this field.
        progressBar = view.findViewById(R.id.progressBar);
        contentPopup = view.findViewById(R.id.contentPopup);

        return view;
    }

}
