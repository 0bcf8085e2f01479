/*
 * Lets the user search by keyword and keeps a most-recent-first search history on disk. The
 * keyword comes from the text field (search button or keyboard search action) or from a tapped
 * history row. doSearch saves it with refreshLocalHistory, reloads the list with initHistory, then
 * opens InformationListActivity. The history is stored as one comma-joined string under
 * MyConstant.KEY_SEARCH_CACHE, and dataList is the in-memory copy shown by SearchHistoryAdapter.
 */
package com.gartatec.soft.swhy.module.search

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.getContent
import com.gartatec.soft.swhy.common.singleClick
import com.gartatec.soft.swhy.module.information.InformationListActivity
import kotlinx.android.synthetic.main.layout_search.*

class SearchActivity : BaseActivityImpl() {
    // The adapter is handed this same list, so initHistory refills it in place rather than
    // replacing it.
    private lateinit var dataList: ArrayList<String>
    private lateinit var adapter: SearchHistoryAdapter
    // init reads adapter, so this must have run first or the lateinit access throws.
    override fun initData() {
        dataList = ArrayList()
        adapter = SearchHistoryAdapter(dataList)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Passes the row position so the search uses that history entry.
                doSearch(position)
                CommonUtils.hideSoftInput(mContext, search_et)
            }
        }
    }

    override fun getContentRes(): Int {
        return R.layout.layout_search
    }

    override fun init() {
        setTitleVisible(false)
        search_history_rv.layoutManager = LinearLayoutManager(mContext)
        search_history_rv.adapter = adapter
        //初始化历史记录
        initHistory()
        search_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //输入框为空则隐藏删除 图标
                if (s.isEmpty()) {
                    search_close.visibility = View.GONE
                } else {
                    search_close.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        search_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // An empty field returns false, leaving the action unhandled; otherwise it
                // searches with the field's text and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索功能
                    if (TextUtils.isEmpty(search_et.getContent())) {
                        toastError("请输入您要搜索的关键字")
                        return false
                    }
                    doSearch(-1)

                    return true
                }
                return false
            }
        })

        search_search_tv.singleClick(800) {
            if (search_et.getContent().isEmpty()) {
                toastError("请输入您要搜索的关键字")
            } else {
                doSearch(-1)
            }
        }
        search_back.singleClick(800) { finish() }
        search_close.singleClick(800) { search_et.setText(""); search_close.visibility = View.GONE }
        search_delete_tv.singleClick(800) {
            //清空缓存
            dataList.clear()
            CacheDiskStaticUtils.remove(MyConstant.KEY_SEARCH_CACHE)
            initHistory()
        }
        search_et.requestFocus()
    }

    // Blank pieces, such as the one after the trailing comma, are dropped: "b,a," gives [b, a].
    fun initHistory() {
        val oldData = CacheDiskStaticUtils.getString(MyConstant.KEY_SEARCH_CACHE)
        if (!oldData.isNullOrEmpty()) {
            val oldList = oldData.split(",").filter {
                //只保留非空项
                it.length > 0
            }
            dataList.clear()
            dataList.addAll(oldList)
        }
        adapter.setNewData(dataList)
    }

    /**
     * 更新本地搜索记录
     */
    private fun refreshLocalHistory(keyword: String) {
        // Moves keyword to the front and drops its first earlier copy, then writes the list back
        // with a trailing comma. For example, stored "a,b," plus keyword "b" gives [a, b], then
        // [a], then [b, a], saved as "b,a,".
        val oldData = CacheDiskStaticUtils.getString(MyConstant.KEY_SEARCH_CACHE)
        if (!TextUtils.isEmpty(oldData)) {
            val oldList = oldData.split(",").filter {
                //只保留非空项
                it.isNotEmpty()
            } as ArrayList<String>
            for (i in 0 until oldList.size) {
                if (keyword == oldList[i]) {
                    oldList.removeAt(i)
                    // Stopping after one removal keeps the loop from indexing past the shrunk
                    // list.
                    break
                }
            }
            oldList.add(0, keyword)
            val sb = StringBuilder()
            for (entry in oldList) {
                sb.append(entry).append(",")
            }
            CacheDiskStaticUtils.put(MyConstant.KEY_SEARCH_CACHE, sb.toString())
        } else {
            CacheDiskStaticUtils.put(MyConstant.KEY_SEARCH_CACHE, "$keyword,")
        }
    }

    // pos -1 means search with the field's text; any other value indexes dataList. dataList[pos]
    // still holds the tapped entry when the field is set, because dataList changes only in
    // initHistory, which runs afterwards.
    private fun doSearch(pos: Int) {
        val keyword: String = if (pos == -1) {
            search_et.getContent()
        } else {
            dataList[pos]
        }
        refreshLocalHistory(keyword)
        if (-1 != pos) {
            search_et.setText(dataList[pos])
            search_et.setSelection(search_et.getContent().length)
        }
        initHistory()
        InformationListActivity.start(mContext, "${keyword}的搜索结果", "", keyword)
    }

    // Same steps as doSearch(Int), but the keyword is given directly and always copied into the
    // field.
    private fun doSearch(keyword: String) {
        refreshLocalHistory(keyword)
        search_et.setText(keyword)
        search_et.setSelection(search_et.getContent().length)
        initHistory()
        InformationListActivity.start(mContext, "${keyword}的搜索结果", "", keyword)
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    override fun isShowBack(): Boolean {
        return false
    }

}
