/*
 * Inflates the new player layout and returns it unattached; this getView overloads Fragment's
 * no-argument getView, so callers invoke it directly outside the fragment lifecycle.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velnofen.android.R;

public class NewPlayerFragment extends Fragment {

    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_new_user, parent,false);
    }

}
