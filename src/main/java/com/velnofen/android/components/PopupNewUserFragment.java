/*
 * Inflates the new-player popup and attaches the optional close and confirm listeners, despite the
 * class not extending Fragment. The caller sets the listeners before getView; only non-null ones
 * are attached.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnofen.android.R;

public class PopupNewUserFragment {

    public View.OnClickListener listenerClose;
    public View.OnClickListener listenerConfirm;

    //=================================================================================================
    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_new_player, parent, false);

        // A listener left null leaves its button without a click handler from this class; one
        // assigned after getView does not reach the returned view.
        if(listenerClose != null) {
            View btnClose = view.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(listenerClose);
        }

        if(listenerConfirm != null) {
            // The confirm listener goes to the view with id btnOk.
            View btnOk = view.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(listenerConfirm);
        }

        return view;
    }
}
