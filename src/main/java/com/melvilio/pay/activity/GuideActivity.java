/*
 * Shows a four-page intro pager and moves to the login screen when the user taps the start button
 * on the last page or drags past the end of it. initViews runs after the views are bound. It
 * builds the page list that both the adapter and the start button index into, and it shares one
 * page-change listener between the pager and the indicator. enterLogin starts login, stores a
 * preference flag keyed by version, and finishes. The launched field keeps the scroll path from
 * starting login twice.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.melvilio.pay.R;
import com.melvilio.util.AppUtil;
import com.melvilio.util.PrefsUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    @ViewById(R.id.indicator)
    CirclePageIndicator indicator;

    /**
     * Holds the inflated pages. The adapter returns these same View objects as page keys, which is
     * why isViewFromObject compares by identity.
     */
    List<View> screenViews;
    boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews() {
        screenViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        screenViews.add(inflater.inflate(R.layout.view_guide_screen1, null));
        screenViews.add(inflater.inflate(R.layout.view_guide_screen2, null));
        screenViews.add(inflater.inflate(R.layout.view_guide_screen3, null));
        screenViews.add(inflater.inflate(R.layout.view_guide_screen4, null));
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return screenViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(screenViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the cached view and returns it as the key. destroyItem removes that same
                // instance, so each page is inflated only once and then reused.
                container.addView(screenViews.get(position));
                return screenViews.get(position);
            }
        });


        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            private boolean dragging;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires when the pager rests exactly on the last page (index 3 of 4) with zero
                // offset while a drag is still in progress, that is, when the user pushes beyond
                // the end. launched stops repeat calls as more scroll events arrive.
                if (position == screenViews.size() - 1 && positionOffset == 0 & positionOffsetPixels == 0 && dragging && !launched) {
                    enterLogin();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // True only during an active drag, so settling onto the last page after a fling
                // does not by itself open login.
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        };
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // CirclePageIndicator.setViewPager makes the indicator the pager's listener. The shared
        // listener is therefore registered on the indicator as well, which forwards page events to
        // it.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(onPageChangeListener);

        // Index 3 assumes the fourth guide layout contains btn_start. If the page order or count
        // changes, this index must change with it.
        ImageButton startButton = (ImageButton) screenViews.get(3).findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterLogin();
            }
        });
    }

    private void enterLogin() {
        startActivity(new Intent(application, LoginActivity_.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        launched = true;
        // The key is "isRun" plus the version name, so each app version stores its own flag.
        PrefsUtil.putBoolean(application, "isRun" + AppUtil.getVersionName(application), true);
        finish();
    }
}
