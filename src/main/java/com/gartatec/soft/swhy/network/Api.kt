/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Relative paths resolve against the
 * base URL of the Retrofit instance that creates it, such as the one HttpRepository.apiService
 * builds on each read. Most calls are suspend functions that return the decoded result wrapped in
 * BaseResponse and throw into the calling coroutine on failure, so they must run inside a
 * coroutine scope. Login and profile posts send form fields, uploads and book sharing send
 * multipart parts, and comment posts send a prebuilt RequestBody. The two download methods take a
 * full URL and stream the body instead of decoding it.
 */
package com.gartatec.soft.swhy.network

import com.custom.baselib.model.BaseResponse
import com.gartatec.soft.swhy.common.FileModel
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.model.ActStatus
import com.gartatec.soft.swhy.module.good_book_recommend.bean.BookModel
import com.gartatec.soft.swhy.module.good_book_recommend.bean.GoodBookDetailCommentModel
import com.gartatec.soft.swhy.module.home.HomeDataModel
import com.gartatec.soft.swhy.module.home.UserIsBirthday
import com.gartatec.soft.swhy.module.home_activity.BeltActivityModel
import com.gartatec.soft.swhy.module.information.InformationModel
import com.gartatec.soft.swhy.module.integral_sign.IntegralSignItem
import com.gartatec.soft.swhy.module.jbz.HistoryStepNumberModel
import com.gartatec.soft.swhy.module.jbz.IntegralModel
import com.gartatec.soft.swhy.module.jbz.JbzHomeModel
import com.gartatec.soft.swhy.module.jbz.RankPersonHome
import com.gartatec.soft.swhy.module.jbz.RankTeamHome
import com.gartatec.soft.swhy.module.login.UserInfo
import com.gartatec.soft.swhy.module.news.NewDetailInfo
import com.gartatec.soft.swhy.module.shopping.ShoppingModel
import com.gartatec.soft.swhy.module.style_club.StyleClubInfo
import com.gartatec.soft.swhy.module.user_order.OrderInfo
import com.gartatec.soft.swhy.module.version_update.VersionModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {
    /* ----------------------------    登录模块    --------------------------------*/

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("user/getMobileCode")
    suspend fun getMobileCodeAsync(@Field("mobile") phone: String): BaseResponse<Any>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun loginAsync(@Field("mobile") phone: String, @Field("mobileCode") code: String,@Field("registerId") registerId:String): BaseResponse<UserInfo>

    /**
     * 刷新用户信息
     */
    @GET("user/refresh")
    suspend fun refreshUserInfoAsync():BaseResponse<UserInfo>

    /**
     * 提交用户信息
     */
    @FormUrlEncoded
    @POST("user/update")
    suspend fun confirmUserInfoAsync(@Field("photo") photoUrl: String,
                                     @Field("area") area: String,
                                     @Field("address") address: String,
                                    @Field("email") email: String,
                                    @Field("enterpriseEmail")enterpriseEmail:String):BaseResponse<UserInfo>



    /* ----------------------------    通用模块    --------------------------------*/

    /**
     * 上传单文件
     */
    @Multipart
    @POST("common/file/upload")
    suspend fun uploadSingleFileAsync(@Part part: MultipartBody.Part,@Part typePart:MultipartBody.Part):BaseResponse<FileModel>


    /**
     * 检查更新
     */
    @GET("tools/lastAppVersion")
    suspend fun checkUpdateAsync(@Query("osType") type: Int,@Query("versionCode") versionCode:Int): BaseResponse<VersionModel>



    /**
     * 资讯列表
     */
    @GET("article/getList")
    suspend fun getInformationListAsync(@Query("categoryId") categoryId: String,@Query("keyword") keyWord: String,@Query("pageIndex")page:Int): BaseResponse<List<InformationModel>>


    /**
     * 获取活动句影资讯详情
     */
    @GET("article/getDetail")
    suspend fun getNewsDetailAsync(@Query("id") targetId: String):BaseResponse<NewDetailInfo>

    /**
     * 点赞
     */
    @GET("common/media/thumbsUp")
    suspend fun thumbsUpAsync(@Query("targetId")targetId:String,@Query("type") type: Int):BaseResponse<String>

    /**
     * 收藏
     */
    @GET("common/media/collect")
    suspend fun collectAsync(@Query("targetId")targetId:String,@Query("type") type: Int):BaseResponse<String>

    /**
     * 我的收藏列表
     */
    @GET("user/collects")
    suspend fun collectsAsync(@Query("pageIndex")pageIndex:Int):BaseResponse<List<InformationModel>>


    /**
     * 下载文件Call
     */
    @GET
    @Streaming
    fun downLoadApkAsync(@Url url: String): Call<ResponseBody>


    /*----------------------------------- 首页---------------------------------------*/

    /**
     * 首页数据
     */
    @GET("home/index")
    suspend fun getHomeDataAsync():BaseResponse<HomeDataModel>


    /**
     * 首页活动弹窗数据
     */
    @GET("dialog/getDialog")
    suspend fun getActStatusAsync():BaseResponse<ActStatus>

    /*----------------------------------- 签到---------------------------------------*/

    /**
     * 签到
     */
    @GET("home/pointsSignIn")
    suspend fun signAsync():BaseResponse<Any>

    /**
     * 签到积分列表
     */
    @GET("home/getPointDeatel")
    suspend fun getSignIntegralListAsync(@Query("pageIndex")page: Int):BaseResponse<List<IntegralSignItem>>


    /**
     * 获取所有积分
     */
    @GET("home/getAllPoints")
    suspend fun getAllPointsAsync():BaseResponse<JsonObject>

    /**
     * 资讯转发积分
     */
    @GET("article/insertPointsByShare")
    suspend fun shareAddIntegralAsync():BaseResponse<JsonObject>

    /*-----------------------------------    风格俱乐部       ---------------------------------------*/

    /**
     * 风格俱乐部列表
     */
    @GET("association/getList")
    suspend fun styleClubListAsync(@Query("pageIndex")page: Int,@Query("type")type:String):BaseResponse<List<StyleClubInfo>>

    /**
     * 调查问卷列表
     */
    @GET("survey/surveys")
    suspend fun getSurveyAsync():BaseResponse<JsonObject>


    /**
     * 直播地址
     */
    @GET("live/lives")
    suspend fun getLiveUrlAsync():BaseResponse<JsonObject>



    /*------------------------------------    健步走积分兑换商城   ----------------------------------*/

    /**
     * 积分兑换商城列表
     */
    @GET("item/goods/list")
    suspend fun getShoppingListAsync(@Query("pageIndex") page:Int):BaseResponse<JsonObject>

    /**
     * 积分兑换商城详情
     */
    @GET("item/goods/getDetail")
    suspend fun getDetailAsync(@Query("id") targetId: String): BaseResponse<ShoppingModel>

    /**
     * 积分兑换商城兑换
     */
    @GET("item/goods/exchange")
    suspend fun exchangeShopAsync(@Query("acceptUser") acceptUser: String,
                                  @Query("acceptPhone") acceptPhone: String,
                                  @Query("acceptAddress") acceptAddress: String,
                                  @Query("goodsId") goodsId: String,
                                  @Query("points") points: String):BaseResponse<JsonObject>

    /**
     * 好书推荐列表
     */
    @GET("book/page")
    suspend fun getGoodBookRecommendListAsync(@Query("type") type: String,
                                              @Query("sort") sort: String,
                                              @Query("pageIndex") page: Int,
                                              @Query("pageSize") pageSize:Int = MyConstant.PAGE_SIZE,
                                              @Query("bookName") keyWord: String = "")
    : BaseResponse<List<BookModel>>


    /**
     * 好书推荐详情
     */
    @GET("book/{id}/detail")
    suspend fun getBookDetailData(@Path("id") bookId: String): BaseResponse<BookModel>


    /**
     * 好书推荐点赞
     */
    @GET("book/like/{id}")
    suspend fun goodBookDetailLike(@Path("id") bookId: String): BaseResponse<Any>

    /**
     * 好书推荐评论列表
     */
    @GET("comment/page")
    suspend fun getGoodBookCommentList(@Query("shareId") bookId: String,
                                       @Query("pageIndex") page: Int,
                                       @Query("pageSize") pageSize: Int = MyConstant.PAGE_SIZE):
        BaseResponse<List<GoodBookDetailCommentModel>>

    /**
     * 好书推荐点赞评论
     */
    @GET("comment/like/{id}")
    suspend fun goodBookCommentLike(@Path("id") id: String): BaseResponse<Any>

    /**
     * 好书推荐发表评论
     */
    @POST("comment/addOrUpdate")
    suspend fun postGoodBookComment(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 有声书发表评论
     */
    @POST("comment/addAudioComment")
    suspend fun sendAudioComment(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 发布书籍分享
     */
    @Multipart
    @POST("book/addShare")
    suspend fun publishRecommendBook(@Part partList:List<MultipartBody.Part>):BaseResponse<Any>




    /* ----------------------积分模块----------------------------------*/

    /**
     * 健步走首页
     */
    @GET("jbz/index")
    suspend fun getJbzHomeAsync(): BaseResponse<JbzHomeModel>


    /**
     * 积分记录
     */
    @GET("common/point/record")
    suspend fun getIntegralListAsync(@Query("pageIndex") page: Int): BaseResponse<List<IntegralModel>>

    /**
     * 积分抽奖活动相关介绍
     */
    @GET("jbz/jbzActivityRules")
    suspend fun getJbzRuleAsync(): BaseResponse<JsonObject>


    /**
     * 步数记录
     */
    @GET("jbz/record")
    suspend fun getHistoryStepAsync(@Query("pageIndex") page: Int): BaseResponse<List<HistoryStepNumberModel>>


    /**
     * 个人排行
     */
    @GET("jbz/rank/person")
    suspend fun getRankPersonAsync(@Query("pageIndex") page: Int): BaseResponse<RankPersonHome>

    /**
     * 团队排行
     */
    @GET("jbz/rank/team")
    suspend fun getRankTeamAsync(@Query("pageIndex") page: Int): BaseResponse<RankTeamHome>

    /**
     * 新排行榜（type 1 周榜：步数；其他：红心值）
     */
    @GET("jbz/rank/new")
    suspend fun getRankDataNew(@Query("groupId") groupId: String?,
                               @Query("mobile") mobile: String,
                               @Query("type") type: Int?): BaseResponse<JsonObject>


    /**
     * 获取积分抽奖的状态
     */
    @GET("item/goods/luckDraw")
    suspend fun getShoppingIntegralStatusAsync():BaseResponse<JsonObject>

    /**
     * 品牌学堂活动介绍
     */
    @GET("book/activityInfoNotice")
    suspend fun getActivityIntroductionInfo():BaseResponse<JsonArray>


    /**
     * 获取环带改版相关活动数据
     */
    @GET("article/getActivityList")
    suspend fun getBeltActivityInfoAsync():BaseResponse<BeltActivityModel>

    /**
     * 站内消息（服务器消息）
     */
    @GET("message/messages")
    suspend fun getAppMessageAsync(@Query("pageIndex") pageIndex: Int):BaseResponse<JsonObject>


    /**
     * 查询今天是不是生日
     */
    @GET("home/isBirthday")
    suspend fun isBirthdayAsync():BaseResponse<UserIsBirthday>


    /**
     * 我的订单
     */
    @GET("user/goodsOrder")
    suspend fun goodsOrderAsync(@Query("pageIndex") pageIndex: Int):BaseResponse<OrderInfo>


    @Streaming
    @GET
    suspend fun downloadFileAsync(@Url url: String): ResponseBody
}
