/*
 * Supplies list rows for a list of strings: each row is inflated from the melody item layout,
 * shows the string at its position and gets the same fixed background image.
 */
package com.velnofen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.R;

import java.util.ArrayList;

public class MelodyListAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> melodies;

    public MelodyListAdapter(Context context, int textViewResourceId,
                             ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.melodies = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.listview_item_melody, parent, false);
        TextView txtGame = (TextView) view.findViewById(R.id.txtGame);

        String melody = melodies.get(position);

        txtGame.setText(melody);
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.mipmap.btn_knowyourloog);
        return view;
    }
}
