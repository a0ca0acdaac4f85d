// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): wraps one scrolling child;
// pulling it down past the header refreshes, and reaching its end (scrolling there, or pulling up
// at the end) loads more, each through its listener until finished.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int barHeight;
    private final int touchSlop;
    private final TextView header;
    private final TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading, noMoreData;
    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = bar(Gravity.TOP);
        footer = bar(Gravity.BOTTOM);
    }

    private TextView bar(int gravity) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setVisibility(INVISIBLE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content();
    }

    /** The wrapped child: the one child that is not the header or the footer. */
    private View content() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) content = child;
            }
            if (content != null) {
                header.bringToFront();
                footer.bringToFront();
                content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                    if (y > oldY && !v.canScrollVertically(1)) autoLoadMore();
                });
            }
        }
        return content;
    }

    /** This layout itself. */
    public SmartRefreshLayout getLayout() {
        return this;
    }

    /** Colours of the header and footer: background, then text. */
    public void setPrimaryColorsId(int... colorIds) {
        for (TextView bar : new TextView[]{header, footer}) {
            if (colorIds.length > 0) bar.setBackgroundColor(ContextCompat.getColor(getContext(), colorIds[0]));
            if (colorIds.length > 1) bar.setTextColor(ContextCompat.getColor(getContext(), colorIds[1]));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Starts a refresh (as a full pull down does) unless one or a load is running. */
    public boolean autoRefresh() {
        if (refreshing || loading || refreshListener == null) return false;
        refreshing = true;
        header.setText("正在刷新...");
        offset(barHeight);
        refreshListener.onRefresh(this);
        return true;
    }

    /** Starts loading more (as reaching the end does) unless busy or there is no more data. */
    public boolean autoLoadMore() {
        if (refreshing || loading || noMoreData || loadMoreListener == null) return false;
        loading = true;
        footer.setText("正在加载...");
        offset(-barHeight);
        loadMoreListener.onLoadMore(this);
        return true;
    }

    public void finishRefresh() {
        refreshing = false;
        if (!loading) offset(0);
    }

    public void finishLoadMore() {
        loading = false;
        if (!refreshing) offset(0);
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        setNoMoreData(true);
    }

    /** Whether loading more is over for good (until set false, e.g. by the next refresh). */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /** Moves the content by the given distance, showing the header above it or the footer below. */
    private void offset(float dy) {
        View view = content();
        if (view != null) view.setTranslationY(dy);
        header.setVisibility(dy > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(dy - barHeight);
        footer.setVisibility(dy < 0 ? VISIBLE : INVISIBLE);
        footer.setTranslationY(barHeight + dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View view = content();
        if (view == null || refreshing || loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            detectDrag(view, ev.getY() - downY);
        }
        return dragDirection != 0;
    }

    /** Starts a pull when the finger moved past the slop toward an end the content is at. */
    private void detectDrag(View view, float dy) {
        if (dy > touchSlop && refreshListener != null && !view.canScrollVertically(-1)) dragDirection = 1;
        else if (dy < -touchSlop && loadMoreListener != null && !view.canScrollVertically(1)) dragDirection = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View view = content();
        if (view == null || refreshing || loading) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) detectDrag(view, ev.getY() - downY);
                if (dragDirection == 0) return true;
                float dy = (ev.getY() - downY) / 2;
                if (dragDirection > 0) {
                    dy = Math.max(dy, 0);
                    header.setText(dy >= barHeight ? "释放立即刷新" : "下拉可以刷新");
                } else {
                    dy = Math.min(dy, 0);
                    footer.setText(noMoreData ? "没有更多数据了" : -dy >= barHeight ? "释放立即加载" : "上拉加载更多");
                }
                offset(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = (ev.getY() - downY) / 2;
                int direction = dragDirection;
                dragDirection = 0;
                offset(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (direction > 0 && pulled >= barHeight) autoRefresh();
                    else if (direction < 0 && -pulled >= barHeight) autoLoadMore();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
