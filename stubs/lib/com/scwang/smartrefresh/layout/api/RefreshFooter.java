// Stand-in for SmartRefreshLayout 1.x: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** A view shown below the content while loading more. */
public interface RefreshFooter {
}
