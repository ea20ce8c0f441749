/*
 * Shows a modal prompt card built from the ql_toast_main layout, with a title, an optional
 * scrolling message, optional extra lines, and one or two buttons that report back through an
 * IClickCallBack. Callers either pass the content straight to a constructor or fill a Builder
 * whose build() chains into the five-argument constructor and keeps the Builder for extra styling.
 * Constructors only store values. onCreate, which Dialog runs on the first show() or create(),
 * looks up every view, fills it and wires the buttons. The public setters use those views, so they
 * work only after show() or create().
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;

import java.util.List;

/**
 * 全局提示框工具类
 */
public class DialogUtils extends Dialog {

    private String title; // 提示框标题
    private Context mContext;
    private Button btnYes;
    private Button btnNo;
    private TextView tvTitle;
    private TextView TvMsg;
    private String msg;
    private boolean trun = false;	// 是否取消第二个按钮
    private List<String> lst;
    /**
     * Used by both button listeners and set by setonClick or setEditTextItem, where the last call
     * wins; while it is null the buttons only dismiss.
     */
    private IClickCallBack icallBack = null;
    private LinearLayout llGroup;
    /**
     * Null unless the dialog came from Builder; onCreate applies button labels, title colour,
     * boldness and message gravity only when it is set.
     */
    private Builder builder = null;
    private EditText et_input;//输入框
    /**
     * Only the six-argument constructor can clear this; the other constructors leave it true.
     */
    private boolean isShowYesBtn=true;

    private View dividerLine;

    /**
     * builder.context must be non-null because it reaches the Dialog superclass; the builder field
     * is assigned after the chained constructor returns, which is still before onCreate reads it.
     */
    public DialogUtils(Builder builder) {
        this(builder.context, builder.title, builder.msg, builder.items, builder.trun);
        this.builder = builder;
    }

    public DialogUtils(Context context, String title, String msg, List<String> items, boolean trun) {
        super(context, R.style.DialogStyle);
        // A window feature has to be requested before content is set, and setContentView only
        // happens later in onCreate, so the order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.msg = msg;
        this.title = title;
        this.trun = trun;
        this.lst = items;
        mContext = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 设置背景透明
    }

    public DialogUtils(Context context, String title, String msg, List<String> items, boolean trun, boolean isShowYesBtn) {
        super(context, R.style.DialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.msg = msg;
        this.title = title;
        this.trun = trun;
        this.lst = items;
        mContext = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 设置背景透明
        this.isShowYesBtn=isShowYesBtn;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_toast_main);
        tvTitle = (TextView) findViewById(R.id.tv_toast_title);
        TvMsg = (TextView) findViewById(R.id.tv_toast_message);
        et_input = (EditText) findViewById(R.id.et_input);
        TvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());//设置msg可以滑动
        dividerLine = (View) findViewById(R.id.divider_line);
        tvTitle.setText(title);
        // A null or empty message hides the view, and the text is still assigned, so toggling
        // visibility later shows the right content.
        if(TextUtils.isEmpty(msg)){
            TvMsg.setVisibility(View.GONE);
        }else{
            TvMsg.setVisibility(View.VISIBLE);
        }
        TvMsg.setText(msg);
        llGroup = (LinearLayout) findViewById(R.id.ll_group);
        // Each string becomes its own centred, full-width TextView appended to ll_group in list
        // order; a null list adds nothing.
        if(null != lst){
            for(String ss : lst){
                TextView tv = new TextView(mContext);
                tv.setText(ss);
                // A Builder text size of 0 counts as unset and falls back to the page list
                // dimension; constructor-built dialogs always take the fallback.
                if(builder != null && builder.contextTextSize != 0) {
                    TextSizeUtils.setTextSize(tv, getContext(), builder.contextTextSize);
                } else {
                    TextSizeUtils.setTextSize(tv, getContext(), R.dimen.page_center_list_control_size);
                }
                // on the card, whose fill follows the skin: the skin's main text colour
                tv.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                tv.setGravity(Gravity.CENTER);
                ViewGroup.LayoutParams layoutPara = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llGroup.addView(tv, layoutPara);
            }
        }

        btnYes = (Button) findViewById(R.id.btn_toast_ok);
        btnNo = (Button) findViewById(R.id.btn_toast_no);
        // With trun true the cancel button and its divider are hidden and get no listener, so only
        // the confirm button can close the dialog through a click.
        if (trun) {
            btnNo.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            btnNo.setOnClickListener(v -> {
                dismiss(); //如果点击取消，此Dialog消失。
                if (icallBack != null) {
                    icallBack.onClickCancel();
                }
            });
        }
        btnYes.setHeight(5);
        btnYes.setOnClickListener(v -> {
            // As with cancel, the dialog is dismissed before the callback runs.
            dismiss();
            if (icallBack != null) {
                icallBack.onClickOk();
            }
        });

        // 扩展样式
        if (builder != null) {
            // Null or empty Builder labels keep the texts defined in the layout.
            if (!TextUtils.isEmpty(builder.btnNoStr)) {
                btnNo.setText(builder.btnNoStr);
            }
            if (!TextUtils.isEmpty(builder.btnYesStr)) {
                btnYes.setText(builder.btnYesStr);
            }
            // A title colour of 0 means unset; centring the title is applied only together with a
            // colour.
            if (builder.titleColor != 0) {
                tvTitle.setTextColor(SkinManager.getInstance().getColor(builder.titleColor));
                tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if (builder.titleBold) {
                // 如果为true,则加粗
                tvTitle.getPaint().setFakeBoldText(true);
            }
            // Applied to every Builder dialog, so the message is centred unless setMessageGravity
            // was called.
            TvMsg.setGravity(builder.messageGravity);
        }
        // Combined with trun set to true, this leaves the card with no buttons at all.
        if(!isShowYesBtn){
            btnYes.setVisibility(View.GONE);
        }
    }

    /**
     * 读取条目数组资源
     *
     * @param items 条目列表
     * @param listener 点击事件
     */
    public void setSingleChoiceItems(int items, int checkedItem, final DialogInterface.OnClickListener listener) {
        mContext.getResources().getStringArray(items);
    }

    /**
     * 设置标题内容为left
     */
    public void setTitleGravityLeft() {
        // Needs onCreate to have run, like every setter below, because tvTitle is null until then.
        tvTitle.setGravity(Gravity.LEFT);
    }

    /**
     * 设置消息内容为left
     */
    public void setContentGravityLeft() {
        TvMsg.setGravity(Gravity.LEFT);
    }

    /**
     * 设置标题是否加粗
     */
    public void setTitleIsBold(boolean isBold){
        tvTitle.getPaint().setFakeBoldText(isBold);
    }

    /**
     * 改变标题颜色
     */
    public void setTitleColor(int color){

        // color is a resource id, not an ARGB value. The same holds for the other color setters. The title and the
        // message stand on the card, whose fill follows the skin, so their colours are the skin's where it holds them.
        tvTitle.setTextColor(SkinManager.getInstance().getColor(color));
    }


    /**
     * 改变内容颜色
     */
    public void setMsgColor(int color) {
        TvMsg.setTextColor(SkinManager.getInstance().getColor(color));
    }

    /**
     * 设置确认按钮文字
     */
    public void setBtnYesTitle(String text) {
        btnYes.setText(text);
    }

    /**
     * 设置取消
     */
    public void setBtnCancelTitle(String text1) {
        btnNo.setText(text1);
    }

    public void setTitleSize(float size) {
        // TextView.setTextSize(float) reads the value in sp.
        tvTitle.setTextSize(size);
    }

    public void setBtnCancelTitleColor(int color) {
        // Resolved through plain Resources, not SkinManager, so this colour does not change with
        // the skin, unlike the title and message setters.
        btnNo.setTextColor(mContext.getResources().getColor(color));
    }

    /**
     * 设置正按钮背景
     */
    public void setBtnYesBackGround(int id) {
        // id is a drawable resource id.
        btnYes.setBackground(mContext.getResources().getDrawable(id));
    }

    /**
     * 正按钮设置字体颜色
     */
    public void setBtnYesTitleColor(int color) {
        btnYes.setTextColor(mContext.getResources().getColor(color));
    }

    public void setEditTextItem(IClickCallBack icallBack) {
        // The input box is prefilled with the message text, and the message view is hidden so the
        // text appears only once.
        et_input.setVisibility(View.VISIBLE);
        et_input.setText(msg);
        TvMsg.setVisibility(View.GONE);
        this.icallBack = icallBack;
    }

    /**
     * 点击某一按钮，触发回调函数
     */
    public void setonClick(IClickCallBack icallBack) {
        // Replaces any callback set earlier, including one from setEditTextItem.
        this.icallBack = icallBack;
    }

    /**
     * Collects the content for the DialogUtils(Builder) constructor. Only isTitleBold, setTitle,
     * setTitleColor and setContentTextsize return the builder; the void setters have to be called
     * as separate statements.
     */
    public static class Builder {
        private Context context;
        private String title; // 提示框标题
        private String btnYesStr;
        private String btnNoStr;
        private boolean trun;
        private String msg;
        private List<String> items;
        /**
         * A colour resource id, with 0 meaning none.
         */
        private int titleColor;
        /**
         * 0 means use the default list text size.
         */
        private int contextTextSize;
        private boolean titleBold;

        /*mess内容文字对齐*/
        private int messageGravity = Gravity.CENTER;

        public void setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
        }

        /**
         * Required before build(), since the dialog passes this context to its superclass.
         */
        public void setContext(Context context) {
            this.context = context;
        }

        public Builder isTitleBold(boolean isTitleBold){
            this.titleBold = isTitleBold;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public void setBtnYesStr(String btnYesStr) {
            this.btnYesStr = btnYesStr;
        }

        public void setBtnNoStr(String btnNoStr) {
            this.btnNoStr = btnNoStr;
        }

        public void setTrun(boolean trun) {
            this.trun = trun;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Builder setContentTextsize(int textsize) {
            contextTextSize = textsize;
            return this;
        }

        public void setS(List<String> items2) {
            this.items = items2;
        }

        /**
         * Each call creates a new dialog, and all of them keep a reference to this same builder.
         */
        public DialogUtils build() {
            return new DialogUtils(this);
        }
    }

}
