/*
 * App-wide constants: page size, a refresh request code, storage keys and web page addresses.
 */
package com.gartatec.soft.swhy.common

internal object MyConstant {
    /**
     * 每页数量
     */
    const val PAGE_SIZE = 10

    /**
     * 获取好书推荐数据
     */
    const val REFRESH_GOOD_BOOK_RECOMMEND_LIST_DATA = 1000

    const val KEY_SEARCH_CACHE = "search_cache"

    const val REGISTER_KEY = "register_swhy"

    /**
     * The user token is appended right after token= by the caller.
     */
    const val SHOPPING_URL = "https://mall.example/integralswhy/public/index.php/wap?token="

    const val INTEGRAL_RULE_URL = "https://r.xiumi.us/board/v5/29Bxi/238485389"

    const val BOOK_ACTIVITY_DESC_URL = "http://203.0.113.10/ydhRule/index.html"

    /**
     * 隐私政策说明
     */
    const val SHOW_USER_INFO_URL = "http://app.example/view/rules.html"
}
