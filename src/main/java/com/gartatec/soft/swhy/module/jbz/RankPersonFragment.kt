/*
 * Shows a paged personal ranking: each load fetches one page of ranked people on the io context,
 * merges it into the list the adapter shares, and fills the header with the current user's own
 * rank. initData must run before any load, since it creates the lateinit model and adapter that
 * loadData reads. Refresh resets page to 1 so the shared list is cleared before new rows are
 * added, while load more and the empty and error retries reuse the current page.
 */
package com.gartatec.soft.swhy.module.jbz

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListFragment
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 个人排行榜
 */
class RankPersonFragment : BaseListFragment() {

    /**
     * Its allPerson list is the same instance handed to the adapter, so edits to it change what
     * the list shows.
     */
    private lateinit var model: RankPersonHome
    private lateinit var rankPersonAdapter: RankPersonAdapter

    override fun refresh() {
        page = 1
        loadData()
    }

    override fun loadMore() {
        loadData()
    }

    override fun initLazy() {
        loadData()
    }

    override fun initData() {
        model = RankPersonHome()
        model.allPerson = ArrayList()
        rankPersonAdapter = RankPersonAdapter(model.allPerson!!)
        requireView().findViewById<RecyclerView>(R.id.base_rv).adapter = rankPersonAdapter

        showCustomLoading()
    }

    /**
     * If the request fails, the handler passes the rows already held to error.
     */
    private fun loadData() = launch(CustomExceptionHandler {
        error(model.allPerson!!)
    }) {
        val result = withContext(io) {
            HttpRepository.apiService.getRankPersonAsync(page)
        }
        hideCustomLoading()
        result.data?.run {
            // Copies the page's rows, or nothing when the server sent no list, into a new list
            // used for both the append and success.
            ArrayList<RankPersonModel>().apply {
                if (allPerson != null) addAll(allPerson!!)
            }.run {
                // Page 1 replaces the rows and later pages append, e.g. 20 held plus 20 fetched
                // gives 40.
                if (1 == page) model.allPerson?.clear()
                model.allPerson?.addAll(this)
                rankPersonAdapter.setNewData(model.allPerson)
                success(this)
            }
            myPerson?.apply {
                // Ranks are strings: 1 to 3 show a badge image with no text, and any other value
                // clears the badge and shows the rank text.
                when (rank) {
                    "1" -> {
                        requireView().findViewById<TextView>(R.id.tv_rank)
                            .setBackgroundResource(R.mipmap.rank_one)
                        requireView().findViewById<TextView>(R.id.tv_rank).text = ""
                    }
                    "2" -> {
                        requireView().findViewById<TextView>(R.id.tv_rank)
                            .setBackgroundResource(R.mipmap.rank_two)
                        requireView().findViewById<TextView>(R.id.tv_rank).text = ""
                    }
                    "3" -> {
                        requireView().findViewById<TextView>(R.id.tv_rank)
                            .setBackgroundResource(R.mipmap.rank_three)
                        requireView().findViewById<TextView>(R.id.tv_rank).text = ""
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.tv_rank).background = null
                        requireView().findViewById<TextView>(R.id.tv_rank).text = rank
                    }
                }
                requireView().findViewById<TextView>(R.id.rank_person_name).text = realName
                requireView().findViewById<TextView>(R.id.rank_person_level).text = serial
                // The percent is shown with a sign added, e.g. 87.5 becomes 87.5%.
                requireView().findViewById<TextView>(R.id.rank_person_percent).text =
                    "$correctPercent%"
                requireView().findViewById<TextView>(R.id.rank_person_time).text =
                    reachCreatedTime
            }
        }
    }

    override fun getTopResId(): Int = R.layout.layout_rank_person_top

    override fun emptyClickCallback() {
        showCustomLoading()
        loadData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        loadData()
    }
}
