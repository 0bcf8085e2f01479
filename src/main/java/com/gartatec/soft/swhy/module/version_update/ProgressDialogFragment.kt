/*
 * Wraps a MyProgressDialog in a DialogFragment, so the fragment manager controls when it is shown
 * while callers push values through setProgress. onCreate builds the dialog from the host
 * activity. onCreateDialog returns that same instance, and show adds the fragment in its own
 * transaction.
 */
package com.gartatec.soft.swhy.module.version_update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.gartatec.soft.swhy.weight.MyProgressDialog

/**
 * The dialog is created once in onCreate and returned by onCreateDialog. Calling setProgress
 * before onCreate throws because progressDialog is still uninitialized.
 */
class ProgressDialogFragment : DialogFragment() {
    private lateinit var mContext: Context
    private lateinit var progressDialog: MyProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity as Context
        progressDialog = MyProgressDialog(mContext)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return progressDialog
    }

    fun setProgress(progress: Int){
        progressDialog.setProgress(progress)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // Allowing state loss lets show run even after the host has saved its state, where a plain
        // commit would throw. The cost is that the add may be dropped when the host is restored.
        ft.commitAllowingStateLoss()
    }
}
