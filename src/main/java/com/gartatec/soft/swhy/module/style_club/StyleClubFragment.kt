package com.gartatec.soft.swhy.module.style_club

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListFragment
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StyleClubFragment :BaseListFragment() {
    lateinit var styleClubListAdapter: StyleClubListAdapter
    lateinit var dataList: ArrayList<StyleClubInfo>
    var code:String=""

    companion object {
        fun newInstance(code:String): StyleClubFragment {
            val fragment = StyleClubFragment()
            val bundle=Bundle()
            bundle.putString("code",code)
            fragment.arguments=bundle
            return fragment
        }
    }

    override fun refresh() {
        // Resetting to the first page makes loadStyleClubData replace the list instead of appending
        // to it.
        page = 1
        loadStyleClubData()
    }

    override fun loadMore() {
        loadStyleClubData()
    }

    override fun initLazy() {
        // styleClubListAdapter is lateinit and only assigned in initData, so reading it before
        // initData has run throws.
        view!!.findViewById<RecyclerView>(R.id.base_rv).layoutManager = GridLayoutManager(mContext, 2)
        view!!.findViewById<RecyclerView>(R.id.base_rv).adapter = styleClubListAdapter
        loadStyleClubData()

    }

    override fun initData() {
        showCustomLoading()
        arguments?.apply {
            // A missing "code" argument falls back to "-1", which is still sent to the list
            // request.
            code = getString("code")?:"-1"
        }
        dataList = ArrayList<StyleClubInfo>()
        styleClubListAdapter = StyleClubListAdapter(dataList)

    }

    override fun emptyClickCallback() {
        showCustomLoading()
        loadStyleClubData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        loadStyleClubData()
    }

    private fun loadStyleClubData() = launch(
            CustomExceptionHandler
            {
                // Any failure in the request hands the current dataList to error().
                error(dataList)
            }
    ) {
        withContext(io) {
            // If the response data is null, the block below is skipped, so the list is neither
            // cleared nor updated, and success() ends the list as on an empty page.
            HttpRepository.apiService.styleClubListAsync(page,code).data
        }?.apply {
            // Only page 1 replaces the contents; every other page is appended.
            if (page == 1) {
                dataList.clear()
            }
            dataList.addAll(this)
            styleClubListAdapter.setNewData(dataList)
            success(this)
        } ?: success(emptyList<StyleClubInfo>())
    }
}
