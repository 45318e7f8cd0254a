/*
 * Inflates the hall of fame item layout through the context's layout inflater service and returns
 * it unattached, leaving the caller to add it to parent.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnofen.android.R;

public class HallOfFameItemFragment{


    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_hall_of_fame_item, parent,false);
    }


}
