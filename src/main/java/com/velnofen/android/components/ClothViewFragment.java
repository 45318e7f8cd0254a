/*
 * Builds a shop tile for one purchasable clothing item, showing its image, its price tag, and a
 * full or faded look depending on the coins available. Callers set the item, total coins, listener
 * and context before getView, which reads them. A click passes the view's integer tag to the
 * listener, so the caller must tag the returned view.
 */
package com.velnofen.android.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.R;
import com.velnofen.android.classes.ItemBought;
import com.velnofen.android.classes.Purchasable;
import com.velnofen.android.listeners.ListenerClothingSelected;
import com.velnofen.android.util.Util;

public class ClothViewFragment {

    private Context context;
    private ListenerClothingSelected listener;
    private Purchasable item;
    private int totalCoins;

    public void setListener(ListenerClothingSelected listener)
    {
        this.listener = listener;
    }


    public Purchasable getItem() {
        return item;
    }

    public void setItem(Purchasable item) {
        this.item = item;
    }

    public void setContext(Context context) { this.context =context;  }

    public void setTotalCoins(int totalCoins) {
        this.totalCoins = totalCoins;
    }

    public View getView(Context context, ViewGroup container) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.fragment_cloth, container, false);

        ImageView imgCloth = view.findViewById(R.id.img);
        // The cloth image name selects the drawable here and is also matched against bought items
        // below.
        imgCloth.setImageResource(Util.getImageId(context,item.getCloth().getImg()));

        /* Hiding the saving character irregular content */

        view.findViewById(R.id.contentSaving).setVisibility(View.INVISIBLE);

        /* adding price */

        ImageView imgBack = view.findViewById(R.id.imgBack);
        ImageView imgTag = view.findViewById(R.id.imgTag);
        TextView txtPrice = view.findViewById(R.id.txtPrice);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is cast to int, so a missing or non-Integer tag fails at click time; the
                // listener must also be set by then.
                listener.clothingSelected((int)v.getTag());
            }
        });

        /* Checking if the item was bought  */

        for(ItemBought itemBought: Util.getInstance().listItemsBought) {
            // A match sets the price on the shared Purchasable to 0, so the tile shows as owned,
            // and any other holder of the same object sees that price too.
            if (itemBought.getItem().equals(item.getCloth().getImg())) {
                item.setPrice(0);
            }
        }

        if(item.getPrice()>0) {

            txtPrice.setText(String.valueOf(item.getPrice()));

            // Tilts the price 24.5 degrees around the label's top-left corner with zero duration;
            // fill-after keeps the tilt.
            Animation animation = new RotateAnimation(0.0f, 24.5f, 0f, 0f);
            animation.setDuration(0);               // duration in ms
            animation.setRepeatCount(0);                // -1 = infinite repeated
            animation.setRepeatMode(Animation.REVERSE); // reverses each repeat
            animation.setFillAfter(true);               // keep rotation after animation

            txtPrice.setAnimation(animation);



            // Only strictly more coins than the price gives the full art; with a price of 50,
            // exactly 50 coins still shows the faded look.
            if (totalCoins > item.getPrice()) {
                imgBack.setImageResource(R.mipmap.btn_clothes);
                imgTag.setImageResource(R.mipmap.price_tag);

            } else {
                imgBack.setImageResource(R.mipmap.btn_clothes_faded);
                imgTag.setImageResource(R.mipmap.price_tag_faded);
            }
        }else
        {
            // Owned or free items keep the full background and hide the tag and the price.
            imgBack.setImageResource(R.mipmap.btn_clothes);
            imgTag.setVisibility(View.INVISIBLE);
            txtPrice.setVisibility(View.INVISIBLE);

        }

        return view;
    }



}
