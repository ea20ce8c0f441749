/*
 * Adds a watermark FrameLayout, whose background is the given drawable, to a ViewGroup. The target
 * is vg, or the activity's content view when vg is null. The new view is appended as the
 * container's last child.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Description:水印
 */
object WaterMarkUtil {

    @JvmStatic
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setWaterMarkView(activity: Activity, drawable: Int, vg: ViewGroup?) {
        val width: Int = ScreenUtils.getScreenWidth(activity)

        // A null vg falls back to the activity's content view.
        val container = vg ?: activity.findViewById<ViewGroup>(android.R.id.content)

        // 水印图片
        val waterMark = FrameLayout(activity)

        //获取布局参数
        val linlp = FrameLayout.LayoutParams((width / 1.5).toInt(), width / 2)

        linlp.gravity = Gravity.CENTER
        waterMark.layoutParams = linlp

        waterMark.background = activity.resources.getDrawable(drawable)

        container?.addView(waterMark)
    }

    @JvmStatic
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setWaterMarkView1(activity: Activity, drawable: Int, vg: ViewGroup?, topMargin:Int) : FrameLayout {

        val container = vg ?: activity.findViewById<ViewGroup>(android.R.id.content)

        // 水印图片
        val waterMark = FrameLayout(activity)

        //获取布局参数
        val linlp = FrameLayout.LayoutParams(-1, -1)

        linlp.gravity = Gravity.CENTER
        linlp.setMargins(0, topMargin, 0, 0)
        waterMark.layoutParams = linlp

        waterMark.background = activity.resources.getDrawable(drawable)

        container?.addView(waterMark)

        // Returns the added view to the caller.
        return waterMark
    }
}
