/*
 * Load-more footer for the list adapter. It points the base class at layout_my_load_more and at
 * the view ids inside it for the loading, failed and end states.
 */
package com.gartatec.soft.swhy.weight;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.gartatec.soft.swhy.R;

/**
 * 功能：列表加载更多的底部视图（加载中、加载失败、没有更多）
 */
public class MyAdapterLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.layout_my_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
