/*
 * Builds the delete-user popup from its layout, using state the caller sets beforehand. The caller
 * assigns the two click listeners and the bitmap, then calls getView. getView inflates a fresh
 * view and applies only the fields that are non-null at that moment.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnofen.android.R;

public class PopupDeleteUser {

    /**
     * Each listener is attached only if set before getView; assigning it later does not reach an
     * already returned view.
     */
    public View.OnClickListener listenerClose;
    public View.OnClickListener listenerConfirm;

    /**
     * Replaces the image in imgCharacter when non-null; when null, the layout's own image is kept.
     */
    public Bitmap mbCharacter;

    //=================================================================================================
    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Passing the parent with attachToRoot false lets it supply layout parameters while the
        // caller stays responsible for adding the view.
        View view = inflater.inflate(R.layout.popup_delete_user, parent, false);

        if(listenerClose != null) {
            View btnClose = view.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(listenerClose);
        }

        if(listenerConfirm != null) {
            View btnConfirm = view.findViewById(R.id.btnConfirm);
            btnConfirm.setOnClickListener(listenerConfirm);
        }

        if(mbCharacter != null) {
            ((ImageView)view.findViewById(R.id.imgCharacter)).setImageBitmap(mbCharacter);
        }

        return view;
    }
}
