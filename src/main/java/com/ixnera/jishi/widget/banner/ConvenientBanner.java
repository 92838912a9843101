/*
 * Shows items as ViewPager pages with a row of indicator dots, building each page view through a
 * holder from the supplied creator. With more than one item, the adapter reports LOOP times as
 * many pages and setPages starts in the middle. Taking the position modulo the item count maps any
 * pager position back to its item for binding, clicks and dots. Auto turning is a self-reposting
 * Runnable that advances one page per tick and pauses while a finger is down. setPageIndicator
 * builds one dot per current item, so setPages rebuilds the dots when ids were given earlier.
 */
package com.ixnera.jishi.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环翻页的广告条：ViewPager + 底部圆点指示器
 */
public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    /** 数据多于一条时，页数放大LOOP倍，从中间开始，实现左右无限循环 */
    private static final int LOOP = 1000;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private List<T> data = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    /** [0] 未选中，[1] 选中 */
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    private long turningTime;
    private boolean turning;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once turning is off or there is at most one item, after which
            // only startTurning posts it again.
            if (turning && data.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(pointLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page selection, including auto turns, refreshes the dots.
                updatePoints();
            }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        this.data = data;
        viewPager.setAdapter(new BannerAdapter());
        // Starting at size * LOOP / 2, a multiple of size, puts item 0 first with about 1500 pages
        // of room either way. E.g. 3 items start at 1500 of 3000.
        viewPager.setCurrentItem(data.size() > 1 ? data.size() * LOOP / 2 : 0, false);
        // Dots depend on the item count, so indicators set before this call are rebuilt for the
        // new data.
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * @param ids [0] 未选中的圆点，[1] 选中的圆点
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        pointLayout.removeAllViews();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        // One dot per item, with images assigned in updatePoints. Empty data leaves no dots.
        for (int i = 0; i < data.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(padding, 0, padding, 0);
            pointLayout.addView(point);
        }
        updatePoints();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) pointLayout.getLayoutParams();
        // Passing 0 removes a rule, so exactly one horizontal rule stays set, while
        // ALIGN_PARENT_BOTTOM from the constructor remains.
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        pointLayout.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        pointLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner<T> setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 每隔turningTime毫秒翻到下一页
     */
    public ConvenientBanner<T> startTurning(long turningTime) {
        // Clears any pending tick first, so repeated calls cannot leave two tasks posted.
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时暂停翻页，松开后重新计时
        if (turning) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A held finger cancels the pending tick. Lifting it restarts a full turningTime
                // delay rather than resuming the old one.
                removeCallbacks(turnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(turnTask);
                postDelayed(turnTask, turningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updatePoints() {
        if (indicatorIds == null || data.isEmpty()) {
            return;
        }
        // Maps the looped position back to an item: page 1501 with 3 items lights dot 1.
        int current = viewPager.getCurrentItem() % data.size();
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            ((ImageView) pointLayout.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With one item or none there is no looping, so a single page cannot be swiped into
            // copies.
            return data.size() > 1 ? data.size() * LOOP : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned from instantiateItem.
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // Real index: position 1502 with 3 items is item 2. With empty data getCount is 0, so
            // ViewPager asks for no pages.
            final int realPosition = position % data.size();
            // Each instantiated page gets a new holder and view, and nothing is reused after
            // destroyItem.
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, data.get(realPosition));
            // The listener is read at click time, so setOnItemClickListener still works after
            // pages exist. It receives the real index.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
