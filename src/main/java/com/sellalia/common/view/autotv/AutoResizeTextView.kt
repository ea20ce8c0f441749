package com.sellalia.common.view.autotv

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shrinks text between minTextSize and maxTextSize so it fits the padded area. Lines may break
 * only at a space, hyphen or newline.
 */
class AutoResizeTextView : AppCompatTextView {
    //由于直接使用android:maxLines设置的行数，不能正确获取当前文本为几行。因此ResizeTextView
    //单独记录了maxLines。
    private var maxLines = 0
    private var minTextSize: Float
    private var maxTextSize: Float
    private var sizingEnabled: Boolean
    private var lineSpacingMultiplier = getLineSpacingMultiplier()
    private var lineSpacingAdd = getLineSpacingExtra()
    private var textPaint: TextPaint
    private val availableSpace = RectF()
    private var viewWidth = 0

    private interface SizeTester {
        /**
         * measure
         *
         * This method is called in the loop that adjusts/tests size and expects
         * Result codes:
         * +: Result is to big (next iteration should test lower value)
         * 0: Result fits (next iteration should return this result)
         * -: Result is to small (next iteration should test bigger value)
         *
         * @param suggestedSize Size to be tested
         * @return Testresult. +: next smaller size; -. next larger size; 0: Fits!
         */
        fun measure(suggestedSize: Int, availableSpace: RectF): Int
    }

    /**
     * 文本控件的maxLines参数设置文本的总行数，此时无法获知setMaxLines(n)中，参数n具体是多少
     * 此方法重载了原有maxLines参数，可以正确获取设置的最大行数
     */
    override fun getMaxLines(): Int {
        return maxLines
    }

    /**
     * Re size the font so the specified text fits in the text box * assuming the text box is the specified width.
     */
    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle) {}
    /**
     * Until sizingEnabled is set at the end, autofit returns at once. Overrides called from the
     * superclass constructor therefore never measure with unset fields.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        //Minimum text size for this text view
        val sp = 12
        // The default lower bound is 12sp in pixels, for example 36px at density 3.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)
        //Max text size - default is what is specified in parent
        //We use parent textSize attribute, to ensure we fit inside the area designated
        //by parent.
        maxTextSize = textSize
        // A separate paint for measuring, so probing sizes never changes the drawn paint.
        textPaint = TextPaint(paint)
        // -1 means no line limit. measure then checks only width and height.
        if (maxLines == 0) {
            //No value was assigned during construction
            maxLines = -1
        }
        //Sizing enabled now
        sizingEnabled = true
    }

    /**Reduce the text size to fit.*/
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Refit only when the size really changes.
        if (width != oldWidth || height != oldHeight) {
            autofit()
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        autofit()
    }

    override fun setAllCaps(allCaps: Boolean) {
        super.setAllCaps(allCaps)
        autofit()
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        // Stored for StaticLayout measurement. This does not refit by itself.
        lineSpacingMultiplier = mult
        lineSpacingAdd = add
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        maxLines = lines
        autofit()
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        this.maxLines = maxLines
        autofit()
    }

    /**
     * Set the lower text size limit and refit the text
     */
    public fun setMinTextSize(minTextSize: Float) {
        // Taken as pixels, unlike the 12sp default.
        this.minTextSize = minTextSize
        autofit()
    }

    override fun setSingleLine() {
        super.setSingleLine()
        maxLines = 1
        autofit()
    }

    override fun setSingleLine(singleLine: Boolean) {
        super.setSingleLine(singleLine)
        if (singleLine) {
            maxLines = 1
        } else {
            // -1 removes the line limit.
            maxLines = -1
        }
        autofit()
    }

    /**
     * Override the set text size to update our internal reference values
     */
    public override fun setTextSize(size: Float) {
        // The size is kept in pixels as the upper bound. The shown size is set only through
        // autofit.
        maxTextSize = size
        autofit()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        autofit()
    }

    override fun setTextSize(unit: Int, size: Float) {
        val c = context
        val r: Resources = if (c == null) {
            Resources.getSystem()
        } else {
            c.resources
        }
        maxTextSize = TypedValue
            .applyDimension(unit, size, r.displayMetrics)
        autofit()
    }

    private fun setTextSizeToFit(lineSpacing: Int) {
        // lineSpacing is passed as the lower bound of the search.
        val newTextSize = findLargestFit(lineSpacing, maxTextSize.toInt(), sizeTester, availableSpace)
        // Calls super so that maxTextSize stays unchanged. Sizes are pixels, hence
        // COMPLEX_UNIT_PX.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize.toFloat())
    }

    /**
     * Fitting algorithm
     */
    private fun autofit() {
        //Make sure that we don't loop back
        if (!sizingEnabled) return
        //Work with a fixed sized value
        val targetTextSize = minTextSize.toInt()
        //Get reference to available space
        val availableHeight = measuredHeight - compoundPaddingBottom - compoundPaddingTop
        // viewWidth is also the wrap width of the StaticLayout in sizeTester.
        viewWidth = measuredWidth - compoundPaddingLeft - compoundPaddingRight
        //No room
        if (viewWidth <= 0) return

        //Copy the original paint
        textPaint = TextPaint(paint)
        // left and top stay 0, which matches textBounds being moved to the origin.
        availableSpace.right = viewWidth.toFloat()
        availableSpace.bottom = availableHeight.toFloat()
        setTextSizeToFit(targetTextSize)
    }

    /**
     * Use a binary search algoritm to find the largest text size that fit inside the
     * AvailableSpace.
     */
    private fun findLargestFit(minSize: Int, maxSize: Int, tester: SizeTester, availableSpace: RectF): Int {
        var low = minSize
        // The search covers [minSize, maxSize - 1]. If minSize >= maxSize, the loop is skipped and
        // minSize is returned.
        var high = maxSize - 1
        var answer = minSize
        var mid = 0
        var result: Int
        while (low <= high) {
            // ushr binds looser than +, so this is (low + high) / 2. For example, 36 and 47 give
            // 41.
            mid = low + high ushr 1
            result = tester.measure(mid, availableSpace)
            if (result < 0) {
                answer = low
                low = mid + 1
            } else if (result > 0) {
                high = mid - 1
                answer = high
            } else {
                // sizeTester returns only -1 or 1, so with it the loop ends by its bounds.
                return mid
            }
        }
        return answer
    }

    fun isSeparator(c: Char, next: Char): Boolean {
        // A line may end only after a space or a hyphen.
        return c == ' ' || c == '-'
    }

    companion object {}

    /**
     * Reads textPaint, viewWidth and maxLines, so autofit must set them before findLargestFit
     * runs.
     */
    private val sizeTester: SizeTester = object : SizeTester {
        private val textBounds = RectF()
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun measure(textSize: Int, availableSpace: RectF): Int {
            textPaint.textSize = textSize.toFloat()
            var result = -1
            //There is some odd interaction in TextView... Ellipsize and TransformationMethod uppercase
            //sometimes interferes. We therefore need to perform the transformation.
            val transformationMethod = transformationMethod
            val text = if (transformationMethod != null) {
                transformationMethod.getTransformation(text, this@AutoResizeTextView).toString()
            } else {
                text.toString()
            }
            // A single line is never wrapped: its height is the font spacing and its width the
            // whole text width.
            if (maxLines == 1) {
                textBounds.bottom = textPaint.fontSpacing
                textBounds.right = textPaint.measureText(text)
            } else {
                var staticLayout: StaticLayout? = null
                if (Build.VERSION.SDK_INT >= 23) {
                    val builder = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, viewWidth)
                        .setLineSpacing(lineSpacingAdd, lineSpacingMultiplier)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setIncludePad(true);
                    staticLayout = builder.build()
                } else {
                    staticLayout = StaticLayout(
                        text,
                        textPaint,
                        viewWidth,
                        Layout.Alignment.ALIGN_NORMAL,
                        lineSpacingMultiplier,
                        lineSpacingAdd,
                        true
                    )
                }
                //Ensure max lines is adhered to
                if (maxLines != -1 && staticLayout!!.lineCount > maxLines) {
                    // More lines than allowed counts as too big.
                    return 1
                }
                textBounds.bottom = staticLayout.height.toFloat()
                var maxWidth = -1
                val lineCount = staticLayout.lineCount
                for (line in 0 until lineCount) {

                    //No need to measure last line
                    //End is one char after the last
                    val end = staticLayout.getLineEnd(line)
                    if (line < lineCount - 1) {
                        // For any line but the last, end < text.length, so text[end] is in range.
                        if (end > 0) {
                            //A line may only break at a separator
                            if (text[end - 1] != '\n' && !isSeparator(text[end - 1], text[end])
                            ) {
                                // A break inside a word counts as too big, so a smaller size is
                                // tried.
                                return 1
                            }
                        }
                    }
                    //is this a maximum length line?
                    if (maxWidth < staticLayout.getLineRight(line) - staticLayout.getLineLeft(line)) {
                        maxWidth = (staticLayout.getLineRight(line) - staticLayout.getLineLeft(line)).toInt()
                    }
                }
                textBounds.right = maxWidth.toFloat()
            }
            // At the origin, contains compares only width and height.
            textBounds.offsetTo(0f, 0f)
            if (availableSpace.contains(textBounds)) {
                // Fits, so a larger size is tried next.
                result = -1
            } else {
                result = 1
            }
            return result
        }
    }
}
