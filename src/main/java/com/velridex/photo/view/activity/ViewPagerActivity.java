/*
 * Full-screen image viewer that takes a comma-joined list of image names, a start index and a base
 * URL from its launching intent. It shows one zoomable PhotoView per name in a ViewPager and keeps
 * a "current/total" label in step with the page. PhotoViewPlugin starts it with these extras.
 */
package com.velridex.photo.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.velridex.eyuanding.R;

public class ViewPagerActivity extends Activity {

    /**
     * KEY_IMAGE_PATHS holds names joined by commas, so a name that itself contains a comma becomes
     * two pages.
     */
    public static final String KEY_IMAGE_PATHS = "imagePaths";
    public static final String KEY_INDEX = "index";
    public static final String KEY_IMAGE_URL = "url";

    private TextView mPageNo;
    private ViewPager mPager;
    private String imagePaths;
    private String url;
    private String[] imgUrls;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        Intent intent = getIntent();

        imagePaths = intent.getStringExtra(KEY_IMAGE_PATHS);
        index = intent.getIntExtra(KEY_INDEX, 0);
        url = intent.getStringExtra(KEY_IMAGE_URL);

        // An empty string splits into one empty name, so the pager still shows a single page
        // loading the bare base URL.
        imgUrls = imagePaths.split(",");

        mPager = findViewById(R.id.pager);
        mPageNo = findViewById(R.id.pageNo);
        float density = getResources().getDisplayMetrics().density;
        // Sets a 15 dp gap between pages, converted to pixels; at density 3.0 that is 45 px.
        mPager.setPageMargin((int) (15 * density));


        // The label is 1-based: index 0 of 5 images reads "1/5".
        mPageNo.setText((index + 1) + "/" + imgUrls.length);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the leftmost visible page, so the label can show the
                // previous page until the swipe settles.
                mPageNo.setText((position + 1) + "/" + imgUrls.length);
            }

            @Override
            public void onPageSelected(int position) {
                mPageNo.setText((position+1) + "/" + imgUrls.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrls.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                PhotoView imageView = new PhotoView(ViewPagerActivity.this);
                imageView.enable();
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Plain concatenation with no separator added: base "/img/" and name "a.jpg" load
                // "/img/a.jpg".
                Glide.with(ViewPagerActivity.this).load(url + imgUrls[position]).crossFade().into(imageView);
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
        });
        // Runs after setAdapter so the pager has pages to move to; ViewPager clamps an index past
        // the last image.
        mPager.setCurrentItem(index);
    }

}
