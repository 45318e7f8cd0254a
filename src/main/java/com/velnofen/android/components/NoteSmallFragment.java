/*
 * Shows one note name in small form, as a plain object rather than a fragment. getView inflates
 * the layout, caches its five child views and hides the note and its marks. Later calls to
 * setAlpha, visibilityImgBack and setNote then work on those cached views, so getView must come
 * first, and each getView call replaces the cached views with a fresh set. Letters here get no
 * per-pitch colour and keep the layout's text colour.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.R;
import com.velnofen.android.util.Util;

public class NoteSmallFragment {


    ImageView imgHash;
    TextView txtMinor;
    ImageView imgBemol;
    TextView txtNote;
    ImageView imgBackNote;

    /**
     * Fades the letter and its marks together; imgBackNote is not touched, so the background keeps
     * its alpha while the note fades.
     */
    public void setAlpha(float alpha){
        imgHash.setAlpha(alpha);
        imgBemol.setAlpha(alpha);
        txtMinor.setAlpha(alpha);
        txtNote.setAlpha(alpha);
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE and applies it only to
     * the background image; it also prints a trace line to standard output.
     */
    public void visibilityImgBack(int visibility){
        System.out.println("INNVENIO visibilityImgBack");
        imgBackNote.setVisibility(visibility);
    }

    /**
     * Uses the same note spelling as the large form, for example "G#m" or "Bb": a letter, an
     * optional "#" or "b", then an optional "m". The reset below hides every mark so none carries
     * over from the previous note.
     */
    public void setNote(String note) {

        imgHash.setVisibility(View.INVISIBLE);
        imgBemol.setVisibility(View.INVISIBLE);
        txtMinor.setVisibility(View.INVISIBLE);
        txtNote.setVisibility(View.VISIBLE);

        // Plain notes without any accidental or minor mark get an extra left margin
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)txtNote.getLayoutParams();
        // The check is case-sensitive: "B" has no lowercase b, so "B" and "C" count as plain and
        // get the margin Util derives from 19, while "Cm", "C#" and "Bb" skip it. An unrecognised
        // plain string such as "X" also gets it, and a null note throws here.
        if(!(note.contains("m") || note.contains("b") || note.contains("#"))){
            layoutParams.leftMargin = Util.convertPixelsToDp(19,Util.context);
        }
        // Reapplying the params makes the view request a new layout, so the margin change takes
        // effect.
        txtNote.setLayoutParams(layoutParams);

        // Only the shape changes per case: txtMinor for a trailing "m", imgHash with the sharp
        // image for "#", and imgBemol for "Bb".
        switch (note){
            case "C":
                txtNote.setText("C");
                break;
            case "D":
                txtNote.setText("D");
                break;
            case "E":
                txtNote.setText("E");
                break;
            case"F":
                txtNote.setText("F");
                break;
            case "G":
                txtNote.setText("G");
                break;
            case "A":
                txtNote.setText("A");
                break;
            case "B":
                txtNote.setText("B");
                break;

            case "Cm":
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("C");
                break;
            case "Dm":
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("D");
                break;
            case "Em":
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("E");
                break;
            case"Fm":
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("F");
                break;
            case "Gm":
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("G");
                break;
            case "Am":
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("A");
                break;
            case "Bm":
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("B");
                break;

            // Sharp forms exist only for C, D, F, G and A; any other "#" string falls to default.
            case "C#":
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("C");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "D#":
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("D");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "F#":
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("F");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "G#":
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("G");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "A#":
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("A");
                imgHash.setVisibility(View.VISIBLE);
                break;

            case "C#m":
                txtMinor.setVisibility(View.VISIBLE);
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("C");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "D#m":
                txtMinor.setVisibility(View.VISIBLE);
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("D");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "F#m":
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("F");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "G#m":
                txtMinor.setVisibility(View.VISIBLE);
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("G");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "A#m":
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("A");
                imgHash.setVisibility(View.VISIBLE);
                break;

            case "Bb":
                imgBemol.setVisibility(View.VISIBLE);
                txtNote.setText("B");
                break;
            case "Bbm":
                imgBemol.setVisibility(View.VISIBLE);
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("B");
                break;

            // Unknown strings leave txtNote visible but empty.
            default:
                txtNote.setText("");
                break;
        }
    }


    /**
     * Inflates without attaching to parent, so the caller must add the returned view; the lookups
     * below fill the fields that every other method here uses.
     */
    public View getView(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_note_small, parent,false);

        txtNote = (TextView) view.findViewById(R.id.txtNote);
        imgHash = (ImageView) view.findViewById(R.id.imgHash);
        txtMinor = (TextView) view.findViewById(R.id.txtMinor);
        imgBemol = (ImageView) view.findViewById(R.id.imgBemol);
        imgBackNote = (ImageView) view.findViewById(R.id.imgBackNote);

        // The letter is hidden too, so only the background shows until setNote runs; imgBackNote
        // keeps the visibility the layout gives it.
        imgHash.setVisibility(View.INVISIBLE);
        imgBemol.setVisibility(View.INVISIBLE);
        txtMinor.setVisibility(View.INVISIBLE);
        txtNote.setVisibility(View.INVISIBLE);

        return view;
    }


}
