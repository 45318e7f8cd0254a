/*
 * Renders song rows, styling each by price and the player's coin balance. For each position it
 * reads the Song, zeroes its price if a bought item shares its title, shows a tilted price badge
 * only while the price stays above zero, and dims the card and text when the price exceeds the
 * coin total. The bought items and the coin total are read from the shared Util instance each time
 * a row is drawn.
 */
package com.velnofen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.R;
import com.velnofen.android.classes.ItemBought;
import com.velnofen.android.classes.Song;
import com.velnofen.android.classes.User;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import java.util.ArrayList;

public class SongsListAdapter extends ArrayAdapter<Song> {
    private Context context;
    private ArrayList<Song> objects;
    private User activeUser;

    public SongsListAdapter(Context context, int textViewResourceId,
                            ArrayList<Song> objects) {
        super(context, textViewResourceId, objects);
        this.activeUser = Storage.getInstance().getActiveUser(context);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.listview_item_song, parent, false);
        TextView txtGame = (TextView) view.findViewById(R.id.txtGame);
        TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);

        Song song = objects.get(position);
        TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);

        // Start Animation for Price
        Animation animation = new RotateAnimation(0.0f, 24.5f, 0.0f, 0.0f);
        // With zero duration and fillAfter, the rotation jumps straight to its end state, so the
        // price text is drawn tilted by 24.5 degrees about its top-left corner (pivot 0,0).
        animation.setDuration(0);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(true);
        txtPrice.setAnimation(animation);

        FrameLayout contentPrice = (FrameLayout) view.findViewById(R.id.contentPrice);
        // Hidden by default; only the positive-price check below makes the badge visible.
        contentPrice.setVisibility(View.INVISIBLE);
        // setPrice(0) is called on the Song object held in the adapter's list, so a match also
        // affects later renders of that row, and the check below then hides its badge.
        for (ItemBought item : Util.getInstance().listItemsBought) {
            if (item.getItem().equals(song.getTitle())) {
                song.setPrice(0);
            }
        }
        if (song.getPrice() > 0) {
            contentPrice.setVisibility(View.VISIBLE);
            txtPrice.setText(String.valueOf(song.getPrice()));
        }
        // End Animation for Price

        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBackSong);
        ImageView imgTag = (ImageView) view.findViewById(R.id.imgTag);

        // Example: price 50 with 30 coins gives the faded tag, card and text; a bought song, now
        // priced 0, gets the full-colour look whenever the coin total is zero or more.
        if (song.getPrice() > Util.getInstance().currentTotalCoins) {
            imgTag.setImageResource(R.mipmap.price_tag_faded);
            imgBack.setImageResource(R.mipmap.songs_card_off);
            txtGame.setTextColor(context.getResources().getColor(
                    R.color.colorWhiteOpacity));
            txtSubTitle.setTextColor(context.getResources().getColor(
                    R.color.colorWhiteOpacity));
        } else {
            imgTag.setImageResource(R.mipmap.price_tag);
            imgBack.setImageResource(R.mipmap.songs_card);
            txtGame.setTextColor(context.getResources().getColor(
                    R.color.colorWhite));
            txtSubTitle.setTextColor(context.getResources().getColor(
                    R.color.colorWhite));
        }

        txtGame.setText(song.getTitle());
        txtSubTitle.setText(song.getArtist());

        return view;
    }
}
