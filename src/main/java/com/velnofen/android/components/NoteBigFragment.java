/*
 * Shows one note name in large form: a letter coloured by pitch, plus an optional sharp image,
 * flat image and minor mark. onCreateView inflates the layout, caches its four child views in
 * fields and hides them all. setNote first hides every mark, then shows only the marks its note
 * string names. Because setNote works on those cached fields, it can run only after the fragment's
 * view has been created.
 */
package com.velnofen.android.components;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnofen.android.R;

public class NoteBigFragment extends Fragment {


    /**
     * Child views cached from the inflated layout; they belong to the current view and are
     * replaced whenever onCreateView runs again.
     */
    ImageView imgHash;
    TextView txtMinor;
    ImageView imgBemol;
    TextView txtNote;

    /**
     * Takes a note spelled as a letter, then an optional "#" or "b", then an optional "m", for
     * example "F#m". Each letter keeps one text colour across its plain, minor, sharp and flat
     * forms, and the minor mark takes that same colour. Only the listed cases are recognised, so
     * strings such as "E#" or "Db" fall to the default branch. A null note throws
     * NullPointerException from the string switch.
     */
    public void setNote(String note) {

        // Resetting every mark first keeps a mark from the previous note from lingering, so each
        // case only has to turn on what it needs.
        imgHash.setVisibility(View.INVISIBLE);
        imgBemol.setVisibility(View.INVISIBLE);
        txtMinor.setVisibility(View.INVISIBLE);
        txtNote.setVisibility(View.VISIBLE);

        // Trace for "C#m": txtNote gets "C" and the C colour, txtMinor shows in that colour, and
        // imgHash shows the sharp image, while imgBemol stays hidden from the reset above.
        switch (note){
            case "C":
                txtNote.setText("C");
                txtNote.setTextColor(Color.parseColor("#80cfd3"));
                break;
            case "D":
                txtNote.setTextColor(Color.parseColor("#e11d32"));
                txtNote.setText("D");
                break;
            case "E":
                txtNote.setTextColor(Color.parseColor("#f3bb18"));
                txtNote.setText("E");
                break;
            case"F":
                txtNote.setTextColor(Color.parseColor("#4878bc"));
                txtNote.setText("F");
                break;
            case "G":
                txtNote.setTextColor(Color.parseColor("#826baf"));
                txtNote.setText("G");
                break;
            case "A":
                txtNote.setTextColor(Color.parseColor("#48b853"));
                txtNote.setText("A");
                break;
            case "B":
                txtNote.setTextColor(Color.parseColor("#f57b22"));
                txtNote.setText("B");
                break;

            // Minor forms reuse the plain letter and colour and add the minor mark, tinted to
            // match.
            case "Cm":
                txtNote.setTextColor(Color.parseColor("#80cfd3"));
                txtMinor.setTextColor(Color.parseColor("#80cfd3"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("C");
                break;
            case "Dm":
                txtNote.setTextColor(Color.parseColor("#e11d32"));
                txtMinor.setTextColor(Color.parseColor("#e11d32"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("D");
                break;
            case "Em":
                txtNote.setTextColor(Color.parseColor("#f3bb18"));
                txtMinor.setTextColor(Color.parseColor("#f3bb18"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("E");
                break;
            case"Fm":
                txtNote.setTextColor(Color.parseColor("#4878bc"));
                txtMinor.setTextColor(Color.parseColor("#4878bc"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("F");
                break;
            case "Gm":
                txtNote.setTextColor(Color.parseColor("#826baf"));
                txtMinor.setTextColor(Color.parseColor("#826baf"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("G");
                break;
            case "Am":
                txtNote.setTextColor(Color.parseColor("#48b853"));
                txtMinor.setTextColor(Color.parseColor("#48b853"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("A");
                break;
            case "Bm":
                txtNote.setTextColor(Color.parseColor("#f57b22"));
                txtMinor.setTextColor(Color.parseColor("#f57b22"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("B");
                break;

            // Sharps exist only for C, D, F, G and A; the sharp image is set on each call before
            // the view is made visible.
            case "C#":
                txtNote.setTextColor(Color.parseColor("#80cfd3"));
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("C");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "D#":
                txtNote.setTextColor(Color.parseColor("#e11d32"));
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("D");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "F#":
                txtNote.setTextColor(Color.parseColor("#4878bc"));
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("F");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "G#":
                txtNote.setTextColor(Color.parseColor("#826baf"));
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("G");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "A#":
                txtNote.setTextColor(Color.parseColor("#48b853"));
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("A");
                imgHash.setVisibility(View.VISIBLE);
                break;

            case "C#m":
                txtNote.setTextColor(Color.parseColor("#80cfd3"));
                txtMinor.setTextColor(Color.parseColor("#80cfd3"));
                txtMinor.setVisibility(View.VISIBLE);
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("C");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "D#m":
                txtNote.setTextColor(Color.parseColor("#e11d32"));
                txtMinor.setTextColor(Color.parseColor("#e11d32"));
                txtMinor.setVisibility(View.VISIBLE);
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("D");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "F#m":
                txtNote.setTextColor(Color.parseColor("#4878bc"));
                txtMinor.setTextColor(Color.parseColor("#4878bc"));
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("F");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "G#m":
                txtNote.setTextColor(Color.parseColor("#826baf"));
                txtMinor.setTextColor(Color.parseColor("#826baf"));
                txtMinor.setVisibility(View.VISIBLE);
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtNote.setText("G");
                imgHash.setVisibility(View.VISIBLE);
                break;
            case "A#m":
                txtNote.setTextColor(Color.parseColor("#48b853"));
                txtMinor.setTextColor(Color.parseColor("#48b853"));
                imgHash.setImageResource(R.mipmap.sharpwhite);
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("A");
                imgHash.setVisibility(View.VISIBLE);
                break;

            // B is the only letter with a flat form; the code sets no image on imgBemol, and
            // making it visible marks the flat.
            case "Bb":
                imgBemol.setVisibility(View.VISIBLE);
                txtNote.setTextColor(Color.parseColor("#f57b22"));
                txtNote.setText("B");
                break;
            case "Bbm":
                imgBemol.setVisibility(View.VISIBLE);
                txtNote.setTextColor(Color.parseColor("#f57b22"));
                txtMinor.setTextColor(Color.parseColor("#f57b22"));
                txtMinor.setVisibility(View.VISIBLE);
                txtNote.setText("B");
                break;

            // Unknown notes blank the text but leave txtNote visible with its last text colour, so
            // the note area shows empty.
            default:
                txtNote.setText("");
                break;
        }
    }


    /**
     * Only defers to Fragment's own onCreate; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflated with attachToRoot false because the fragment framework adds the returned view to
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_big, container, false);

        // These lookups fill the fields setNote relies on; before this runs they are null, and
        // setNote would throw NullPointerException.
        txtNote = (TextView) view.findViewById(R.id.txtNote);
        imgHash = (ImageView) view.findViewById(R.id.imgHash);
        txtMinor = (TextView) view.findViewById(R.id.txtMinor);
        imgBemol = (ImageView) view.findViewById(R.id.imgBemol);

        // Everything starts hidden, the letter included, so nothing shows until the first setNote
        // call makes txtNote visible.
        imgHash.setVisibility(View.INVISIBLE);
        imgBemol.setVisibility(View.INVISIBLE);
        txtMinor.setVisibility(View.INVISIBLE);
        txtNote.setVisibility(View.INVISIBLE);

        return view;
    }


}
