/*
 * Builds a purchase confirmation popup from public fields that must be set before getView, which
 * reads them once while inflating. The popup shows either a song layout with a title and subtitle
 * or an item layout with a single image, and in both cases the price.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.R;

public class PopupConfirmBuy {


    public int price;
    public String title;
    public String subtitle;

    public View.OnClickListener listenerConfirm;
    public View.OnClickListener listenerClose;

    /**
     * Chooses the layout mode: only the song popup icon selects song mode, and any other value,
     * including the default 0, is shown as the item image.
     */
    public int resourceImage = 0;


    public View getView(Context context, ViewGroup root) {



        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_confirm_buy, root, false);

        // A null listener leaves that button with no click listener set here.
        if (listenerClose != null)
            v.findViewById(R.id.btnClose).setOnClickListener(listenerClose);

        if (listenerConfirm != null)
            v.findViewById(R.id.btnConfirm).setOnClickListener(listenerConfirm);


        TextView txtGame = (TextView)v.findViewById(R.id.txtGame);
        TextView txtSubtitle = (TextView)v.findViewById(R.id.txtSubtitle);


        ImageView imgCloth = (ImageView)v.findViewById(R.id.imgCloth);
        ImageView imgSong = (ImageView)v.findViewById(R.id.imgSong);

       if (resourceImage == R.mipmap.popup_icon_song){
           imgCloth.setVisibility(View.INVISIBLE);
           txtGame.setText(title);
           txtSubtitle.setText(subtitle);
           imgSong.setVisibility(View.VISIBLE);
           txtGame.setVisibility(View.VISIBLE);
           txtSubtitle.setVisibility(View.VISIBLE);
        }else{
           imgCloth.setVisibility(View.VISIBLE);
           imgSong.setVisibility(View.INVISIBLE);
           txtGame.setVisibility(View.INVISIBLE);
           txtSubtitle.setVisibility(View.INVISIBLE);

           imgCloth.setImageResource(resourceImage);
       }

        // The price is shown as its decimal digits, so 150 becomes "150", with no currency sign or
        // other formatting.
        TextView txtPrice = ((TextView)v.findViewById(R.id.txtPrice));
         txtPrice.setText(String.valueOf(price));

        return v;
    }

}
