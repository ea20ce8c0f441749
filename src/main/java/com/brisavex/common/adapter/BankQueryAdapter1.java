/*
 * Binds bank-query result rows to a ListView. Each row has a fixed name cell and a horizontally
 * scrolling strip of further columns. The first entry of columnIds picks the value for the name
 * cell, and each later entry picks the value for one text cell. Those cells are built anew on
 * every bind from the row's FiledList. Each new row's LinkageHScrollView is registered with the
 * owning fragment when that fragment is given.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.BankQueryFragment1;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class BankQueryAdapter1 extends BaseAdapter {

    /**
     * Both fields are overwritten on every getView call, so they only describe the row bound most
     * recently.
     */
    private BeakQueryInfo currentInfo;
    private ViewHolder holder;

    private Context context;
    private TextView itemText;
    /**
     * Total width used to size the columns: each extra column gets a quarter of it, so 1080 px
     * gives 270 px cells.
     */
    private int containerWidth = 0;
    /**
     * setData replaces this reference without copying it; a null list makes getCount return 0.
     */
    private List<BeakQueryInfo> dataList = new ArrayList<>(); // 每一行的值列表
    private List<Integer> columnIds; // 列号列表
    private BankQueryFragment1 fragment;
    /**
     * The skin colour is read once here, so rows keep it until a new adapter is built.
     */
    private int textColor;


    public BankQueryAdapter1(Context context, int width, List<Integer> columnIds, BankQueryFragment1 fragment) {
        this.context = context;
        this.containerWidth = width;
        this.columnIds = columnIds;
        this.fragment = fragment;
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    public void setData(List<BeakQueryInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // position comes from the ListView and is below getCount, so it indexes dataList directly.
        currentInfo = dataList.get(position);

        // 绑定缓存
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_bankquery, parent, false);
            holder = new ViewHolder();

            holder.itemContainer = convertView.findViewById(R.id.view_bank_list_item);
            // 水平滚动view
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);  // 不支持过度滚动
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            // 容器
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        } else {
            // Recycled rows carry the holder set as their tag below, and their old column cells
            // are removed because the loop re-adds them.
            holder = (ViewHolder) convertView.getTag();
            holder.groupLayout.removeAllViews();
        }

        // The first column id supplies the name cell's text; a row without FiledList gets an empty
        // name.
        if(currentInfo.FiledList != null){
            if(columnIds.get(0) !=null){
                holder.nameView.setText(currentInfo.FiledList.get(columnIds.get(0)));
                TextSizeUtils.setTextSize(holder.nameView,context, R.dimen.dimen_10);
            }
        } else {
            holder.nameView.setText("");
        }

        holder.nameView.setTextColor(textColor);

        // 第一列之后的各列
        int size = columnIds.size();
        // Starts at 1 because index 0 was used for the name cell; with a single column id no extra
        // cells are added.
        for (int i = 1; i < size; i++) {
            int columnId = columnIds.get(i);
            itemText = new TextView(context);
            String value = null;
            // A missing FiledList or a null value becomes "", so setText never receives null.
            if((currentInfo.FiledList!=null) && currentInfo.FiledList.get(columnId)!=null){
                value = currentInfo.FiledList.get(columnId);
            }else{
                value = "";
            }


            // 8-10sp文字大小自动填充
            TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    itemText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
            );
            // Uniform auto-size steps between 8 and 10 sp in 1 sp steps to fit each value into its
            // fixed cell.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    itemText, 8, 10, 1, TypedValue.COMPLEX_UNIT_SP
            );
            // Column id 427 values longer than 30 characters get a 70 dp cell of up to four lines
            // instead of the 40 dp single-height cell.
            if(columnId == 427 && !TextUtils.isEmpty(value) && value.length() > 30){
                itemText.setLayoutParams(new LinearLayout.LayoutParams(containerWidth / 4, (int)DensityUtils.dp2px(context,70)));
                itemText.setMaxLines(4);
                // Below API 26 a plain TextView does not auto-size, so a fixed dimen text size is
                // set instead.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
                    TextSizeUtils.setTextSize(itemText,context, R.dimen.dimen_9);
                }
            }else {
                itemText.setLayoutParams(new LinearLayout.LayoutParams(containerWidth / 4, (int) DensityUtils.dp2px(context, 40)));
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
                    TextSizeUtils.setTextSize(itemText,context, R.dimen.dimen_10);
                }
            }
            itemText.setGravity(Gravity.CENTER);
            itemText.setText(value);


            itemText.setTextColor(textColor);


            itemText.setOnClickListener(new MyItemClickListener(position));
            holder.groupLayout.addView(itemText);
        }
        // Set on every bind, so a freshly inflated row is tagged before the ListView can recycle
        // it.
        convertView.setTag(holder);
        return convertView;
    }

    public final class ViewHolder {
        public View itemContainer;
        public LinearLayout groupLayout;
        public TextView nameView;
        public LinkageHScrollView scrollView;
    }

    private static class MyItemClickListener implements View.OnClickListener {

        private MyItemClickListener(int position) {

        }

        @Override
        public void onClick(View v) {
        }
    }

}
