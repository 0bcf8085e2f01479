/*
 * Serves a fixed list of fragments to a ViewPager by position, and
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED while the others
 * stop at STARTED.
 */
package com.custom.baselib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerAdapter(
        var data: List<Fragment>,
        private val fragmentManager: FragmentManager
) : FragmentPagerAdapter(
        fragmentManager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {


    override fun getItem(position: Int): Fragment {
        return data.get(position)

    }

    override fun getCount(): Int {
        return data.size
    }


}
