/*
 * A FrameLayout that switches between error, loading and empty state views. The constructor
 * inflates the three state layouts as its first children, in that order, so every show method
 * picks its view by index (0 error, 1 loading, 2 empty) and sets all other children to GONE.
 * onFinishInflate hides everything once the XML has been inflated, and the hide methods return to
 * that all-hidden state.
 */
package com.custom.baselib.weight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.custom.baselib.R
import com.custom.baselib.utils.CommonUtils

class LoadingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Layout resource ids for the three state views, read from the LoadingLayout attributes and
     * falling back to the library's custom layouts when an attribute is absent.
     */
    var mErrorView = 0
    var mLoadingView = 0
    var mEmptyView = 0

    init {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.LoadingLayout, 0, 0)
        try {
            mErrorView = ta.getResourceId(R.styleable.LoadingLayout_errorView, R.layout.layout_custom_error)
            mLoadingView = ta.getResourceId(R.styleable.LoadingLayout_loadingView, R.layout.layout_custom_loading)
            mEmptyView = ta.getResourceId(R.styleable.LoadingLayout_emptyView, R.layout.layout_custom_empty)
            val inflater = LayoutInflater.from(getContext())
            // Attaching to this in this order fixes the child indices the show methods rely on;
            // changing the order changes which view each method reveals.
            inflater.inflate(mErrorView, this, true)
            inflater.inflate(mLoadingView, this, true)
            inflater.inflate(mEmptyView, this, true)
        } finally {
            // Recycled in finally so the TypedArray is returned even if an inflate throws.
            ta.recycle()
        }
    }

    /**
     * Runs after children declared in XML are added, so it hides those too; a LoadingLayout built
     * only in code never gets this call, and its three state views stay at their inflated
     * visibility.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until this.childCount) {
            getChildAt(i).visibility = View.GONE
        }
    }

    /**
     * findViewById searches the whole subtree, so whichever error layout is used must contain a
     * TextView with id error_tv.
     */
    fun setErrorClickListener(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.error_tv).setOnClickListener(onClickListener)
    }

    fun setEmptyClickListener(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.empty_tv).setOnClickListener(onClickListener)
    }

    fun showError() {
        for (i in 0 until this.childCount) {
            if (i == 0) {
                getChildAt(i).visibility = View.VISIBLE
            } else {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    fun showEmpty() {
        for (i in 0 until this.childCount) {
            if (i == 2) {
                getChildAt(i).visibility = View.VISIBLE
            } else {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    fun showLoading() {
        for (i in 0 until this.childCount) {
            if (i == 1) {
                getChildAt(i).visibility = View.VISIBLE
            } else {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    fun hideLoading() {
        for (i in 0 until this.childCount) {
            getChildAt(i).visibility = View.GONE
        }
    }

    fun showEmpty(text: String) {
        for (i in 0 until this.childCount) {
            if (i == 2) {
                val view = getChildAt(i).findViewById<TextView>(R.id.empty_tv)
                view.text = text
                getChildAt(i).visibility = View.VISIBLE
            } else {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    fun showError(tips: String) {
        for (i in 0 until this.childCount) {
            if (i == 0) {
                val view = getChildAt(i).findViewById<TextView>(R.id.error_tv)
                view.text = tips
                getChildAt(i).visibility = View.VISIBLE
            } else {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    /**
     * Besides setting the tip text, this puts the given drawable above it through
     * setCompoundDrawables.
     */
    fun showError(errImgId: Int, tips: String) {
        for (i in 0 until this.childCount) {
            if (i == 0) {
                val view = getChildAt(i).findViewById<TextView>(R.id.error_tv)
                view.text = tips
                getChildAt(i).visibility = View.VISIBLE
                view.setCompoundDrawables(null, CommonUtils.getResDrawable(context, errImgId), null, null)
            } else {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    fun hideErrorOrEmpty() {
        for (i in 0 until this.childCount) {
            getChildAt(i).visibility = View.GONE
        }
    }

}
