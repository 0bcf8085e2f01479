/*
 * Shows a bottom popup with a text editor and posts its text as a comment on one book. The
 * six-argument constructor stores the coroutine scope, the book id and three callbacks. onCreate
 * wires the cancel and send icons. Send runs start, then writeComment, which ends in either the
 * success or the error callback. The one-argument constructor leaves those lateinit fields unset,
 * so the send path needs the other constructor.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.content.Context
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.getContent
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodBookDetailCommentBottomPop : BottomPopupView {
    private lateinit var scope: CoroutineScope

    private lateinit var bookId: String
    private lateinit var success: (msg: String) -> Unit
    private lateinit var error: (msg: String) -> Unit
    private lateinit var start: () -> Unit

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        scope: CoroutineScope,
        id: String,
        startCallBack: () -> Unit,
        successCallBack: (msg: String) -> Unit,
        errorCallBack: (msg: String) -> Unit
    ) : super(context) {
        this.scope = scope
        this.bookId = id
        this.success = successCallBack
        this.error = errorCallBack
        this.start = startCallBack
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_float_editor
    }

    override fun onCreate() {
        super.onCreate()
        val view = findViewById<ImageView>(R.id.iv_cancel)

        view.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Clicks within 800 ms of the last accepted one are dropped, unless the view is
            // Checkable. For example, a click 500 ms after the last one does nothing.
            if (currentTimeMillis - view.lastClickTime > 800L || view is Checkable) {
                view.lastClickTime = currentTimeMillis
                dismiss()
            }
        }
        val text = findViewById<EditText>(R.id.et_write)
        text.setFocusable(true)
        text.requestFocus()
        val view1 = findViewById<ImageView>(R.id.iv_send)

        view1.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // Same debounce in inverted form: return early when the gap is at most 800 ms and the
            // view is not Checkable.
            if (currentTimeMillis - view1.lastClickTime <= 800L && view1 !is Checkable) {
                return@setOnClickListener
            }
            view1.lastClickTime = currentTimeMillis
            // Empty content never reaches the network and only reports an error to the caller.
            if (text.getContent().isEmpty()) {
                error.invoke("请输入评论")
                return@setOnClickListener
            }
            // start fires before the coroutine is launched, so it always runs ahead of success or
            // error.
            start.invoke()
            writeComment(
                scope,
                text.getContent(),
                { it: String ->
                    dismiss()
                    success.invoke(it)
                    text.setText("")
                },
                {
                    error.invoke(it)
                })
        }
    }

    fun writeComment(
        scope: CoroutineScope,
        content: String,
        success: (msg: String) -> Unit,
        error: (msg: String) -> Unit
    ): Job {
        // These success and error parameters shadow the fields. A failure inside the coroutine
        // goes to the CustomExceptionHandler, which passes e.msg to the error argument.
        return scope.launch(CustomExceptionHandler { e -> error.invoke(e.msg) }) {
            val hashMap = HashMap<String, String>()
            hashMap["shareId"] = bookId
            hashMap["commentContent"] = content
            // The request runs on the IO dispatcher. The result returns to the scope's own
            // dispatcher, so success is invoked there.
            val baseResponse = withContext(Dispatchers.IO) {
                HttpRepository.apiService.postGoodBookComment(MyUtils.getParam(hashMap))
            }
            success.invoke(baseResponse.msg)
        }
    }
}
