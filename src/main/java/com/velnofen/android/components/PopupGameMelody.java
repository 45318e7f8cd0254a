/*
 * Inflates the follow-the-melody popup and fills its list with melody titles. The titles come from
 * the UtilFollowTheMelody singleton and are shown through a MelodyListAdapter. The content frame
 * and list are exposed as fields for the caller to use after getView.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.velnofen.android.R;
import com.velnofen.android.adapters.MelodyListAdapter;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilFollowTheMelody;

public class PopupGameMelody {

    public FrameLayout contentPopup;
    public ListView listView;

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_follow_the_melody, parent, false);

        contentPopup = view.findViewById(R.id.contentPopup);
        listView = view.findViewById(R.id.listView);

        // The adapter is built with the static Util.context rather than the context passed to
        // getView, so Util.context must be set first. Its list is whatever the singleton holds
        // when getView runs. R.id.listView is passed as the adapter's resource argument.
        MelodyListAdapter adapter = new MelodyListAdapter(Util.context, R.id.listView, UtilFollowTheMelody.getInstance().melodiesTitles);
        listView.setAdapter(adapter);

        return view;
    }

}
