/*
 * Wires up the privacy-agreement link text and touch listeners that open a custom soft keyboard.
 * setCheckPrivacyView picks a TipInfor, finds the TextView and decides visibility from SDK mode
 * and broker code. It then binds a click that opens either a URL page or a detail dialog. The
 * second touch-listener overload locates the keyboard container through getKeyboardParentView on
 * every touch.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellalia.R
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.TipInfor
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils
import java.lang.reflect.Field

object ListenerUtil {
    /**
     * 这些券商代码下隐藏隐私协议入口
     */
    private val QSDM_LIST = listOf(3004, 4)


    /**
     * 设置隐私协议入口的文字、颜色和点击事件
     */
    @JvmStatic
    fun setCheckPrivacyView(activity: Activity, parentView: View?, resId: Int) {
        val tips: List<TipInfor?> = HqUtil.getPrivacyProtocol()
        // Takes the first tip, but if its title lacks 隐私 it scans for the first tip that has it.
        // If none does, the first tip stays chosen; an empty list leaves element null.
        var element: TipInfor? = null
        if (tips.isNotEmpty()) {
            element = tips[0]
            if (!element!!.title.contains("隐私")) {
                //找到标题是"隐私"的TipInfo
                for (tip in tips) {
                    if (tip!!.title.contains("隐私")) {
                        element = tip
                        break
                    }
                }
            }
        }
        var tv: TextView? = null
        // The parent view is searched first; the activity's layout is the fallback when there is
        // no parent or no match.
        if (parentView != null) {
            tv = parentView.findViewById(resId)
        }
        if (tv == null) {
            tv = activity.findViewById(resId)
        }

        if (tv != null) {
            tv.visibility = View.VISIBLE
        }

        /**
         * SDK模式或QSDM_LIST中的券商（31除外）隐藏该入口
         */
        val visible = (QlMobileApp.getInstance().isSdk
                || QSDM_LIST.contains(QlMobileApp.getInstance().getQSIDFromMIniFile()))

        // With the current list, code 31 can only reach this branch in SDK mode. For example, SDK
        // mode with code 31 stays visible, while code 4 without SDK mode is hidden.
        if (visible) {
            if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 31 && tv != null) {
                tv.visibility = View.GONE
            }
        }

        if (tv != null) {
            tv.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.ql_yinsi_blue, null))
        }
        if (element != null && tv != null) {
            tv.text = element!!.title
        }

        // A val copy gives the click lambda a fixed value; clicks do nothing when no tip was
        // found.
        val finalElement = element
        tv?.setOnClickListener(View.OnClickListener {
            if (finalElement == null) {
                return@OnClickListener
            }
            if (finalElement!!.isUrl) {
                PageUtils.openUrlPage(activity, finalElement!!.detailPageTitle, finalElement!!.urlOrFileName, false)
            } else {
                RiskWarningDialogUtils.getInstance().showDetailDialog(activity, finalElement!!.urlOrFileName)
            }
        })
    }

    /**
     * desc:设置软键盘的TouchListener
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun onTouchListener(keyBoardDialogUtils: KeyBoardDialogUtils, parentView: LinearLayout): View.OnTouchListener {
        return object : View.OnTouchListener {
            /**
             * The touched view must be an EditText or the cast throws. Returning true consumes
             * every touch event, so the view's own touch handling never runs.
             */
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                keyBoardDialogUtils.showKeyBoard(view as EditText, parentView)
                return true
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun onTouchListener(keyBoardDialogUtils: KeyBoardDialogUtils): View.OnTouchListener {
        return object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // The container is looked up by the id name ll_keyboard on each touch. When it is
                // found the keyboard is shown inline; otherwise it is shown as a dialog.
                val parentView = getKeyboardParentView(keyBoardDialogUtils.mContext, keyBoardDialogUtils.mRootView, "ll_keyboard")
                if (parentView != null) {
                    keyBoardDialogUtils.showKeyBoard(view as EditText, parentView as LinearLayout)
                } else {
                    keyBoardDialogUtils.showKeyBoardDialog(view as EditText)
                }
                return true
            }
        }
    }

    /**
     * 通过R类反射按名称查找软键盘容器View
     */
    private fun getKeyboardParentView(activity: Activity, parentView: View?, idName: String): View? {
        var result: View? = null
        try {
            val rClass = RClass.getRClass()
            // A missing field in optionsClass becomes null so gpClass is tried next. A missing
            // field there throws, is caught below, and gives null.
            var field: Field? = try { rClass.optionsClass?.getDeclaredField(idName) } catch (e: NoSuchFieldException) { null }
            if (field == null) {
                field = rClass.gpClass?.getDeclaredField(idName)
            }
            if (field != null) {
                if (parentView != null) {
                    result = parentView.findViewById(field.getInt(""))
                } else {
                    result = activity.findViewById(field.getInt(""))
                }
            }
        } catch (e: Exception) {
            L.e(e.message)
        }
        return result
    }
}
