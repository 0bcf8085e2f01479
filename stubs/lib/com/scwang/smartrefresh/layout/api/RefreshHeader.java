// Stand-in for SmartRefreshLayout 1.x: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** A view shown above the content while refreshing. */
public interface RefreshHeader {
}
