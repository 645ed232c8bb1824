/*
 * Adds to ViewPager a second set of page listeners that hear of a page only once the pager rests
 * on it. One listener, added in the constructor, records the scroll state and the last settled
 * page; scroll steps are reported from that page, and a return to idle on another item calls every
 * calculated listener's onPageChanged. Two flags can block touch paging, an edge view can page by
 * swipe, the animated move's time is set by swapping the pager's scroller, and a fake drag hints
 * at swiping.
 */
package hu.hd.jalterix.view.viewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The app's {@link ViewPager}: paging by touch can be switched off, the page scroll takes a set
 * time, and "calculated" listeners hear of a page change once the pager has settled on it, and of
 * each scroll step together with the page it started from and the page it heads to.
 */
public class BaseViewPager extends ViewPager implements PagerHost {

    //region Listeners

    /**
     * Told once the pager settles on another page, and of each scroll step between two pages.
     * {@code moveDirection} is 1 towards a higher index and 2 towards a lower one;
     * {@code positionOffset} is the pager's own offset from the lower of the two pages.
     */
    public interface PageChangeListener {
        /**
         * Sent only when the pager comes to rest on a page other than the one it last settled on;
         * a swipe that springs back sends nothing.
         */
        default void onPageChanged() {
        }

        /**
         * pageTargets is always the two pages drawn during the step, position and position plus
         * one; newIndex is the neighbour of the settled page that the step heads to.
         */
        default void onPageScrolled(int previousIndex, int newIndex, @NonNull List<Integer> pageTargets,
                                    int moveDirection, float positionOffset) {
        }
    }

    /** A {@link PageChangeListener} that needs only {@link #onPageChanged()}. */
    public abstract static class CalculatedPageChangeListener implements PageChangeListener {
        @Override
        public abstract void onPageChanged();
    }

    /** Told once the pager settles on another page. */
    public interface OnPageCalculatedListener {
        void onPageCalculated();
    }

    //endregion

    private final List<PageChangeListener> calculatedListeners = new ArrayList<>();
    /**
     * Touch paging needs pagingEnabled set and topLevelBlock clear; either one on its own stops
     * both interception and the pager's own touch handling.
     */
    private boolean pagingEnabled = true;
    private boolean topLevelBlock = false;
    /**
     * Mirrors the pager's last scroll state; isIdle reads it, and scroll steps that arrive while
     * idle are ignored.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * The last page the pager came to rest on, the start of every reported step.
     */
    private int settledPage = 0;

    public BaseViewPager(@NonNull Context context) {
        this(context, null);
    }

    public BaseViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // At offset 0 the pager rests exactly on one page, so there is no pair to report.
                if (scrollState == SCROLL_STATE_IDLE || positionOffset == 0f) {
                    return;
                }
                // Example: settled on 2, a step at position 2 with offset 0.3 heads to 3 with
                // direction 1; a step at position 1 with offset 0.7 heads to 1 with direction 2.
                int target = position >= settledPage ? position + 1 : position;
                int direction = target > settledPage ? 1 : 2;
                List<Integer> targets = Arrays.asList(position, position + 1);
                // Dispatch runs over a copy, so listeners may add or remove listeners during the
                // call without breaking the loop.
                for (PageChangeListener listener : new ArrayList<>(calculatedListeners)) {
                    // a listener removed by an earlier one (its page left the pager) is not called
                    if (calculatedListeners.contains(listener)) {
                        listener.onPageScrolled(settledPage, target, targets, direction, positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Only a return to idle on a new item updates settledPage and tells the listeners,
                // once per settle.
                if (state == SCROLL_STATE_IDLE && getCurrentItem() != settledPage) {
                    settledPage = getCurrentItem();
                    for (PageChangeListener listener : new ArrayList<>(calculatedListeners)) {
                        if (calculatedListeners.contains(listener)) {
                            listener.onPageChanged();
                        }
                    }
                }
            }
        });
    }

    //region Calculated listeners

    public void addCalculatedPageChangeListener(@NonNull PageChangeListener listener) {
        // The list doesn't check for duplicates: a listener added twice is called twice and needs
        // two removals.
        calculatedListeners.add(listener);
    }

    public void addCalculatedPageChangeListener(@NonNull final OnPageCalculatedListener listener) {
        // The wrapper is not handed back, so this registration can't be removed through
        // removeCalculatedPageChangeListener.
        calculatedListeners.add(new CalculatedPageChangeListener() {
            @Override
            public void onPageChanged() {
                listener.onPageCalculated();
            }
        });
    }

    public void removeCalculatedPageChangeListener(@NonNull PageChangeListener listener) {
        calculatedListeners.remove(listener);
    }

    //endregion

    //region Paging

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        // A jump without animation records its page at once, so later steps are measured from it;
        // no onPageChanged is sent from here.
        if (!smoothScroll) {
            settledPage = getCurrentItem();
        }
    }

    @Override
    public boolean isIdle() {
        return scrollState == SCROLL_STATE_IDLE;
    }

    @Override
    public boolean isNotIdle() {
        return !isIdle();
    }

    @Override
    public boolean moveHere(int position, boolean animate) {
        if (getCurrentItem() == position) {
            return false;
        }
        setCurrentItem(position, animate);
        return true;
    }

    @Override
    public boolean stepBack(boolean animate) {
        if (getCurrentItem() <= 0) {
            return false;
        }
        setCurrentItem(getCurrentItem() - 1, animate);
        return true;
    }

    @Override
    public boolean stepNext(boolean animate) {
        PagerAdapter adapter = getAdapter();
        // No adapter, or an empty one (last index -1), counts as being on the last page.
        if (adapter == null || getCurrentItem() >= adapter.getCount() - 1) {
            return false;
        }
        setCurrentItem(getCurrentItem() + 1, animate);
        return true;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /** While set, touches are left to the pages and never move the pager. */
    public void setTopLevelBlock(boolean block) {
        topLevelBlock = block;
    }

    /** Makes an animated page change take {@code duration} ms. */
    public void setDurationScroll(final int duration) {
        try {
            // The pager's own interpolator is read from its static field, so the curve stays the
            // same and only the time changes.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // The replacement scroller ignores the duration it is asked for and uses the given one
            // for every animated move, whatever its distance.
            scrollerField.set(this, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own duration.
        }
    }

    /**
     * A hint that the pager can be swiped: the current page is fake-dragged {@code percent} per
     * cent of the pager's width towards the next page and back, over {@code duration} ms.
     */
    public void animateViewPager(int percent, int duration) {
        // Nothing happens while a fake drag runs or when one can't begin, such as while the user
        // is dragging.
        if (isFakeDragging() || !beginFakeDrag()) {
            return;
        }
        // Example: a 1080 px wide pager with percent 10 gives 108 px, animated from 0 to 108 and
        // back to 0.
        final float distance = getWidth() * percent / 100f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, distance, 0f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float dragged = 0f;

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (isFakeDragging()) {
                    // Each frame drags by the change since the last one, negative towards the next
                    // page, so the steps add up to zero and the page ends where it started.
                    fakeDragBy(dragged - value);
                }
                dragged = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFakeDragging()) {
                    endFakeDrag();
                }
            }
        });
        animator.start();
    }

    //endregion

    //region Touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the pages keep every touch.
        return pagingEnabled && !topLevelBlock && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so a gesture that reaches the pager doesn't
        // move it.
        return pagingEnabled && !topLevelBlock && super.onTouchEvent(ev);
    }

    /**
     * A swipe that starts on {@code edge} moves this pager one page (right: back, left: on) while
     * the edge is enabled and {@code enabled} gives true, even with paging switched off.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void customSwipeBy(@NonNull View edge, @NonNull final Function0<Boolean> enabled) {
        final int slop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        final float[] downX = new float[1];
        edge.setOnTouchListener((view, event) -> {
            if (!view.isEnabled() || !enabled.invoke()) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX[0] = event.getRawX();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = event.getRawX() - downX[0];
                // The slop is the platform's paging threshold; with a slop of 24 px, a lift 40 px
                // right of the press steps back, and a move shorter than the slop does nothing.
                if (dx > slop) {
                    stepBack(true);
                } else if (dx < -slop) {
                    stepNext(true);
                }
            }
            // While the swipe is enabled every event is consumed, so the lift arrives after the
            // press and the edge's own touch handling doesn't see them.
            return true;
        });
    }

    //endregion
}
