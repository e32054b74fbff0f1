/*
 * Serves the given image views as pager pages. instantiateItem attaches the view at that position
 * and returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem detaches it again.
 */
package com.dormevan.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page a picture: the pages are the image views handed in. The context is not needed.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private ArrayList<ImageView> images;
    public CustomPagerAdapter(ArrayList<ImageView> images, Context context) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object comes back every time its page is created, so it must be detached
        // before it is added again, or addView fails.
        ImageView image = images.get(position);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
