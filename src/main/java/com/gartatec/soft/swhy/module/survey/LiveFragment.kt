/*
 * Shows a live-stream web page. On lazy init it shows a loading indicator, fetches the page URL
 * from the API on the io context, then loads that URL or falls back to a wait state with the
 * not-started text.
 */
package com.gartatec.soft.swhy.module.survey

import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.base.BaseWebFragment
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveFragment : BaseWebFragment() {

    override fun getTopRes(): Int {
        return -1
    }

    /**
     * Stays empty because getShowUrl fetches the real address at runtime.
     */
    override fun getUrl(): String {
        return ""
    }

    override fun initLazy() {
        showCustomLoading()
        getShowUrl()
    }

    /**
     * Any exception from the request hides the loading indicator and shows the same wait state as
     * an empty URL.
     */
    private fun getShowUrl() = launch(CustomExceptionHandler {
        hideCustomLoading()
        showWait(true)
        setDefaultText("直播未开始")
    }) {
        val baseResponse = withContext(io) {
            HttpRepository.apiService.getLiveUrlAsync()
        }
        hideCustomLoading()
        // When data is null, only the loading indicator is hidden and the view is left unchanged.
        baseResponse.data?.let {
            // The "{0}" placeholder in the returned URL is filled with the user token
            val url = it["url"].asString.replace("{0}", App.app.token)
            // An empty URL is still empty after the replacement, so it means the stream has not
            // started.
            if (url.isEmpty()) {
                showWait(true)
                setDefaultText("直播未开始")
            } else {
                showWait(false)
                loadUrl(url)
            }
        }
    }

}
