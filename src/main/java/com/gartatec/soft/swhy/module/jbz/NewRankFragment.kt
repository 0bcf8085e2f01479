/*
 * Shows a paged ranking board with the current user's own entry in a fixed header above the list.
 * initData reads the board type from the arguments and builds the adapter. initLazy then attaches
 * the adapter and makes the first request. refresh resets page to 1 before fetching, while
 * loadMore fetches with page as it stands. Each response holds an "owner" object for the header
 * and a "person" array that is added to dataList. Failures reach refreshOrLoadError through the
 * exception handler.
 */
package com.gartatec.soft.swhy.module.jbz

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListFragment
import com.gartatec.soft.swhy.common.ParameterizedTypeImpl
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.google.gson.Gson
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewRankFragment : BaseListFragment() {
    private var personModel: NewRankModel? = null
    private var adapter: NewRankAdapter? = null
    /**
     * This is the one list behind the adapter; each fetched page is appended to it.
     */
    private val dataList: MutableList<NewRankModel> = mutableListOf()

    override fun refresh() {
        page = 1
        getData()
    }

    override fun loadMore() {
        getData()
    }

    override fun initLazy() {
        val rv: RecyclerView = requireView().findViewById(R.id.base_rv)
        rv.adapter = adapter
        getData()
        // rankType 1 is the weekly board, which shows steps. Any other value shows the heart value.
        requireView().findViewById<TextView>(R.id.tv_percent_top).text = if (rankType == 1) "步数" else "红心值"
    }

    /**
     * Holds 1 until initData runs. It becomes null only when the fragment has no arguments, since
     * getInt falls back to 1.
     */
    private var rankType: Int? = 1
    override fun initData() {
        showCustomLoading()
        rankType = arguments?.getInt("type", 1)
        adapter = NewRankAdapter(dataList)
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }

    /**
     * The request runs on the io context, and the rest of the block updates views after it
     * returns. Any exception is passed to the handler, which marks the refresh layout as failed.
     */
    private fun getData() = launch(CustomExceptionHandler {
        refreshOrLoadError(requireView().findViewById(R.id.base_refresh_layout))
    }) {
        val response = withContext(io) {
            // Sends null as the first argument, the logged-in user's phone2 and the board type.
            HttpRepository.apiService.getRankDataNew(null, App.app.myUserInfo.phone2,rankType)
        }
        hideCustomLoading()
        // When data is null the list is left unchanged and refreshOrLoadSuccess is not called;
        // only the loading indicator is hidden.
        response.data?.let {
            personModel = Gson().fromJson(
                it.getAsJsonObject("owner").toString(),
                NewRankModel::class.java
            )
            loadPersonData()
            val data =
                Gson().fromJson<List<NewRankModel>>(
                    it.getAsJsonArray("person").toString(),
                    ParameterizedTypeImpl(NewRankModel::class.java)
                )
            // Example: a page-1 response with 20 rows replaces the list with those 20. A later
            // response while page is not 1 appends its rows, giving 40.
            if (page == 1) {
                dataList.clear()
            }
            dataList.addAll(data)
            adapter?.setNewData(dataList)
            refreshOrLoadSuccess(
                requireView().findViewById(R.id.base_refresh_layout),
            )
        }

    }

    /**
     * Renders the header entry with the same rank rules as the adapter rows. The header view is
     * reused on every refresh, so the else branch must clear an earlier medal if the user's rank
     * has dropped below three.
     */
    private fun loadPersonData() {
        personModel?.let {
            when (it.rank) {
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
                    requireView().findViewById<TextView>(R.id.tv_rank).text = it.rank
                }
            }
            requireView().findViewById<TextView>(R.id.tv_name).text = it.realName
            requireView().findViewById<TextView>(R.id.tv_percent).text = it.point

        }
    }

    override fun getTopResId(): Int {
        return R.layout.layout_new_rank_top
    }


    companion object {

        /**
         * @param status 1 为 周榜
         */
        fun newInstance(status: Int): NewRankFragment {
            val fragment = NewRankFragment()
            val bundle = Bundle()
            bundle.putInt("type", status)
            fragment.arguments = bundle
            return fragment
        }

    }
}
