/*
 * Pager adapter serving a fixed list of fragments; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
 * the visible fragment reaches the resumed state.
 */
package com.gartatec.soft.swhy.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyPagerAdapter(fm: FragmentManager, var fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        // List order is page order, and position must lie within the list.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
