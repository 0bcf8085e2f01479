/*
 * Holds shared constants: the disk-cache keys for the user and token that BaseApplication reads,
 * the server base addresses that getDoMainUrl chooses between, and the request codes used between
 * activities.
 */
package com.custom.baselib.base

object BaseConstants {
  /**
   * 登录用户信息
   */
  const val USER_CACHE_KEY = "cache_user_key"
  /**
   * 基础域名
   */
  const val HOST_SITE_HTTPS =
    "http://203.0.113.10/rest/"

  const val TEST_HOST_SITE_HTTPS =
    "http://203.0.113.20:8084/swhy-rest/"



  const val HOST =  "http://203.0.113.10"


  /**
   * 请求代码 1
   */
  const val startRequestCode = 1

  const val shopDetailResultCode = 2

  /**
   * 登录 Token
   */
  const val TOKEN_KEY = "key_token"
  /**
   * 资讯点击状态
   */
  const val INFORMATION_CLICK_STATUS = "information_status"

  /**
   * app secret
   */
  const val APP_SECRET = "YOUR_APP_SECRET"
  const val APP_IMAGE = "fresco_cache_img"
}
