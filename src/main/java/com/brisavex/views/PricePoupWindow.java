/*
 * A popup price keypad for an order screen lets the user either pick a named price type from a row
 * of buttons or type a numeric price, and reports every change through KbPriceClickListener. The
 * constructor inflates the layout and calls initViews, which wires the type buttons to onClick,
 * the digit and point keys to digitClickListener, and delete, plus and minus to stepClickListener,
 * then calls restoreState. Shared state is inputBuffer, priceType and inputActive: choosing a type
 * clears the buffer and sends the label, while typing fills the buffer and sends its text. Plus
 * and minus step a typed number locally, but hand the step to the host through onPriceStep when
 * only certain labels are selected. toggleAboveView and toggleAtBottom show or dismiss the window.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;

/**
 * Extends PopupWindow so the host can show it relative to a view, and acts as the click listener
 * for every price type button.
 */
public class PricePoupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Used to reach the layout inflater and, on API level 21, the navigation bar offset in
     * toggleAtBottom.
     */
    private Context context;
    /**
     * The inflated keypad layout; every button lookup and the measurement in toggleAboveView go
     * through it.
     */
    private View contentView;
    /**
     * Receives every price change and step request; it may stay null, in which case changes are
     * only kept in this window's own fields.
     */
    private KbPriceClickListener priceClickListener;

    private Button dsjButton;// 对手价
    private Button gdjButton;// 挂单价
    private Button ztjButton;// 涨停价
    private Button dtjButton;// 跌停价
    private Button sjzxButton;// 市价转限
    private Button sjfokButton;// 市价FOK
    private Button sjiocButton;// 市价IOC
    private Button zjjButton;// 中间价

    /**
     * 上证
     */
    LinearLayout layoutSh;
    private Button sz1Button;// 对方最优价
    private Button sz2Button;// 本方最优价
    private Button sz3Button;// 即时成交剩余撤销
    private Button sz4Button; // 五档即成剩撤
    private Button sz5Button;// 全额成交或撤销
    private Button zjj1Button;// 中间价

    /**
     * 深圳
     */
    LinearLayout layoutSz;
    /**
     * Picks which extra button row is shown: 1 or 18 shows layoutSh, 2 or 19 shows layoutSz, and
     * any other value hides both.
     */
    private int marketType;

    /**
     * Holds the typed price text, at most 7 characters including the point, e.g. "1234.56"; it is
     * emptied whenever a named price type is chosen.
     */
    private StringBuilder inputBuffer = new StringBuilder();

    /**
     * The selected price label, or the numeric text passed in when the window is built or restored
     * with inputActive true.
     */
    private String priceType = "";
    /**
     * True while inputBuffer holds a typed number; plus and minus then step that number instead of
     * asking the host, and no type button is highlighted.
     */
    private boolean inputActive = false;

    /**
     * Scale applied to the results of plus and minus, so with 2 a stepped price always has two
     * decimal places; typed digits are not limited by it.
     */
    private int decimalDigits = 1;

    /**
     * focusable is passed straight to the window, and priceType doubles as the initial numeric
     * text when inputActive is true.
     */
    public PricePoupWindow(Context context, String priceType, boolean inputActive, int decimalDigits, int marketType, boolean focusable) {
        this.context = context;
        this.inputActive = inputActive;
        this.priceType = priceType;
        this.decimalDigits = decimalDigits;
        this.marketType = marketType;

        // Seeds the buffer; restoreState, reached through initViews, replaces the buffer rather
        // than appending to it, so the text is not doubled.
        if (inputActive) {
            inputBuffer.append(priceType);
        }

        //设置contentView
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_keyboard_price_new, null);
        setContentView(contentView);
        //设置弹出窗体的大小
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(focusable);
        this.setOutsideTouchable(false);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.update();
        //设置弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_Dialog);

        // The close icon only dismisses the window; it does not notify the listener.
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(view -> dismiss());

        // Must run after setContentView, since it finds every button inside contentView.
        initViews();
    }

    /**
     * onPriceChanged receives either typed number text or a type label such as "对手价", so the host
     * has to tell them apart; onPriceStep asks the host to move a label-based price up or down.
     */
    public interface KbPriceClickListener {
        void onPriceChanged(String price);

        void onPriceStep(boolean bIsAdd);
    }

    public void setPriceClickListener(KbPriceClickListener priceClickListener) {
        this.priceClickListener = priceClickListener;
    }

    /**
     * Appends one digit or the point and, only when something was appended, marks the input
     * active, clears every type highlight and sends the new text.
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The 7-character cap is checked before the key is identified, so a full buffer also
            // ignores the point.
            if (inputBuffer.length() >= 7) {
                return;
            }

            int id = v.getId();
            // Every digit key, zero included, is refused while the buffer is exactly "0", which
            // prevents leading zeros such as "05"; the point is still accepted there, giving "0.".
            if (id == R.id.btn_0) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("0");
            } else if (id == R.id.btn_1) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("1");
            } else if (id == R.id.btn_2) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("2");
            } else if (id == R.id.btn_3) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("3");
            } else if (id == R.id.btn_4) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("4");
            } else if (id == R.id.btn_5) {// 5
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("5");
            } else if (id == R.id.btn_6) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("6");
            } else if (id == R.id.btn_7) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("7");
            } else if (id == R.id.btn_8) {// 8
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("8");
            } else if (id == R.id.btn_9) {// 9
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("9");
            } else if (id == R.id.iv_point) {
                // A point needs a leading digit and may appear only once, so "12" becomes "12."
                // but "12.5" ignores a second point.
                if (inputBuffer.length() == 0 || inputBuffer.toString().contains(".")) {
                    return;
                }
                inputBuffer.append(".");
            }
            // Reached only when a character was appended; each refused key returns above without
            // telling the listener.
            inputActive = true;
            setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, false, false, false);

            if (priceClickListener != null) {
                priceClickListener.onPriceChanged(inputBuffer.toString());
            }

        }
    };

    /**
     * Handles delete, plus and minus; after a delete or a successful local step the listener gets
     * the current buffer, even when it is empty.
     */
    private View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_del) {
                if (inputBuffer.length() > 0) {
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                }
                // Emptying the buffer drops back to the inactive state, so the next plus or minus
                // goes to the host instead of parsing an empty string.
                if (inputBuffer.length() == 0) {
                    inputActive = false;
                }
            } else if (id == R.id.iv_plus) {
                // 如果没有价格输入的情况下 改变价格类型
                if (!inputActive) {

                    if (!StringUtils.isEmpty(priceType) && (
                            StringUtils.isEqual(priceType.trim(), "对手价") ||
                                    StringUtils.isEqual(priceType.trim(), "挂单价") ||
                                    StringUtils.isEqual(priceType.trim(), "涨停价") ||
                                    StringUtils.isEqual(priceType.trim(), "跌停价") ||
                                    StringUtils.isEqual(priceType.trim(), "中间价")
                    )
                    ) {
                        if (priceClickListener != null) {
                            priceClickListener.onPriceStep(true);
                        }
                    }

                    return;
                }

                // The buffer must parse as a BigDecimal here; text ending in a point, such as
                // "12.", parses as 12. The step amount comes from NumConverter.Int2Decimal for
                // decimalDigits, and setScale with HALF_UP fixes the number of decimal places in
                // the result.
                String newPrice = (new BigDecimal(inputBuffer.toString())).add(
                        new BigDecimal(NumConverter.Int2Decimal(1.0F, decimalDigits, decimalDigits))
                ).setScale(decimalDigits, BigDecimal.ROUND_HALF_UP).toString();

                // The stepped result is dropped, not truncated, when it would break the
                // 7-character cap. With decimalDigits 4, "100.0000" is 8 chars, so the step is
                // ignored and the buffer keeps its old value.
                if (newPrice.length() > 7) {
                    return;
                }

                // Replacing the whole buffer makes the stepped value the new typed text, so
                // repeated presses keep stepping from it.
                inputBuffer.replace(0, inputBuffer.length(), newPrice);

            } else if (id == R.id.iv_minus) {// -
                // 如果没有价格输入的情况下 改变价格类型
                if (!inputActive) {

                    if (!StringUtils.isEmpty(priceType) && (
                            StringUtils.isEqual(priceType.trim(), "对手价") ||
                                    StringUtils.isEqual(priceType.trim(), "挂单价") ||
                                    StringUtils.isEqual(priceType.trim(), "涨停价") ||
                                    StringUtils.isEqual(priceType.trim(), "跌停价") ||
                                    StringUtils.isEqual(priceType.trim(), "中间价")
                        )
                    ) {
                        if (priceClickListener != null) {
                            priceClickListener.onPriceStep(false);
                        }
                    }

                    return;
                }

                // Same parse, step amount and rounding as plus, with subtraction instead of
                // addition.
                String newPrice = (new BigDecimal(inputBuffer.toString())).subtract(
                        new BigDecimal(NumConverter.Int2Decimal(1.0F, decimalDigits, decimalDigits))
                ).setScale(decimalDigits, BigDecimal.ROUND_HALF_UP).toString();

                // As with plus, a result longer than 7 characters, such as "10000.00", is dropped
                // and the buffer keeps its old text.
                if (newPrice.length() > 7) {
                    return;
                }

                inputBuffer.replace(0, inputBuffer.length(), newPrice);
            }

            if (priceClickListener != null) {
                priceClickListener.onPriceChanged(inputBuffer.toString());
            }

        }
    };

    /**
     * Handles every price type button: it sets priceType to that button's label, highlights only
     * that button, clears the buffer and sends the label to the listener.
     */
    @Override
    public void onClick(View view) {
        // 如果是选择类型的按钮，清空输入buffer
        inputActive = false;

        int id = view.getId();
        if (id == R.id.btn_dsj) {
            priceType = "对手价";
            setSelectedButtons(true, false, false, false, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_gdj) {
            priceType = "挂单价";
            setSelectedButtons(false, true, false, false, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_ztj) {
            priceType = "涨停价";
            setSelectedButtons(false, false, true, false, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_dtj) {
            priceType = "跌停价";
            setSelectedButtons(false, false, false, true, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjzx) {
            priceType = "市价转限";
            setSelectedButtons(false, false, false, false, true, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjfok) {
            priceType = "市价FOK";
            setSelectedButtons(false, false, false, false, false, true, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjioc) {
            priceType = "市价IOC";
            setSelectedButtons(false, false, false, false, false, false, true, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_zjj) {
            priceType = "中间价";
            setSelectedButtons(false, false, false, false, false, false, false, true, false, false, false, false, false, false);
        } else if (id == R.id.btn_sz1) {
            priceType = "对方最优价";
            setSelectedButtons(false, false, false, false, false, false, false, false, true, false, false, false, false, false);
        } else if (id == R.id.btn_sz2) {
            priceType = "本方最优价";
            setSelectedButtons(false, false, false, false, false, false, false, false, false, true, false, false, false, false);
        } else if (id == R.id.btn_sz3) {
            priceType = "即时成交剩余撤销";
            setSelectedButtons(false, false, false, false, false, false, false, false, false, false, true, false, false, false);
        } else if (id == R.id.btn_sz4) {
            priceType = "五档即成剩撤";
            setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, true, false, false);
        } else if (id == R.id.btn_sz5) {
            priceType = "全额成交或撤销";
            setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, false, true, false);
        } else if (id == R.id.btn_zjj1) {
            // btn_zjj1 sets the same label as btn_zjj, so the listener receives identical text for
            // both buttons.
            priceType = "中间价";
            setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, false, false, true);
        }

        // Cleared after the label is set, so a later digit starts a new number rather than
        // appending to an old one.
        inputBuffer.delete(0, inputBuffer.length());

        if (priceClickListener != null) {
            priceClickListener.onPriceChanged(priceType);
        }

    }


    /**
     * Shows at most one of the two rows based on marketType, e.g. 18 shows layoutSh and hides
     * layoutSz; it must not run before initViews has found both layouts.
     */
    private void updateLayoutVisibility() {
        layoutSh.setVisibility(View.GONE);
        layoutSz.setVisibility(View.GONE);
        layoutSh.setVisibility((marketType == 1) || (marketType == 18) ? View.VISIBLE : View.GONE);
        layoutSz.setVisibility((marketType == 2) || (marketType == 19) ? View.VISIBLE : View.GONE);
    }

    /**
     * Places the popup so its bottom edge meets the top of the given view: with that view's top at
     * y 1200 and a content height of 500, the window is shown at y 700. Calling it again while
     * showing dismisses it.
     */
    public void toggleAboveView(View extendedToBtn) {
        int[] location = new int[2];
        // measure(0, 0) asks for the unconstrained natural size; it runs on each call, so the
        // height reflects whichever rows updateLayoutVisibility left visible.
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();

        extendedToBtn.getLocationOnScreen(location);
        if (!isShowing()) {
            showAtLocation(extendedToBtn, Gravity.NO_GRAVITY, 0, location[1] - height);
        } else {
            dismiss();
        }
    }

    /**
     * Binds every button, then calls restoreState last, since restoreState calls
     * setSelectedButtons, which needs all fourteen type buttons already found.
     */
    private void initViews() {

        layoutSh = (LinearLayout) contentView.findViewById(R.id.ll_sh);
        layoutSz = (LinearLayout) contentView.findViewById(R.id.ll_sz);
        // The row layouts are found first because updateLayoutVisibility dereferences both.
        updateLayoutVisibility();

        dsjButton = (Button) contentView.findViewById(R.id.btn_dsj);
        gdjButton = (Button) contentView.findViewById(R.id.btn_gdj);
        ztjButton = (Button) contentView.findViewById(R.id.btn_ztj);
        dtjButton = (Button) contentView.findViewById(R.id.btn_dtj);
        sjzxButton = (Button) contentView.findViewById(R.id.btn_sjzx);
        sjfokButton = (Button) contentView.findViewById(R.id.btn_sjfok);
        sjiocButton = (Button) contentView.findViewById(R.id.btn_sjioc);
        zjjButton = (Button) contentView.findViewById(R.id.btn_zjj);

        sz1Button = (Button) contentView.findViewById(R.id.btn_sz1);
        sz2Button = (Button) contentView.findViewById(R.id.btn_sz2);
        sz3Button = (Button) contentView.findViewById(R.id.btn_sz3);
        sz4Button = (Button) contentView.findViewById(R.id.btn_sz4);
        sz5Button = (Button) contentView.findViewById(R.id.btn_sz5);
        zjj1Button = (Button) contentView.findViewById(R.id.btn_zjj1);

        // 价格类型按钮点击
        dsjButton.setOnClickListener(this);
        gdjButton.setOnClickListener(this);
        ztjButton.setOnClickListener(this);
        dtjButton.setOnClickListener(this);
        zjjButton.setOnClickListener(this);
        sjzxButton.setOnClickListener(this);
        sjfokButton.setOnClickListener(this);
        sjiocButton.setOnClickListener(this);
        sz1Button.setOnClickListener(this);
        sz2Button.setOnClickListener(this);
        sz3Button.setOnClickListener(this);
        sz4Button.setOnClickListener(this);
        sz5Button.setOnClickListener(this);
        zjj1Button.setOnClickListener(this);

        // 输入按钮点击
        contentView.findViewById(R.id.btn_0).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.iv_point).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.iv_del).setOnClickListener(stepClickListener);
        contentView.findViewById(R.id.iv_plus).setOnClickListener(stepClickListener);
        contentView.findViewById(R.id.iv_minus).setOnClickListener(stepClickListener);

        restoreState(priceType, inputActive, decimalDigits, marketType);
    }

    /**
     * Shows the popup at the bottom of the window holding the given view, or dismisses it if it is
     * already showing.
     */
    public void toggleAtBottom(View extendedToBtn) {
        if (!isShowing()) {
            // Only on API level 21 is the popup raised by the value
            // DensityUtils.getNavigationBarHeight returns; every other level uses an offset of 0.
            if (Build.VERSION.SDK_INT == 21) {
                showAtLocation(extendedToBtn, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(extendedToBtn, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    /**
     * Public so the host can reuse one window for a new order state; it overwrites all four fields
     * and rebuilds the buffer and highlights without notifying the listener.
     */
    public void restoreState(String priceType, boolean inputActive, int decimalDigits, int marketType) {
        this.priceType = priceType;
        this.inputActive = inputActive;
        this.decimalDigits = decimalDigits;
        this.marketType = marketType;

        // With inputActive the passed text becomes the typed number, so it must be numeric text
        // for later plus and minus presses to parse it.
        if (inputActive) {
            inputBuffer.replace(0, inputBuffer.length(), priceType);
        } else {
            inputBuffer.delete(0, inputBuffer.length());
        }

        updateLayoutVisibility();
        // All highlights are cleared first, so an unknown or empty label, or active input, leaves
        // no button selected.
        setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, false, false, false);

        // Matching trims the label, so " 对手价 " still selects btn_dsj, and the first matching
        // branch wins.
        if (!inputActive && !StringUtils.isEmpty(priceType)) {
            if (StringUtils.isEqual("对手价", priceType.trim())) {
                setSelectedButtons(true, false, false, false, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("挂单价", priceType.trim())) {
                setSelectedButtons(false, true, false, false, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("涨停价", priceType.trim())) {
                setSelectedButtons(false, false, true, false, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("跌停价", priceType.trim())) {
                setSelectedButtons(false, false, false, true, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("市价转限", priceType.trim())) {
                setSelectedButtons(false, false, false, false, true, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("市价FOK", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, true, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("市价IOC", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, true, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("中间价", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, false, true, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("对方最优价", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, false, false, true, false, false, false, false, false);
            } else if (StringUtils.isEqual("本方最优价", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, false, false, false, true, false, false, false, false);
            } else if (StringUtils.isEqual("即时成交剩余撤销", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, false, false, false, false, true, false, false, false);
            } else if (StringUtils.isEqual("五档即成剩撤", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, true, false, false);
            } else if (StringUtils.isEqual("全额成交或撤销", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, false, true, false);
            } else if (StringUtils.isEqual("中间价", priceType.trim())) {
                setSelectedButtons(false, false, false, false, false, false, false, false, false, false, false, false, false, true);
            }
        }
    }

    /**
     * Sets the selected state of all fourteen type buttons at once; the flags follow the field
     * order dsj through zjj1, so a single true gives one highlight and all false clears every one.
     */
    private void setSelectedButtons(boolean dsj, boolean gdj, boolean ztj, boolean dtj, boolean sjzx, boolean sjfok, boolean sjioc, boolean zjj, boolean sz1, boolean sz2, boolean sz3, boolean sz4, boolean sz5, boolean zjj1) {
        dsjButton.setSelected(dsj);
        gdjButton.setSelected(gdj);
        ztjButton.setSelected(ztj);
        dtjButton.setSelected(dtj);
        sjzxButton.setSelected(sjzx);
        sjfokButton.setSelected(sjfok);
        sjiocButton.setSelected(sjioc);
        zjjButton.setSelected(zjj);
        sz1Button.setSelected(sz1);
        sz2Button.setSelected(sz2);
        sz3Button.setSelected(sz3);
        sz4Button.setSelected(sz4);
        sz5Button.setSelected(sz5);
        zjj1Button.setSelected(zjj1);
    }
}
