/*
 * A plain Dialog that lists strings with one of them marked as current, and passes the tapped
 * string and its position to a listener. setChoiceList and setTitle may run before or after the
 * dialog is shown. They store their values in fields, and onCreate or the later call pushes them
 * into the views once those exist. ChoiceAdapter reads the shared items list and selectedIndex
 * each time it draws a row.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表对话框，点击一项后关闭并回调该项文字和位置
 */
public class SingleChoiceDialog extends Dialog {
    /**
     * Never null, because setTitle turns null into empty text.
     */
    private CharSequence title = "";
    /**
     * Filled by setChoiceList through addAll into this list, so later adds or removes on the
     * caller's list do not change the rows.
     */
    private final List<String> items = new ArrayList<>();
    private int selectedIndex = -1;
    private IOnClickListener listener;
    private TextView titleView;
    private ListView listView;
    private ChoiceAdapter adapter;

    public interface IOnClickListener {
        void onChoose(String value, int selIndex);
    }

    public SingleChoiceDialog(Context context) {
        super(context, R.style.DialogStyle);
        // Requested in the constructor, before onCreate sets the content view, since the window
        // feature must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is a fully transparent background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_dialog_single_choice);
        titleView = (TextView) findViewById(R.id.tv_title);
        applyTitle();

        listView = (ListView) findViewById(R.id.lv_choice);
        adapter = new ChoiceAdapter();
        listView.setAdapter(adapter);
        // Scrolls so that the marked row is in view when the list first appears.
        if (selectedIndex >= 0) {
            listView.setSelection(selectedIndex);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes first; items is still filled, so the lookup by position afterwards
            // works.
            dismiss();
            if (listener != null) {
                listener.onChoose(items.get(position), position);
            }
        });
    }

    /**
     * Shown in the dialog's own title bar, which is hidden while the title is empty.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title == null ? "" : title;
        applyTitle();
    }

    /**
     * @param selIndex row marked as the current choice; -1 marks none.
     */
    public void setChoiceList(List<String> items, int selIndex, IOnClickListener listener) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.selectedIndex = selIndex;
        this.listener = listener;
        // The adapter exists only after onCreate. Before that, onCreate picks up the stored list
        // and index itself.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (selectedIndex >= 0) {
                listView.setSelection(selectedIndex);
            }
        }
    }

    private void applyTitle() {
        // Null until onCreate, which calls this method again to apply a title that was set
        // earlier.
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    private class ChoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.ql_dialog_singlechoise_item_second, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text1);
            ImageView radioView = (ImageView) convertView.findViewById(R.id.ql_btn_radio_pressed);
            // With selectedIndex at -1 no row matches, so every row gets the plain colour and no
            // radio image.
            boolean selected = position == selectedIndex;
            textView.setText(items.get(position));
            // on the card, whose fill follows the skin
            textView.setTextColor(SkinManager.getInstance().getColor(selected ? R.color.ql_choice_selected : R.color.ql_text_main));
            // Resource id 0 clears the image, so a recycled row does not keep an old mark.
            radioView.setImageResource(selected ? R.mipmap.btg_icon_priority_0_selected : 0);
            return convertView;
        }
    }
}
