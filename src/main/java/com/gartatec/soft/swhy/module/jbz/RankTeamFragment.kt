/*
 * Shows a paged team ranking list, with a header for the ranking period and the user's own team.
 * initData builds an empty list that the model and the adapter share, and every trigger (first
 * lazy load, refresh, load more, empty or error retry) goes through loadData. loadData fetches the
 * current page off the main thread. On page 1 it replaces the rows, and on later pages it appends
 * them. It then reports the page's rows to success and fills the header views.
 */
package com.gartatec.soft.swhy.module.jbz

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListFragment
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RankTeamFragment : BaseListFragment() {

    private lateinit var rankTeamAdapter: RankTeamAdapter
    /**
     * model.allTeam is the same list instance given to the adapter, so clearing or adding to it
     * changes the adapter's data.
     */
    private lateinit var model: RankTeamHome

    override fun initData() {
        model = RankTeamHome().apply {
            allTeam = arrayListOf()
        }

        rankTeamAdapter = RankTeamAdapter(model.allTeam!!)
        requireView().findViewById<RecyclerView>(R.id.base_rv).adapter = rankTeamAdapter
        showCustomLoading()
    }

    override fun initLazy() {
        loadData()
    }

    override fun getTopResId() = R.layout.layout_rank_team_top

    override fun refresh() {
        // Setting page to 1 makes loadData clear the old rows before adding the fresh ones.
        page = 1
        loadData()
    }

    override fun loadMore() {
        loadData()
    }

    /**
     * If the request fails, the handler passes the rows already loaded to error.
     */
    private fun loadData(): Job = launch(CustomExceptionHandler { error(model.allTeam!!) }) {
        val result = withContext(io) {
            HttpRepository.apiService.getRankTeamAsync(page)
        }

        val data = result.data

        // Loading is hidden even when data is null; that ends the list as an empty page does.
        hideCustomLoading()

        if (null != data) {
            requireView().findViewById<TextView>(R.id.rank_team_rang_time).text = data.rangeTime
            // Only this page's rows go to success, not the whole list; a null allTeam gives an
            // empty batch.
            val dataList = arrayListOf<RankTeamModel>()
            data.allTeam?.let { dataList.addAll(it) }
            if (page == 1) {
                model.allTeam?.clear()
            }
            model.allTeam?.addAll(dataList)
            rankTeamAdapter.setNewData(model.allTeam)
            success(dataList)
        } else {
            // A null payload is reported as an empty page.
            success(arrayListOf<RankTeamModel>())
        }

        data?.myTeam?.let {
            // Ranks "1", "2" and "3" show a medal image with blank text; any other value, such as
            // "7", clears the background and shows "7".
            when (it.rank) {
                "1" -> {
                    requireView().findViewById<TextView>(R.id.tv_rank).setBackgroundResource(R.mipmap.rank_one)
                    requireView().findViewById<TextView>(R.id.tv_rank).text = ""
                }
                "2" -> {
                    requireView().findViewById<TextView>(R.id.tv_rank).setBackgroundResource(R.mipmap.rank_two)
                    requireView().findViewById<TextView>(R.id.tv_rank).text = ""
                }
                "3" -> {
                    requireView().findViewById<TextView>(R.id.tv_rank).setBackgroundResource(R.mipmap.rank_three)
                    requireView().findViewById<TextView>(R.id.tv_rank).text = ""
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tv_rank).background = null
                    requireView().findViewById<TextView>(R.id.tv_rank).text = it.rank
                }
            }
            requireView().findViewById<TextView>(R.id.tv_name).text = it.name
            // A reachPercent of 95 displays as "95%".
            requireView().findViewById<TextView>(R.id.tv_percent).text = "${it.reachPercent}%"
            requireView().findViewById<TextView>(R.id.tv_step_count).text = it.avgSteps
        }
    }

    override fun emptyClickCallback() {
        // Loading is shown again because loadData hides it once a response arrives.
        showCustomLoading()
        loadData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        loadData()
    }
}
