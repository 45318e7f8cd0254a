/*
 * A fragment that shows a two-button delete-user confirmation. It embeds a character view and
 * forwards each button tap to a ListenerPopupButtons. The host calls setListener and setContext
 * before the fragment's view is created. The layout variant is picked from the device type held by
 * the Util singleton. The context comes from the host, not from the fragment's own attachment, and
 * is what the embedded CharacterFragment builds with.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velnofen.android.R;
import com.velnofen.android.classes.User;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.util.Util;

public class PopupDeleteUserFragment extends Fragment {

    /**
     * Read when a button is tapped, not when the view is built, so it only has to be set before
     * the first tap.
     */
    ListenerPopupButtons listener;
    /**
     * Supplied by the host through setContext and passed to CharacterFragment in onCreateView, so
     * it has to be set before the view is created.
     */
    Context context;
    User user;

    public void setListener(ListenerPopupButtons listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUser(User user) {
        this.user = user;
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

        // Phone and tablet get separate layouts; both must contain the viewContentCharacter,
        // btnLeft and btnRight ids looked up below.
        if(Util.getInstance().device == Util.DeviceType.PHONE) {
            view = inflater.inflate(R.layout.fragment_popup_delete_user, container, false);
        }
        else if(Util.getInstance().device == Util.DeviceType.TABLET) {
            view = inflater.inflate(R.layout.fragment_popup_delete_user_tablet, container, false);
        }

        // Container into which the character view built below is added as a child.
        LinearLayout contentCharacter = view.findViewById(R.id.viewContentCharacter);

        View btnLeft = view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The left button maps to btnLeft and the right button to btnRight; the listener
                // decides what each one does.
                listener.btnLeft();
            }
        });

        View btnRight = view.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.btnRight();
            }
        });

        // The character view is built with the stored context, not the inflater's.
        CharacterFragment characterFragment = new CharacterFragment();
        // The same stored context is handed to CharacterFragment and also used to build its view,
        // which is created with contentCharacter as its parent argument.
        characterFragment.setContext(context);
        View v = characterFragment.getView(context, contentCharacter);
        contentCharacter.addView(v);

        return view;
    }

}
