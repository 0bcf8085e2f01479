/*
 * Shows the profile screen using the user info cached on App.app, and sends taps on its entries to
 * other screens. init fills the name texts and sets the tap handlers, and onResume reloads the
 * avatar. Tapping the points entry runs getAllIntegral, which shows a loading state, fetches the
 * points on the io context and then either shows a hint dialog or opens the sign-in page.
 */
package com.gartatec.soft.swhy.module.user_my

import android.view.View
import android.widget.TextView
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseFragmentImpl
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.singleClick
import com.gartatec.soft.swhy.module.integral_sign.IntegralSignActivity
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.module.user_collect.CollectListActivity
import com.gartatec.soft.swhy.module.user_order.OrderListActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyFragment : BaseFragmentImpl() {

    override fun getContentRes() = R.layout.layout_my

    override fun init() {
        // view!! needs init to run after the layout view exists; for example companyName "A" and
        // deptName "B" show as "A | B".
        view!!.findViewById<TextView>(R.id.my_dept_name).text =
            "${App.app.myUserInfo.companyName} | ${App.app.myUserInfo.deptName}"
        view!!.findViewById<TextView>(R.id.my_name).text = App.app.myUserInfo.name

        view!!.findViewById<View>(R.id.my_user_view).singleClick {
            ConfirmUserInfoActivity.start(mContext, 2)
        }
        view!!.findViewById<View>(R.id.my_jf_view).singleClick {
            getAllIntegral()
        }
        view!!.findViewById<View>(R.id.my_collect_view).singleClick {
            start(CollectListActivity::class.java)
        }
        view!!.findViewById<View>(R.id.my_dd_view).singleClick {
            start(OrderListActivity::class.java)
        }
        view!!.findViewById<View>(R.id.my_setting_view).singleClick {
            start(SettingActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // The avatar loads here, not in init, so it reloads from myUserInfo.photo each time the
        // fragment resumes.
        Phoenix.with(view!!.findViewById<SimpleDraweeView>(R.id.my_sdv))
            .load(App.app.myUserInfo.photo)
    }

    override fun initData() {
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }


    /**
     * ====================================================================================================
     * 请求
     * ====================================================================================================
     */
    //getAllPoints，返回 210 时弹出提示，否则进入积分签到页
    fun getAllIntegral(): Job = launch(
        CustomExceptionHandler(
            {
                // The loading state has to be hidden here too, because the failure skips the
                // hideLoading call after the request.
                hideLoading()
                toastError(it.msg)
            }
        )
    ) {
        showLoading()
        // The request runs on io, and the code after it continues on the launching context, where
        // it can touch views.
        val response = withContext(io) { HttpRepository.apiService.getAllPointsAsync() }
        hideLoading()
        // Only code 210 shows the dialog with the server's message, and confirming it calls
        // MyUtils.openWxMiddle; any other code, such as 200, opens IntegralSignActivity.
        if (210 == response.code) {
            CommonUtils.getHintDialog(mContext, response.msg) {
                MyUtils.openWxMiddle(mContext)
            }.show()
        } else {
            start(IntegralSignActivity::class.java)
        }
    }
}
