/*
 * Touch handling runs in two steps. onInterceptTouchEvent watches a gesture until it passes the
 * touch slop in a direction that the mode allows and T is ready for; startDrag then claims it, and
 * later moves reach onTouchEvent. Each move calls pull, which scrolls this layout by half the
 * finger travel and switches the label of the layout being revealed. release then either starts a
 * refresh or animates the scroll back to 0. While refreshing is set, both touch methods return
 * false at once, so T gets every touch until onRefreshComplete runs.
 */
package com.sellalia.common.view.internal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a scrollable view T between a header and a footer kept just outside the visible area.
 * Pulling down while T is at its top (or up while at its end) drags the header (footer) into
 * view; releasing it once fully shown starts a refresh: the OnRefreshListener runs with
 * getCurrentMode() telling which end was pulled, and the header stays until onRefreshComplete().
 * Views added to this one (for example from XML) go into T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED makes both touch methods ignore every event; BOTH allows a pull from either end.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel per pixel of pull. */
    private static final float FRICTION = 2.0f;
    /**
     * Height of the header and the footer, which is also the scroll distance that arms a refresh.
     */
    private static final int LOADING_LAYOUT_HEIGHT_DP = 60;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int loadingLayoutHeight;
    private final int touchSlop;
    /**
     * mode is what the caller allows; currentMode is the end that the present or last pull used.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    /**
     * initialY is the point the pull is measured from; lastY is the latest finger y.
     */
    private float initialY;
    private float lastY;
    /**
     * At most one animation runs at a time; a new animation or a new drag cancels the old one.
     */
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Rounded to the nearest pixel: 60 × 2.625 = 157.5 gives 158.
        loadingLayoutHeight = (int) (LOADING_LAYOUT_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        // Called from this constructor, so a subclass's own fields are not yet set when it runs.
        refreshableView = createRefreshableView(context, attrs);
        // Uses super.addView because this class's addView sends children into T. The order is
        // header, T, footer, and T takes all the height the other two leave.
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, loadingLayoutHeight));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, loadingLayoutHeight));
        // Negative padding puts the header above and the footer below the visible area.
        setPadding(0, -loadingLayoutHeight, 0, -loadingLayoutHeight);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected T getRefreshableView() {
        return refreshableView;
    }

    /** True when T shows its first content, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when T shows its last content, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Throws if T is not a ViewGroup, and also before T exists, because a null refreshableView
        // fails instanceof.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    /**
     * Read on every touch event, so a change applies from the next gesture.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /** Ends the refresh and hides the header or footer again. */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerLayout.reset();
            footerLayout.reset();
            smoothScrollTo(0);
        }
    }

    /** Labels of the header (includeStart), the footer (includeEnd) or both at once. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The layouts the proxy changes are fixed here; with both flags false, every setter does
        // nothing.
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) {
            layouts.add(headerLayout);
        }
        if (includeEnd) {
            layouts.add(footerLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                for (LoadingLayout layout : layouts) {
                    layout.setLoadingDrawable(drawable);
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, T keeps every touch.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is not updated on moves here, so dy is the whole travel since the down
                // event. With a 24px slop, moving 30px down while T is at its top starts a pull
                // from the start.
                float dy = event.getY() - lastY;
                if (!beingDragged && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        // startDrag measures again from this y, so the slop travel is not added to
                        // the pull.
                        startDrag(Mode.PULL_FROM_START, event.getY());
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        startDrag(Mode.PULL_FROM_END, event.getY());
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the watch.
                beingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture away from T and sends it to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch; a pull may still start from here.
                initialY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    // Runs the same slop and direction test, and answers whether a drag started.
                    return onInterceptTouchEvent(event);
                }
                lastY = event.getY();
                pull();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    release();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Stops any running scroll animation so it does not fight the finger.
     */
    private void startDrag(Mode pulledEnd, float y) {
        beingDragged = true;
        currentMode = pulledEnd;
        initialY = lastY = y;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    private void pull() {
        int scroll;
        LoadingLayout layout;
        if (currentMode == Mode.PULL_FROM_START) {
            // Header side: the difference is negative while the finger is below its start. It is
            // clamped to 0 above the start so the footer never shows, then halved, so 250px down
            // gives scrollTo(0, -125). The scroll is not capped and can pass the header height.
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
            layout = headerLayout;
        } else {
            // The footer side mirrors this, with a positive scroll as the finger moves up.
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            layout = footerLayout;
        }
        scrollTo(0, scroll);
        // The label switches to the release text once the whole layout shows: a 158px layout needs
        // 316px of finger travel.
        if (Math.abs(scroll) >= loadingLayoutHeight) {
            layout.releaseToRefresh();
        } else {
            layout.pullToRefresh();
        }
    }

    private void release() {
        // Needs the layout fully shown and a listener set; without a listener, a pull never
        // refreshes.
        if (Math.abs(getScrollY()) >= loadingLayoutHeight && onRefreshListener != null) {
            // Set before the listener runs, so onRefreshComplete still works if it is called
            // inside onRefresh.
            refreshing = true;
            boolean fromStart = currentMode == Mode.PULL_FROM_START;
            (fromStart ? headerLayout : footerLayout).refreshing();
            // Settles on exactly one layout height and drops any overpull.
            smoothScrollTo(fromStart ? -loadingLayoutHeight : loadingLayoutHeight);
            onRefreshListener.onRefresh(this);
        } else {
            headerLayout.reset();
            footerLayout.reset();
            smoothScrollTo(0);
        }
    }

    /**
     * Animates scrollY from its current value to y over 200ms. Cancelling first keeps two
     * animations from writing the scroll at once.
     */
    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(animation -> scrollTo(0, (Integer) animation.getAnimatedValue()));
        scrollAnimator.start();
    }

    /** Header or footer: an optional icon and a label that follows the pull state. */
    private static class LoadingLayout extends LinearLayout {
        /**
         * The icon and the progress bar take turns in one 20dp slot: the bar replaces the icon
         * while refreshing.
         */
        private final ImageView iconView;
        private final ProgressBar progressBar;
        private final TextView labelView;
        /**
         * Stored labels show at the next state change; until one is set, setText(null) leaves the
         * label empty.
         */
        private CharSequence pullLabel;
        private CharSequence refreshingLabel;
        private CharSequence releaseLabel;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // 20dp truncated to pixels; the label is padded on the left by half of it.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            iconView = new ImageView(context);
            iconView.setVisibility(GONE);
            addView(iconView, new LayoutParams(size, size));
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(GONE);
            addView(progressBar, new LayoutParams(size, size));
            labelView = new TextView(context);
            labelView.setPadding(size / 2, 0, 0, 0);
            addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void setPullLabel(CharSequence label) {
            pullLabel = label;
            // A visible progress bar means a refresh is running, and the refreshing label must
            // stay.
            if (progressBar.getVisibility() != VISIBLE) {
                labelView.setText(label);
            }
        }

        void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        void setLoadingDrawable(Drawable drawable) {
            iconView.setImageDrawable(drawable);
            // A null drawable hides the icon; reset checks the drawable to decide whether to show
            // it again.
            iconView.setVisibility(drawable == null ? GONE : VISIBLE);
        }

        void pullToRefresh() {
            labelView.setText(pullLabel);
        }

        void releaseToRefresh() {
            labelView.setText(releaseLabel);
        }

        void refreshing() {
            labelView.setText(refreshingLabel);
            iconView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        }

        void reset() {
            labelView.setText(pullLabel);
            progressBar.setVisibility(GONE);
            // Brings the icon back only if a drawable is set.
            iconView.setVisibility(iconView.getDrawable() == null ? GONE : VISIBLE);
        }
    }
}
