/*
 * Shows a bottom popup with a comment editor and posts the entered text for the item held in
 * bookId. The full constructor stores the scope, ids and callbacks. In onCreate, the send button
 * checks the text, calls start, then calls writeComment, which launches the request in that scope.
 * The caller hears the result only through the success or error callback.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.dialog

import android.content.Context
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView

import com.custom.baselib.utils.LogUtils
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
    /**
     * Assigned only by the full constructor; the send click path reads each of these, so that
     * constructor is the one to use.
     */
    private lateinit var scope: CoroutineScope
    private lateinit var success: (String) -> Unit
    private lateinit var error: (String) -> Unit
    private lateinit var start: () -> Unit
    private lateinit var bookId: String
    private lateinit var type: String

    constructor(
        context: Context,
        scope: CoroutineScope,
        id: String,
        type: String,
        startCallBack: () -> Unit,
        successCallBack: (String) -> Unit,
        errorCallBack: (String) -> Unit
    ) : super(context) {
        this.scope = scope
        this.bookId = id
        this.success = successCallBack
        this.error = errorCallBack
        this.start = startCallBack
        this.type = type
    }

    constructor(context: Context) : super(context) {
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_float_editor
    }

    override fun onCreate() {
        super.onCreate()
        val ivCancel = findViewById<ImageView>(R.id.iv_cancel)
        // Ignore repeated clicks within 800 ms
        ivCancel.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Each view keeps its own last click time, so a tap 500 ms after the previous one is
            // dropped, while one at 900 ms passes and resets the stamp.
            if (currentTimeMillis - ivCancel.lastClickTime > 800 || ivCancel is Checkable) {
                ivCancel.lastClickTime = currentTimeMillis
                dismiss()
            }
        }
        val etWrite = findViewById<EditText>(R.id.et_write)
        etWrite.isFocusable = true
        etWrite.requestFocus()
        val ivSend = findViewById<ImageView>(R.id.iv_send)
        ivSend.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ivSend.lastClickTime > 800 || ivSend is Checkable) {
                ivSend.lastClickTime = currentTimeMillis
                val input = etWrite.getContent()
                // Empty text, or text under 100 characters, goes to the error callback with no
                // request; start fires only after both checks pass.
                if (input.isEmpty()) {
                    error("请输入评论")
                } else if (input.length < 100) {
                    error("评论内容字数不得小于100字")
                } else {
                    start()
                    // On success the popup closes before the caller's success callback runs, and
                    // the editor is cleared last.
                    writeComment(scope, etWrite.getContent(), {
                        dismiss()
                        success.invoke(it)
                        etWrite.setText("")
                    }, {
                        error.invoke(it)
                    })
                }
            }
        }
    }

    fun writeComment(
        scope: CoroutineScope,
        content: String,
        success: (String) -> Unit,
        error: (String) -> Unit
    ): Job = scope.launch(
        CustomExceptionHandler {
            // This handler gets failures from the launched block and hands their msg to error;
            // success is then never reached.
            error(it.msg)
        }
    ) {
        LogUtils.d("type:$type")
        // Type "0" posts a good-book comment keyed by shareId; any other type posts an audio
        // comment keyed by relationId, with commentType fixed to "1".
        val response = if (type == "0") {
            val paramMap = hashMapOf<String, String>()
            withContext(Dispatchers.IO) {
                paramMap["shareId"] = bookId
                paramMap["commentContent"] = content
                HttpRepository.apiService.postGoodBookComment(MyUtils.getParam(paramMap))
            }
        } else {
            val paramMap = hashMapOf<String, String>()
            paramMap["relationId"] = bookId
            paramMap["commentContent"] = content
            paramMap["commentType"] = "1"
            withContext(Dispatchers.IO) {
                HttpRepository.apiService.sendAudioComment(MyUtils.getParam(paramMap))
            }
        }
        // This runs after withContext returns to the scope's own dispatcher, so the callback runs
        // off the IO thread.
        success(response.msg)
    }
}
