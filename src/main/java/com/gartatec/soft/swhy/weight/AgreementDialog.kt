/*
 * Shows a privacy-agreement dialog that the user can leave only by accepting or by quitting the
 * app. onCreate colors the bracketed policy title in both text views and makes the one in the body
 * text tappable. Each of the three click handlers skips taps that come within 800 ms of the last
 * accepted tap. Accepting requires the check box to be ticked; the dialog then saves a flag to the
 * disk cache, dismisses itself and runs the constructor's callback.
 */
package com.gartatec.soft.swhy.weight

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.TextView
import android.widget.Toast
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import kotlin.system.exitProcess

class AgreementDialog : Dialog {

    /**
     * Runs after a confirm with the box ticked, once the flag is saved and the dialog is
     * dismissed.
     */
    private lateinit var confirmInvoke : ()->Unit

    constructor(context: Context, confirmInvoke: () -> Unit) : super(context) {
        this.confirmInvoke = confirmInvoke
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_agreement)
        // With both settings off, the back key and outside touches do nothing, so only the cancel
        // or confirm buttons end the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val tvContent : TextView = findViewById(R.id.tv_content)

        val content = context.resources.getString(R.string.agreement_content)
        val contentStyle = SpannableStringBuilder(content)

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                NewsDetailActivity.start(context, "", "隐私协议", MyConstant.SHOW_USER_INFO_URL)
            }
        }
        // The range runs from the first 《 to just past the first 》, so both brackets are inside
        // it: brackets at 4 and 6 give the range 4 to 7. If agreement_content lacks either
        // bracket, indexOf returns -1 and setSpan throws.
        contentStyle.setSpan(
            clickableSpan,
            content.indexOf("《"),
            content.indexOf("》") + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        contentStyle.setSpan(
            NoUnderlineSpan(),
            content.indexOf("《"),
            content.indexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val color = Color.parseColor("#E5342B")
        val colorSpan = ForegroundColorSpan(color)
        contentStyle.setSpan(
            colorSpan,
            content.indexOf("《"),
            content.indexOf("》") + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        tvContent.text = contentStyle
        //设置TextView可点击
        tvContent.movementMethod = LinkMovementMethod.getInstance()

        val tvPrivacy: TextView = findViewById(R.id.tv_privacy)
        // Ignore repeated clicks within 800 ms
        tvPrivacy.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Only a Checkable view skips the time check, and a plain TextView is not one. For
            // example, a second tap 500 ms after the first is dropped.
            if (currentTimeMillis - tvPrivacy.lastClickTime > 800L || tvPrivacy is Checkable) {
                tvPrivacy.lastClickTime = currentTimeMillis
                NewsDetailActivity.start(context, "", "隐私协议", MyConstant.SHOW_USER_INFO_URL)
            }
        }
        // This span only colors the text. Taps on tv_privacy reach the whole-view listener above,
        // and the layout text must contain both brackets.
        val privacyStyle = SpannableStringBuilder(tvPrivacy.text)
        privacyStyle.setSpan(
            colorSpan,
            tvPrivacy.text.indexOf("《"),
            tvPrivacy.text.indexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPrivacy.text = privacyStyle
        val tvCancel : TextView = findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvCancel.lastClickTime > 800L || tvCancel is Checkable) {
                tvCancel.lastClickTime = currentTimeMillis
                // Declining ends the whole process rather than only closing the dialog.
                Process.killProcess(Process.myPid());
                exitProcess(0)
            }
        }
        val cb : CheckBox = findViewById(R.id.cb)
        val tvConfirm : TextView = findViewById(R.id.tv_confirm)
        tvConfirm.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvConfirm.lastClickTime > 800L || tvConfirm is Checkable) {
                tvConfirm.lastClickTime = currentTimeMillis
                // If the box is not ticked, nothing is saved and the dialog stays open; only a
                // toast is shown.
                if (cb.isChecked) {
                    // The key is also stored as its own value.
                    CacheDiskStaticUtils.put(AGREEMENT_FIRST, AGREEMENT_FIRST)
                    dismiss()
                    confirmInvoke()
                }else{
                    Toast.makeText(context, "请勾选同意《隐私政策》",Toast.LENGTH_SHORT).show()
                }
            }
        }

    }


    companion object{
        const val AGREEMENT_FIRST = "first_open_agreement"
    }
}
