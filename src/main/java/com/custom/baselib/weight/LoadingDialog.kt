/*
 * Builds a loading dialog: a Builder collects the message text, whether the message shows, and the
 * two cancel flags. create() then inflates dialog_loading, applies those settings to a
 * LoadingDialog themed with MyDialogStyle and returns it. The dialog keeps a reference to the
 * builder that made it.
 */
package com.custom.baselib.weight

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.custom.baselib.R

@SuppressLint("InflateParams")
class LoadingDialog(context: Context, themeResId: Int, var builder: Builder) :
    Dialog(context, themeResId) {

    class Builder(private val context: Context) {
        private lateinit var message: String
        private var isShowMessage = false
        private var isCancelable = false
        private var isCancelOutside = false

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setShowMessage(isShowMessage: Boolean): Builder {
            this.isShowMessage = isShowMessage
            return this
        }

        fun setCancelable(isCancelable: Boolean): Builder {
            this.isCancelable = isCancelable
            return this
        }

        fun setCancelOutside(isCancelOutside: Boolean): Builder {
            this.isCancelOutside = isCancelOutside
            return this
        }

        fun create(): LoadingDialog {
            val inflater = LayoutInflater.from(context)
            // Inflating with a null parent drops the root element's layout_ attributes, which is
            // why the InflateParams lint warning is suppressed on the class.
            val view = inflater.inflate(R.layout.dialog_loading, null)
            val dialog = LoadingDialog(context, R.style.MyDialogStyle, this)
            val tipTextView = view.findViewById<TextView>(R.id.tipTextView)
            // When isShowMessage is true, setMessage must have been called first, or reading the
            // lateinit message throws.
            if (isShowMessage) {
                tipTextView.text = message
            } else {
                tipTextView.visibility = View.GONE
            }
            dialog.setContentView(view)
            dialog.setCancelable(isCancelable)
            dialog.setCanceledOnTouchOutside(isCancelOutside)
            return dialog
        }
    }
}
