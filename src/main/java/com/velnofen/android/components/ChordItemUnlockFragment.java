/*
 * Shows a chord name as one letter plus an optional sharp image, flat image and minor label inside
 * an inflated item view. getView must run before setNote, which needs the views it finds.
 * setContext must also run before setNote, because the dp conversion there uses the stored
 * context. setNote hides every marker, then its switch turns back on the ones the name calls for.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnofen.android.R;
import com.velnofen.android.util.Util;

public class ChordItemUnlockFragment {

    private Context context;
    /**
     * Views found in getView; they stay null until it runs.
     */
    ImageView imgBemol;
    ImageView imgHash;
    TextView txtMinor;


    TextView txtNote;

    public void setContext(Context context)
    {
        this.context = context;
    }
    /**
     * Maps a chord name to its letter and markers: "C#m" shows C with the sharp image and minor
     * label, and "Bbm" shows B with the flat image and minor label. A name the switch does not
     * list, such as "Db", leaves the letter empty with every marker hidden.
     */
    public void setNote(String note)
    {
        imgHash.setVisibility(View.INVISIBLE);
        imgBemol.setVisibility(View.INVISIBLE);
        txtMinor.setVisibility(View.INVISIBLE);

        // The letter view is shown for every name, even an unlisted one, which then shows empty
        // text.
        txtNote.setVisibility(View.VISIBLE);

        // Plain naturals such as "A" contain none of the marker characters; the check is case
        // sensitive, so "B" passes while "Bb" does not.
        if(!note.contains("m") && !note.contains("b") && !note.contains("#"))
        {
            // Builds new params, so any positioning rules the layout gave txtNote are replaced by
            // an 8 dp top margin and a 15 dp left margin, converted to pixels with the stored
            // context.
            RelativeLayout.LayoutParams params = new
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.topMargin = Util.convertDpToPixel(8,context);
            params.leftMargin = Util.convertDpToPixel(15,context);

            this.txtNote.setLayoutParams(params);
        }



        // The sharps handled are A#, C#, D#, F#, G# and their minors; the flats handled are Bb and
        // Bbm.
        switch(note) {
            case "A":
                this.txtNote.setText("A");
                break;

            case "A#":
                this.txtNote.setText("A");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "B":
                this.txtNote.setText("B");
                break;

            case "C":
                this.txtNote.setText("C");
                break;
            case "C#":
                this.txtNote.setText("C");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "D":
                this.txtNote.setText("D");
                break;
            case "D#":
                this.txtNote.setText("D");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "E":
                this.txtNote.setText("E");
                break;

            case "F":

                this.txtNote.setText("F");
                break;
            case "F#":

                this.txtNote.setText("F");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "G":

                this.txtNote.setText("G");
                break;
            case "G#":

                this.txtNote.setText("G");
                imgHash.setVisibility(View.VISIBLE);
                break;

            case "Am":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("A");
                break;
            case "Bm":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("B");
                break;
            case "Cm":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("C");
                break;
            case "Dm":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("D");
                break;
            case "Em":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("E");
                break;
            case "Fm":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("F");
                break;
            case "Gm":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("G");
                break;

            // Sharp minor chords show both the sharp image and the minor label.
            case "A#m":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("A");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "C#m":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("C");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "D#m":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("D");
                imgHash.setVisibility(View.VISIBLE);
                break;

            case "F#m":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("F");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "G#m":
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("G");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "Bb":
                imgBemol.setVisibility(View.VISIBLE);
                this.txtNote.setText("B");
                break;

            case "Bbm":
                imgBemol.setVisibility(View.VISIBLE);
                txtMinor.setVisibility(View.VISIBLE);
                this.txtNote.setText("B");
                break;
            default:
                this.txtNote.setText("");
                break;
        }
    }

    /**
     * Inflates the item and hides the letter and all markers, so the item stays blank until
     * setNote runs.
     */
    public View getView(Context context, ViewGroup container) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.fragment_chord_item_unlock, container, false);

        txtNote = view.findViewById(R.id.txtNote);
        imgHash = view.findViewById(R.id.imgHash);
        txtMinor = view.findViewById(R.id.txtMinor);
        imgBemol = view.findViewById(R.id.imgBemol);

        this.imgHash.setVisibility(View.INVISIBLE);
        this.imgBemol.setVisibility(View.INVISIBLE);
        this.txtMinor.setVisibility(View.INVISIBLE);

        this.txtNote.setVisibility(View.INVISIBLE);



        return view;
    }



}
