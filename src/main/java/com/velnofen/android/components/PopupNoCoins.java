/*
 * Inflates the no-coins popup layout and returns it unattached. The class keeps no state and wires
 * no buttons, so any handling is set up by the caller on the returned view.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnofen.android.R;

public class PopupNoCoins {

    //=================================================================================================
    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.popup_no_coins, parent, false);
    }
}
