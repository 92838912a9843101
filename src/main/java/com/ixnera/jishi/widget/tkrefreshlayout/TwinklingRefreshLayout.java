/*
 * Wraps one scrolling child in a pull-to-refresh and load-more container. The two touch methods
 * ask checkDrag whether a vertical gesture belongs to the layout. Once it does, moveTo shifts the
 * child, the header frame and the footer frame together and records the shared offset. On release,
 * or when startRefresh, finishRefreshing, startLoadmore or finishLoadmore run, animateTo eases
 * that offset to the header height, minus the footer height, or zero with one ValueAnimator. A
 * scroll listener also starts load-more when the child reaches its bottom. The refreshing and
 * loadingMore flags stop new drags, and load-more is refused while refreshing.
 */
package com.ixnera.jishi.widget.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.ixnera.jishi.widget.tkrefreshlayout.utils.DensityUtil;

/**
 * 下拉刷新、上拉加载更多。包裹布局里唯一的子View(RecyclerView、ScrollView、NestedScrollView等)，
 * 子View滚到顶部后继续下拉出现头部，超过headHeight松手刷新；滚到底部或在底部继续上拉时加载更多。
 */
public class TwinklingRefreshLayout extends FrameLayout {
    /**
     * Finger travel is halved: a 100 px drag moves the content 50 px, and checkDrag divides by the
     * same rate to turn an offset back into finger distance.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Pixel sizes set in the constructor: headHeight (80 dp) is both the release threshold and the
     * resting refresh height; maxHeadHeight (160 dp) caps the pull and sizes the header frame;
     * bottomHeight (50 dp) is the footer. touchSlop is the platform's minimum movement before a
     * drag counts.
     */
    private int headHeight, maxHeadHeight, bottomHeight, touchSlop;
    /**
     * headLayout rests just above the top edge and bottomLayout, holding a spinner, just below the
     * bottom edge; moveTo slides both with the offset.
     */
    private FrameLayout headLayout, bottomLayout;
    private IHeaderView headerView;
    /**
     * Content view found in onFinishInflate; while it is null no drag starts and moveTo moves only
     * the two frames.
     */
    private View childView;
    private RefreshListenerAdapter listener;
    /**
     * refreshing and loadingMore stay true from the start call to the matching finish call; the
     * finish methods return early when their flag is already clear.
     */
    private boolean enableLoadmore = true, refreshing, loadingMore;
    /** 1 下拉中，-1 上拉中，0 没有拖动 */
    private int dragState;
    /**
     * downY is where the gesture began; startY is chosen in checkDrag so that (y - startY) *
     * DRAG_RATE equals the current offset at the moment a drag begins.
     */
    private float downY, startY;
    /** 大于0时露出头部，小于0时露出底部 */
    private float offset;
    /**
     * Only one offset animation runs at a time; each animateTo and each new drag cancels the
     * previous one first.
     */
    private ValueAnimator animator;

    /**
     * Fires for scrolls anywhere in the window's view tree, so it rechecks the child each time.
     * Requiring canScrollVertically(-1) excludes a short list that sits at both ends at once.
     * Repeats while already loading are dropped by startLoadmore's guards.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // 子View滚到了底部(且确实滚动过)，自动加载更多
            if (dragState == 0 && childView != null && childView.canScrollVertically(-1)
                    && !childView.canScrollVertically(1)) {
                startLoadmore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two frames are added here, before any XML children are inflated, so onFinishInflate
        // has to skip them when it looks for the content view.
        headHeight = DensityUtil.dp2px(context, 80);
        maxHeadHeight = DensityUtil.dp2px(context, 160);
        bottomHeight = DensityUtil.dp2px(context, 50);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headLayout = new FrameLayout(context);
        // The frame is maxHeadHeight tall, but the header view inside it is only headHeight tall
        // and pinned to its bottom. The first 80 dp of pull reveal the header, and further pull
        // shows empty frame above it.
        addView(headLayout, new LayoutParams(LayoutParams.MATCH_PARENT, maxHeadHeight, Gravity.TOP));
        bottomLayout = new FrameLayout(context);
        int size = DensityUtil.dp2px(context, 28);
        bottomLayout.addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
        addView(bottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
        setHeaderView(new SinaRefreshView(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several other children exist, the last one becomes the content view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headLayout && child != bottomLayout) {
                childView = child;
            }
        }
        // Puts the header at -maxHeadHeight, the footer at +bottomHeight and the content at zero,
        // which hides both frames.
        moveTo(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed and the animation stopped so neither keeps moving views after
        // detach.
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Replaces the view inside headLayout and resizes it to headHeight at the frame's bottom; the
     * pull state is left as it is.
     */
    public void setHeaderView(IHeaderView headerView) {
        this.headerView = headerView;
        headLayout.removeAllViews();
        headLayout.addView(headerView.getView(),
                new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /**
     * 展开头部并回调onRefresh
     */
    public void startRefresh() {
        // A repeat call while refreshing is ignored; a call while loading more is not refused
        // here.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Works from any current offset, so a call from code with nothing dragged still opens the
        // header.
        animateTo(headHeight, null);
        headerView.startAnim(maxHeadHeight, headHeight);
        // 和原库一样在头部展开后再回调，调用方可以先调用 startRefresh() 再准备数据
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        // Cleared before the header's finish callback, so a startRefresh during the collapse is
        // accepted again.
        refreshing = false;
        headerView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        // If a new refresh began during the collapse, the header keeps its
                        // refreshing look instead of being reset.
                        if (!refreshing) {
                            headerView.reset();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reached from a released pull-up or from the scroll listener. Unlike startRefresh, it calls
     * the listener synchronously.
     */
    private void startLoadmore() {
        if (!enableLoadmore || refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        animateTo(-bottomHeight, null);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishLoadmore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        animateTo(0, null);
    }

    /**
     * Records the down position of each gesture and takes the event stream over once checkDrag
     * reports a drag; later events then go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev.getY());
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子View不处理触摸(例如空列表)时由这里接手
                downY = ev.getY();
                dragState = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // When the layout got the DOWN itself, no intercept ran, so the direction is
                // decided here on each move until it passes touchSlop.
                if (dragState == 0 && !checkDrag(ev.getY())) {
                    return true;
                }
                // Example: with startY at 300 and the finger at 500, dy is (500 - 300) * 0.5 = 100
                // px of offset.
                float dy = (ev.getY() - startY) * DRAG_RATE;
                if (dragState > 0) {
                    // The pull-down is clamped to [0, maxHeadHeight]. The fraction passes 1 at
                    // headHeight: at density 1, 120 px against 80 px gives 1.5.
                    moveTo(Math.max(0, Math.min(dy, maxHeadHeight)));
                    headerView.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                } else {
                    // The pull-up is clamped to [-2 * bottomHeight, 0], so the content can move at
                    // most twice the footer height.
                    moveTo(Math.min(0, Math.max(dy, -bottomHeight * 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull-down past headHeight refreshes, and a pull-up past bottomHeight loads
                // more; any shorter drag springs back. A tap, with dragState 0, leaves the offset
                // alone, so an open header or footer stays put.
                if (dragState > 0 && offset >= headHeight) {
                    startRefresh();
                } else if (dragState < 0 && -offset >= bottomHeight) {
                    startLoadmore();
                } else if (dragState != 0) {
                    animateTo(0, null);
                }
                dragState = 0;
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is
                // active.
                return dragState != 0;
        }
    }

    /**
     * 移动超过touchSlop且子View在该方向已滚到头时开始拖动
     */
    private boolean checkDrag(float y) {
        if (dragState != 0) {
            return true;
        }
        if (refreshing || loadingMore || childView == null) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && !childView.canScrollVertically(-1)) {
            dragState = 1;
        } else if (dy < -touchSlop && enableLoadmore && !childView.canScrollVertically(1)) {
            dragState = -1;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        // 从当前位置继续拖动，不跳动
        startY = y - offset / DRAG_RATE;
        return true;
    }

    /**
     * Starts from the current offset, so it can take over mid-drag or mid-animation; each run
     * lasts 250 ms.
     */
    private void animateTo(float to, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
                // While not refreshing and the header shows, the header gets release updates.
                // During a collapse this lets it switch back to its pull text once the fraction
                // drops below 1.
                if (!refreshing && offset > 0) {
                    headerView.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
                }
            }
        });
        // onAnimationEnd also fires when a started animation is cancelled, so end can run when a
        // later animateTo takes over; the check in finishRefreshing relies on this.
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        animator.start();
    }

    /**
     * The only place the offset changes. The header frame's bottom sits at y, flush with the
     * content's top; the footer's top sits at height + y, flush with the content's bottom when the
     * offset is negative.
     */
    private void moveTo(float y) {
        offset = y;
        if (childView != null) {
            childView.setTranslationY(y);
        }
        headLayout.setTranslationY(y - maxHeadHeight);
        bottomLayout.setTranslationY(bottomHeight + y);
    }
}
