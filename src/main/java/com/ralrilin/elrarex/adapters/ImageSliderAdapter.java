/*
 * Supplies a ViewPager with a fixed sequence of six provisioning images, one page per drawable in
 * array order. Each page is inflated from the slider layout, given its image and added to the
 * container. The inflated view itself is returned as the page key, which is why isViewFromObject
 * compares by equality and destroyItem removes that object as a view.
 */
package com.ralrilin.elrarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import io.selvarex.elrarex.R;

public class ImageSliderAdapter extends PagerAdapter {

    private static final Integer[] sliderImages = {
        R.drawable.provision_configure,
        R.drawable.provision_google_services_dark,
        R.drawable.provision_customize_dark,
        R.drawable.provision_settings_dark,
        R.drawable.provision_app_install_dark,
        R.drawable.provision_app_done
    };

    private LayoutInflater inflater;

    public ImageSliderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return sliderImages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = inflater.inflate(R.layout.image_slider, container, false);
        ImageView imageView = rootView.findViewById(R.id.sliderImage);
        // The position indexes the array directly; the pager asks only for positions below
        // getCount.
        imageView.setImageResource(sliderImages[position]);
        container.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
