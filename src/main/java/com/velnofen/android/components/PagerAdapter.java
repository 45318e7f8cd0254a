/*
 * Backs a ViewPager with a list of ready-built views whose list order is the page order;
 * instantiateItem adds the stored view to the container and uses the view itself as the page key.
 */
package com.velnofen.android.components;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private ArrayList<View> views = new ArrayList<View>();

    /**
     * Returning POSITION_NONE for a view no longer in the list tells the pager to drop that page.
     */
    @Override
    public int getItemPosition(Object object)
    {
        int index = views.indexOf(object);
        if (index == -1){
            return POSITION_NONE;

        } else {
            return index;

        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    public int addView (View v)
    {
        return addView(v, views.size());
    }

    public int addView (View v, int position)
    {
        views.add(position, v);
        return position;
    }

    public int removeView(ViewPager pager, View v)
    {
        return removeView(pager, views.indexOf(v));
    }

    /**
     * Detaching and reattaching the adapter makes the pager rebuild every page from the shortened
     * list. An out-of-range position throws IndexOutOfBoundsException, including -1 when
     * removeView by view cannot find the view.
     */
    public int removeView(ViewPager pager, int position)
    {
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);

        return position;
    }

    public View getView(int position)
    {
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
