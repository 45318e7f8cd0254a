/*
 * Shows the global coin total from Util in a label; getView must run first, and refresh reads the
 * total only when called, so call it again after the total changes.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnofen.android.R;
import com.velnofen.android.util.Util;

public class CoinsFragment {

    private TextView lblCoins;

    private Context context;

    public void setContext(Context ctx)
    {
        context = ctx;
    }

    public View getView(Context context, ViewGroup container) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.fragment_coins, container, false);

        lblCoins = view.findViewById(R.id.lblCoins);

        return view;
    }

    public void refresh()
    {
        lblCoins.setText(String.valueOf(Util.getInstance().currentTotalCoins));
    }


}
