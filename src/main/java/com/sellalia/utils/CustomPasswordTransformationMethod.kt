package com.sellalia.utils

import android.text.method.PasswordTransformationMethod
import android.view.View

class CustomPasswordTransformationMethod : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence?, view: View?): CharSequence {
        return CustomPasswordCharSequence(source)
    }

    private class CustomPasswordCharSequence(private val mSource: CharSequence?) : CharSequence {

        override fun get(index: Int): Char = maskCharAt(index)

        override val length: Int
            get() = mSource?.length ?: 0

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            // Slicing goes through the source, so a masked slice keeps the original range's
            // length.
            return CustomPasswordCharSequence(mSource?.subSequence(startIndex, endIndex))
        }

        // 每个字符都显示为*号
        fun maskCharAt(index: Int): Char {
            return '*'
        }
    }
}
