/*
 * Holds per-device placement settings (a scale plus relative x and y) for one image and builds an
 * ImageView sized and placed from the entry matching the current device. setValues appends
 * entries, and findValue picks the first whose device equals Util's current device. getImageView
 * stores that match in screenValue, then a one-shot pre-draw listener reads it to scale and move
 * the image. With no match, a blank ImageView comes back and no listener is added.
 */
package com.velnofen.android.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnofen.android.util.Util;

import java.util.ArrayList;

public class ElementScreen {
    /**
     * Kept in insertion order; several entries for one device may be added, but only the first is
     * ever found.
     */
    private ArrayList<ElementScreenValues> values = new ArrayList<>();
    /**
     * Read inside the pre-draw listener, so another getImageView call on this instance before that
     * listener runs changes the values it uses.
     */
    public ElementScreenValues screenValue;
    private String image;
    /**
     * Held in a field so the anonymous listener can hand itself to removeOnPreDrawListener.
     */
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener;

    public ElementScreen() {
    }

    public ElementScreen(String image) {
        this.image = image;
    }

    public void setValues(Float scale, Float x, Float y, Util.Devices device) {

        ElementScreenValues value = new ElementScreenValues();
        value.setScale(scale);
        value.setX(x);
        value.setY(y);
        value.setDevice(device);

        values.add(value);
    }

    /**
     * Linear scan; returns null when the list is empty or no entry matches.
     */
    public ElementScreenValues findValue() {
        for (ElementScreenValues value : values) {
            if (value.getDevice().equals(Util.getInstance().getDevice())) {
                return value;
            }
        }

        return null;
    }

    public ImageView getImageView(Context context) {
        screenValue = findValue();

        if (screenValue == null) {
            return new ImageView(context);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(Util.getImageId(context, image));
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed before scaling so it runs once; otherwise each later pre-draw would
                    // scale the already scaled bitmap again.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);

                    // Expects the image resource to load as a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                    // Example: measured 200 by 100 with scale 0.5 gives 100 by 50.
                    int width = (int) (imageView.getMeasuredWidth() * screenValue.getScale());
                    int height = (int) (imageView.getMeasuredHeight() * screenValue.getScale());

                    Bitmap scaleBmp = Bitmap.createScaledBitmap(bitmap, width, height, true);


                    imageView.setImageBitmap(scaleBmp);

                    // x and y are fractions of the free space: SCREEN_WIDTH 1080, width 100 and x
                    // 0.5 give 980 * 0.5 = 490, centred; 0 is the left edge, 1 flush right.
                    float x = (Util.SCREEN_WIDTH - width) * screenValue.getX();
                    float y = (Util.SCREEN_HEIGHT - height) * screenValue.getY();
                    // A zero-duration animation moves the view at once.
                    imageView.animate().x(x).y(y).setDuration(0).start();

                    return true;
                }
            });

            return imageView;
        }
    }
}
