/*
 * Inflates the lesson item layout on each call; parent supplies only layout parameters, and the
 * new view is returned without being attached to it.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnofen.android.R;

public class LessonItemFragment{


    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_lesson_item, parent,false);
    }


}
