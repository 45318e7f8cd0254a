/*
 * A fragment that shows the no-microphone popup with two buttons and forwards each tap to a
 * ListenerPopupButtons. The host can relabel the right button through setBtnRightText before the
 * view is created. Phone and tablet layouts are chosen from the Util singleton's device type. The
 * listener is read at tap time.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.velnofen.android.R;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.util.Util;

public class PopupNoMicroFragment extends Fragment {

    ListenerPopupButtons listener;
    Context context;
    /**
     * The empty string means "keep the layout's own label"; any other value replaces the right
     * button's text.
     */
    String btnRightText = "";

    public void setListener(ListenerPopupButtons listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Takes effect only if called before onCreateView, because the text is applied while the view
     * is built.
     */
    public void setBtnRightText(String txt) {this.btnRightText =  txt;}

    //---------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        if(Util.getInstance().device == Util.DeviceType.PHONE) {
            view = inflater.inflate(R.layout.fragment_popup_no_micro, container, false);
        }
        else if(Util.getInstance().device == Util.DeviceType.TABLET) {
            view = inflater.inflate(R.layout.fragment_popup_no_micro_tablet, container, false);
        }

        // For example, setBtnRightText("Settings") relabels the right button, while the default ""
        // skips this block.
        if(!btnRightText.equals("")) {
            // The cast requires btnRight to be a Button in both device layouts.
            Button btnRight = (Button)view.findViewById(R.id.btnRight);
            btnRight.setText(btnRightText);
        }

        View btnLeft = view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.btnLeft();
            }
        });

        // The view relabelled above is looked up again here and given the click handler.
        View btnRight = view.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.btnRight();
            }
        });

        return view;
    }

}
