/*
 * Shows a list of image files full screen, one per swipeable page, each zoomable, with an
 * indicator built from the one-based page and the page count. The paths and the start page come in
 * the launching intent, and a saved page replaces the start page after recreation. Tapping a photo
 * closes the screen.
 */
package com.evvirio.gd145.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {

    /**
     * Bundle key for the page on show, written in onSaveInstanceState and read back in onCreate so
     * recreation reopens the same page.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);

        TachApplication.getInstance().addActivity(this);

        // The intent's index is the default; a saved position, when present, wins.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION, pagerPosition);
        }
        // May be null, in which case the adapter reports zero pages.
        ArrayList<String> fileList = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

        mPager = (HackyViewPager) findViewById(R.id.hacky_view_pager);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(fileList,screenWidth, screenHeight);
        mPager.setAdapter(mAdapter);

        indicator = (TextView) findViewById(R.id.indicator);

        // The indicator starts at page 1. For a nonzero start page, the setCurrentItem call below
        // fires onPageSelected, which corrects it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based but the shown number is one-based: page 2 of 5 gives the
                // arguments 3 and 5.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });

        // Set after the listener is attached, so the indicator follows this jump.
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> fileList;
        /**
         * Refers to the attacher of the most recently created page.
         */
        private PhotoViewAttacher mAttacher;
        private int width;
        private int height;

		public ImagePagerAdapter(ArrayList<String> fileList,int width,int height) {
			this.fileList = fileList;
			this.width=width;
			this.height=height;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			// Inflated without a parent, then attached to the pager below and returned as the
			// page's key object.
			View imageLayout = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_pager_item, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.title_img);
			// The attacher gives the image zoom and pan. A tap on the photo finishes the activity.
			// Each page keeps its own attacher for its image's load to update.
			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			mAttacher = attacher;
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float v1) {
					finish();
				}
			});

			// Loads the file with no disk cache, scaled to fit inside the view. When the image
			// arrives, update lets the attacher recompute its zoom for the new drawable.
			Glide.with(ImagePagerActivity.this).load(Uri.fromFile(new File(fileList.get(position)))).diskCacheStrategy(DiskCacheStrategy.NONE)
					.fitCenter() .into(new GlideDrawableImageViewTarget(imageView){
				@Override
				public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
					super.onResourceReady(drawable, anim);
					attacher.update();
				}
			});

			view.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's key is its view, so removing the view drops the page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches a view to its page by identity, since instantiateItem returns the view
			// itself.
			return view == object;
		}
	}
}
