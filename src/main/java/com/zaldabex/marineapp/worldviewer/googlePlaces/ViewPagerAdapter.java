/*
 * Pages through a list of image URLs, building one ImageView per page and loading it with Picasso,
 * scaled to fit and center-cropped. A bundled drawable replaces the image when loading fails. The
 * ImageView itself is the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes the key as a view.
 */
package com.zaldabex.marineapp.worldviewer.googlePlaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.markerlib.MarkerActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageUrls;

    public ViewPagerAdapter(MarkerActivity context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(context);
        String imageUrl =imageUrls.get(position);
        // Loading is asynchronous: the view is added and returned at once, and the callback sets
        // the fallback image only on error.
        Picasso.with(context).load(imageUrl).fit().centerCrop().into(imageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                imageView.setImageResource(R.drawable.zaldabex_logo_1);
            }
        });
        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
