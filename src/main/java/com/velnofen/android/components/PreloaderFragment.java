package com.velnofen.android.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velnofen.android.R;

/**
 * Loading overlay that screens put in their container while a list is fetched and remove when it
 * arrives.
 */
public class PreloaderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preloader, container, false);
    }
}
