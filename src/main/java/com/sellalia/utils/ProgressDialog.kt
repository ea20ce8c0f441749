/*
 * A progress dialog with a transparent window and a custom layout. Its views are bound in
 * onCreate, so every setter must run after the dialog is created, or the lateinit fields throw.
 * The action text forwards clicks to an optional SingleChoiceDialog listener, and callers track
 * batch-sending progress in three public counters.
 */
package com.sellalia.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.sellalia.R
import com.sellalia.common.view.SingleChoiceDialog

class ProgressDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private lateinit var progressBar: ProgressBar
    private lateinit var tv_progress_percent: TextView
    private lateinit var tv_progress_name: TextView
    private lateinit var tvAction: TextView
    private lateinit var tvTitle: TextView

    private var actionClickListener: SingleChoiceDialog.IOnClickListener? = null
    /**
     * Plain counters for callers to keep; nothing in this class reads or updates them.
     */
    var divideAllNum = 0
    var divideNum = 0
    var curSendNum = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.ql_order_progress_dialog)
        progressBar = findViewById(R.id.progressBar)!!
        tv_progress_percent = findViewById(R.id.tv_progress_percent)!!
        tv_progress_name = findViewById(R.id.tv_progress_name)!!
        tvAction = findViewById(R.id.tv_action)!!
        tvTitle = findViewById(R.id.tv_title)!!
        tvAction.setOnClickListener {
            // The listener gets no real choice, only an empty string and -1, and clicks before a
            // listener is set do nothing.
            actionClickListener?.onChoose("", -1)
        }
    }

    /**
     * Overload taking String; it writes to the layout's title view rather than going through
     * Dialog's own window title.
     */
    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setActionTitle(title: String) {
        tvAction.text = title
    }

    fun setActionListener(actionClickListener: SingleChoiceDialog.IOnClickListener) {
        this.actionClickListener = actionClickListener;
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setProgressTitle(title: String) {
        tv_progress_name.text = title
    }

    fun setMaxProgress(maxProgress: Int) {
        progressBar.max = maxProgress
    }

    fun setProgressPercent(percent: String) {
        tv_progress_percent.text = percent
    }

    fun setActionTextColor(color: Int) {
        // Expects a color resource id, which is resolved through the context's resources, not a
        // raw color value.
        tvAction.setTextColor(context.resources.getColor(color))
    }

}
