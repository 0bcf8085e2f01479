// Stand-in for SmartRefreshLayout 1.x: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * A container around one content view. Pulling down at the top of the content refreshes;
 * pulling up at its end, or (with auto load-more on) scrolling a RecyclerView content to its end,
 * loads more. The header and footer show above and below the content while they work.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final String HEADER_PULLING = "下拉可以刷新";
    private static final String HEADER_RELEASE = "释放立即刷新";
    private static final String HEADER_REFRESHING = "正在刷新...";
    private static final String FOOTER_PULLING = "上拉加载更多";
    private static final String FOOTER_RELEASE = "释放立即加载";
    private static final String FOOTER_LOADING = "正在加载...";
    private static final String FOOTER_NOTHING = "没有更多数据了";

    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mFooterNoMoreData = false;
    private int mReboundDuration = 300;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private InternalClassics mHeader;
    private InternalClassics mFooter;
    private View mContent;

    private final int mTouchSlop;
    private float mDownY;
    private int mDragging; // 0 none, 1 pulling down, -1 pulling up
    private float mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private View findContent() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeader && child != mFooter) {
                    mContent = child;
                    break;
                }
            }
            if (mContent instanceof RecyclerView) {
                ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && mEnableAutoLoadMore && mState == RefreshState.None
                                && isLoadMoreAvailable() && !mFooterNoMoreData
                                && !recyclerView.canScrollVertically(1)) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
        return mContent;
    }

    // ---- settings ----

    public SmartRefreshLayout setReboundDuration(int duration) {
        mReboundDuration = duration;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = (InternalClassics) header;
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(@NonNull RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = (InternalClassics) footer;
        mFooter.setVisibility(View.GONE);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    public RefreshState getState() {
        return mState;
    }

    // ---- finishing ----

    public SmartRefreshLayout finishRefresh(boolean success) {
        // success is ignored and the header snaps shut at once, whereas SmartRefreshLayout first
        // lets the header show its finished or failed text for a short while before closing.
        if (mState == RefreshState.Refreshing) {
            mState = RefreshState.None;
            reset();
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore(boolean success) {
        // As with finishRefresh, success is ignored and the footer closes at once, with no
        // finished or failed text.
        if (mState == RefreshState.Loading) {
            mState = RefreshState.None;
            reset();
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        mFooterNoMoreData = true;
        return this;
    }

    public SmartRefreshLayout resetNoMoreData() {
        mFooterNoMoreData = false;
        return this;
    }

    // ---- working ----

    private boolean isLoadMoreAvailable() {
        return mEnableLoadMore && mLoadMoreListener != null;
    }

    private InternalClassics header() {
        // With no header set, this stub falls back to ClassicsHeader; SmartRefreshLayout 1.x uses
        // a registered default creator or else a BezierRadarHeader.
        if (mHeader == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        return mHeader;
    }

    private InternalClassics footer() {
        // With no footer set, SmartRefreshLayout 1.x falls back to a BallPulseFooter rather than
        // ClassicsFooter.
        if (mFooter == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
        return mFooter;
    }

    private int threshold(View view) {
        int height = view.getHeight();
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void startRefresh() {
        mState = RefreshState.Refreshing;
        InternalClassics header = header();
        header.setTitle(HEADER_REFRESHING, false, false);
        header.setVisibility(View.VISIBLE);
        moveTo(threshold(header), false);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mState = RefreshState.Loading;
        InternalClassics footer = footer();
        footer.setTitle(FOOTER_LOADING, false, false);
        footer.setVisibility(View.VISIBLE);
        moveTo(-threshold(footer), false);
        mLoadMoreListener.onLoadMore(this);
    }

    private void reset() {
        moveTo(0, true);
    }

    /** Shifts the content by offset: positive shows the header above it, negative the footer below. */
    private void moveTo(float offset, boolean animate) {
        mOffset = offset;
        View content = findContent();
        if (content != null) {
            content.animate().cancel();
            if (animate) {
                content.animate().translationY(offset).setDuration(mReboundDuration).start();
            } else {
                content.setTranslationY(offset);
            }
        }
        if (mHeader != null) {
            mHeader.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
            mHeader.setTranslationY(offset - threshold(mHeader));
        }
        if (mFooter != null) {
            mFooter.setVisibility(offset < 0 ? View.VISIBLE : View.GONE);
            mFooter.setTranslationY(offset + threshold(mFooter));
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != RefreshState.None) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = dragDirection(ev.getY() - mDownY);
                return mDragging != 0;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private int dragDirection(float dy) {
        View content = findContent();
        if (dy > mTouchSlop && mEnableRefresh && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -mTouchSlop && isLoadMoreAvailable() && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState != RefreshState.None) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = 0;
                return mEnableRefresh || isLoadMoreAvailable();
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) {
                    mDragging = dragDirection(ev.getY() - mDownY);
                }
                // The pull is simply halved and has no limit here, whereas SmartRefreshLayout
                // damps the drag and caps it at a maximum drag rate.
                float offset = (ev.getY() - mDownY) / 2;
                if (mDragging == 1) {
                    InternalClassics header = header();
                    offset = Math.max(0, offset);
                    header.setTitle(offset >= threshold(header) ? HEADER_RELEASE : HEADER_PULLING, true, offset >= threshold(header));
                    moveTo(offset, false);
                } else if (mDragging == -1) {
                    InternalClassics footer = footer();
                    offset = Math.min(0, offset);
                    if (mFooterNoMoreData) {
                        footer.setTitle(FOOTER_NOTHING, false, false);
                    } else {
                        footer.setTitle(-offset >= threshold(footer) ? FOOTER_RELEASE : FOOTER_PULLING, true, -offset < threshold(footer));
                    }
                    moveTo(offset, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dragging = mDragging;
                mDragging = 0;
                if (dragging == 1 && mOffset >= threshold(header())) {
                    startRefresh();
                } else if (dragging == -1 && !mFooterNoMoreData && -mOffset >= threshold(footer())) {
                    startLoadMore();
                } else {
                    reset();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
