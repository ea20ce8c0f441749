/*
 * Builds one dialog that runs in one of three modes: a text input with confirm and cancel (mode
 * 1), a single-choice list (mode 2), or a caller-supplied view with the buttons (mode 3). The most
 * recent show method decides the mode. The show methods only store the mode, data and listener,
 * and nothing appears until show() triggers onCreate, which reads those fields once. So they, and
 * setDialogTitle, must be called before the dialog is first shown. Results return through
 * IOnClickListener.onChoose after dismiss, from either the confirm button or a list row tap.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.SPUtils;

/**
 * 功能描述：多功能对话框
 */
public class MultifunctionDialog extends Dialog implements View.OnClickListener {
    /**
     * Stays 0 until a show method runs; onCreate's switch has no case for 0, so only the title
     * text is set then.
     */
    private int mode = 0;
    private String title = "";
    /**
     * -1 means row text keeps the layout's gravity; any other value is passed to setGravity when a
     * row is inflated.
     */
    private int gravity = -1;
    private String[] items;
    private String inputText;
    /**
     * -1 keeps the list's layout height; any other value replaces the list's params with full
     * width and this height in pixels.
     */
    private int listHeight = -1;
    /**
     * Row drawn with the selected icon and scrolled to; stays 0 when only showChoiceList is used,
     * so the first row is marked then.
     */
    private int selectedIndex;
    private LinearLayout titleLayout;
    private LinearLayout groupLayout;
    private LinearLayout buttonLayout;
    private View dividerView;
    private EditText inputEdit;
    private ListView listView;
    private TextView titleView;
    private IOnClickListener listener;
    private View customView;
    /**
     * Read only in initViews, so it must be set before the first show to change the input type.
     */
    private boolean numericInput = false;

    public interface IOnClickListener {
        /**
         * value is the trimmed input text in mode 1, the tapped item in mode 2 and an empty string
         * in mode 3; selIndex is the tapped position in mode 2 and 0 otherwise.
         */
        void onChoose(String value, int selIndex);
    }

    public MultifunctionDialog(Context context) {
        super(context);
        // Must come before the content view is set, which happens later in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        SPUtils.getInstance(getContext()).getInt("account_type_qq", -1);
    }

    @Override
    public void onClick(View v) {
        // Each case dismisses before calling back. Mode 2 hides the button row, so list results
        // arrive through the item click listener instead.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                dismiss();
                switch (mode) {
                    case 1:
                    case 2:
                        listener.onChoose(inputEdit.getText().toString().trim(), 0);
                        break;
                    case 3:
                        listener.onChoose("", 0);
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_dialog_multifunction);

        initViews();

        titleView.setText(title);
        switch (mode) {
            case 1:
                inputEdit.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                inputEdit.setText(inputText);
                // The caret goes after the trimmed text, capped by what the field really holds
                // after filtering; input "5 " puts it at 1.
                inputEdit.setSelection(Math.min(inputText.trim().length(), inputEdit.length()));
                break;
            case 2:
                inputEdit.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);

                // In list mode an empty title hides the whole title bar.
                if (TextUtils.isEmpty(title)) {
                    titleLayout.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                }
                dividerView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                MyAdapter adapter = new MyAdapter();
                listView.setAdapter(adapter);
                if (listHeight != -1) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
                    listView.setLayoutParams(params);
                }
                listView.setSelection(selectedIndex);

                // Dismisses first, then reports the tapped string together with its position.
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    MultifunctionDialog.this.dismiss();
                    listener.onChoose(items[position], position);
                });
                break;
            case 3:
                // With no custom view, onCreate stops here and keeps the layout's default
                // visibilities.
                if (customView == null) {
                    return;
                }
                // Appended after whatever ll_group already holds.
                groupLayout.addView(customView);
                buttonLayout.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_button);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        inputEdit = (EditText) findViewById(R.id.et_input);
        listView = (ListView) findViewById(R.id.lv_chose);
        dividerView = findViewById(R.id.divider_line);
        // Numeric mode allows a decimal point and adds numberFilter to cap input at two fraction
        // digits.
        if (numericInput) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputEdit.setFilters(new InputFilter[]{numberFilter});
        } else {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        Button confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 显示选择列表并高亮第defaultSel项
     */
    public void showChoiceListWithIndex(String[] items, int defaultSel, IOnClickListener listener) {
        this.mode = 2;
        this.selectedIndex = defaultSel;
        this.items = items;
        this.listener = listener;
    }

    /**
     * 显示选择列表
     */
    public void showChoiceList(String[] items, IOnClickListener listener) {
        this.mode = 2;
        this.items = items;
        this.listener = listener;
    }

    /**
     * 显示输入界面
     */
    public void showInput(String inputText, IOnClickListener listener) {
        this.mode = 1;
        this.listener = listener;
        this.inputText = inputText;
    }

    /**
     * 显示输入界面，可指定的输入模式
     */
    public void showInputWithMode(String inputText, IOnClickListener listener, boolean isNumeric) {
        this.mode = 1;
        this.listener = listener;
        this.inputText = inputText;
        this.numericInput = isNumeric;
    }

    /**
     * 设置对话框标题
     *
     * @param title 标题
     */
    public void setDialogTitle(String title) {
        this.title = title;
    }

    /**
     * Reads the dialog's items, selectedIndex and gravity directly; selectedIndex cannot change
     * while shown, because a row tap dismisses.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(MultifunctionDialog.this.getContext(), R.layout.ql_dialog_singlechoise_item_second, null);
                holder.textView = (TextView) view.findViewById(R.id.text1);
                if (gravity != -1) {
                    holder.textView.setGravity(gravity);
                }
                holder.radioView = (ImageView) view.findViewById(R.id.ql_btn_radio_pressed);
                // Keeps the layout's own icon in the view's tag, so a recycled row that showed the
                // selected icon can be reset to it.
                holder.radioView.setTag(holder.radioView.getDrawable());
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            if (position == selectedIndex) {
                holder.radioView.setImageResource(R.mipmap.btg_icon_priority_0_selected);
            } else {
                holder.radioView.setImageDrawable((Drawable) holder.radioView.getTag());
            }
            holder.textView.setText(items[position]);
            return view;
        }
    }

    public final static class ViewHolder {
        public TextView textView;
        public ImageView radioView;
    }

    /**
     * 显示自定义布局
     */
    public void showCustomView(View customView, IOnClickListener listener) {
        this.mode = 3;
        this.customView = customView;
        this.listener = listener;
    }

    /**
     * 限制输入为最多两位小数的数字
     */
    private final InputFilter numberFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            {
                // Deletions come with an empty source and are always accepted, so removing
                // characters is never blocked.
                if (TextUtils.isEmpty(source)) {
                    return null;
                }

                String srcStr = source.toString();
                String destStr = dest.toString();
                // Splices the new text over the replaced range: dest "12.3" with "4" inserted at
                // 4..4 gives "12.34".
                String inputStr = destStr.substring(0, dstart) + srcStr + destStr.substring(dend);

                if (isValidAmount(inputStr)) {
                    return null;
                }


                // An empty replacement drops the inserted text, leaving dest unchanged.
                return "";
            }
        }

        private boolean isValidAmount(String inputStr) {

            if (TextUtils.isEmpty(inputStr)) {
                return false;
            }

            if (inputStr.matches("^[\\d]+")) {
                return true;
            }

            // A trailing point such as "12." is allowed so the user can go on to type fraction
            // digits.
            if (inputStr.matches("^[\\d]+(\\.)")) {
                return true;
            }

            // "12.34" splits into two parts with 2 fraction digits and passes, while "12.345" has
            // 3 and falls through to false.
            if (inputStr.matches("^[\\d]+(\\.[\\d]+)?$")) {
                String[] split = inputStr.split("\\.");
                if (split.length != 2 || split[1].length() <= 2) {
                    return true;
                }
            }

            // Anything else, such as a leading point or a second point, is rejected.
            return false;
        }
    };
}
