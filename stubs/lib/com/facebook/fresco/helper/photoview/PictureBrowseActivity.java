// Stand-in for fresco-helper (com.facebook.fresco.helper): only the members this app calls.
package com.facebook.fresco.helper.photoview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.photoview.entity.PhotoInfo;

import java.util.ArrayList;

/**
 * Full-screen picture browser: swipes through the intent's "photoData" (PhotoInfo list) from
 * "position", shows "n/total" at the bottom; a tap closes it.
 */
public class PictureBrowseActivity extends Activity {

    protected ArrayList<PhotoInfo> photoList;
    protected int currentPosition;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoList = getIntent().getParcelableArrayListExtra("photoData");
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        currentPosition = getIntent().getIntExtra("position", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page here is a plain SimpleDraweeView with no pinch zoom, unlike the
                // library's browser, whose pages are zoomable photo views.
                SimpleDraweeView photo = new SimpleDraweeView(PictureBrowseActivity.this);
                photo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                Phoenix.with(photo).load(photoList.get(position).originalUrl);
                photo.setOnClickListener(v -> finish());
                container.addView(photo, new ViewGroup.LayoutParams(-1, -1));
                return photo;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showIndicator();
            }
        });
        root.addView(viewPager, new FrameLayout.LayoutParams(-1, -1));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indicator, lp);
        viewPager.setCurrentItem(currentPosition, false);
        showIndicator();
        setContentView(root);
    }

    private void showIndicator() {
        indicator.setText(photoList.isEmpty() ? "" : (currentPosition + 1) + "/" + photoList.size());
    }
}
