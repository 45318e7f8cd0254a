/*
 * A fragment that shows the no-internet popup with two buttons and forwards each tap to a
 * ListenerPopupButtons. The phone or tablet layout is chosen from the Util singleton's device
 * type. The host calls setListener, which is read at tap time, so it only needs to be set before a
 * button is pressed.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velnofen.android.R;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.util.Util;

public class PopupNoInternetFragment extends Fragment {

    /**
     * Dereferenced inside each click handler, so it has to be assigned before the user taps either
     * button.
     */
    ListenerPopupButtons listener;
    Context context;

    public void setListener(ListenerPopupButtons listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // Both device layouts must contain btnLeft and btnRight, since the handlers below look
        // them up by id.
        if(Util.getInstance().device == Util.DeviceType.PHONE) {
            view = inflater.inflate(R.layout.fragment_popup_no_internet, container, false);
        }
        else if(Util.getInstance().device == Util.DeviceType.TABLET) {
            view = inflater.inflate(R.layout.fragment_popup_no_internet_tablet, container, false);
        }

        View btnLeft = view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fragment itself takes no action on a tap; closing the popup or retrying is
                // left to the listener.
                listener.btnLeft();
            }
        });

        View btnRight = view.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.btnRight();
            }
        });

        return view;
    }

}
