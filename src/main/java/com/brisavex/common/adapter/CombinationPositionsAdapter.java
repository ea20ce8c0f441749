/*
 * Shows combination positions as rows with a sequence-number cell and scrolling columns of two
 * stacked texts each. Each entry of columnFields is a FiledList index or a spec containing '|'
 * that names two indexes. The column cells are inflated once per new row and filled on every bind.
 * Tapping a row marks it as the only selected entry, redraws the list with its highlight, and
 * passes that row's info to the optional item listener.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class CombinationPositionsAdapter extends BaseAdapter {

    private Context context;
    private int width = 0;


    private List<GroupPositionInfo> dataList = new ArrayList<>(); // 每一行的值列表
    /**
     * Each entry is either a plain number such as "7", which fills only the upper text, or a spec
     * containing '|' that supplies indexes for both texts.
     */
    private List<String> columnFields; // 列号列表
    private CombinationPositionsFragment fragment;
    private OnItemClickListener itemClickListener;

    public CombinationPositionsAdapter(Context context, int width, List<String> columnFields, CombinationPositionsFragment fragment) {
        this.context = context;
        this.width = width;
        this.columnFields = columnFields;
        this.fragment = fragment;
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

        ViewHolder holder;

        // 绑定缓存
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_combinationposition, parent, false);
            holder = new ViewHolder();

            // item 容器
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);

            // 水平滚动view
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);  // 不支持过度滚动
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }

            // 容器
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // 初始化container布局列
            for (String field : columnFields) {
                View view = LayoutInflater.from(context).inflate(R.layout.ql_item_two_text, null);
                // Each column cell gets a quarter of width, so 1080 px gives 270 px cells.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                holder.groupLayout.addView(view);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupPositionInfo info = dataList.get(position);
        // isSelected lives on the data objects, so the highlight follows the data rather than the
        // recycled view.
        if (info.isSelected) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
        } else {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_page_bg));
        }
        holder.nameView.setText(String.valueOf(info.xuhao));
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

        // Any exception in the loop, such as a non-numeric spec in parseInt, is logged and leaves
        // the remaining columns of this row unfilled.
        try {
            // 设置每一竖行的值
            for (int i = 0; i < columnFields.size(); i++) {
                View view = holder.groupLayout.getChildAt(i);
                if (view instanceof View) {
                    String valueIndex = columnFields.get(i);

                    TextView textView1 = view.findViewById(R.id.tv_item_1);
                    TextView textView2 = view.findViewById(R.id.tv_item_2);
                    int textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
                    textView1.setTextColor(textColor);
                    textView2.setTextColor(textColor);

                    if (valueIndex.contains("|")) {
                        // The two indexes come from parts 1 and 2 of the '|'-separated spec.
                        int index1 = STD.getValueInt(valueIndex, 1, '|');
                        int index2 = STD.getValueInt(valueIndex, 2, '|');
                        textView1.setText(info.FiledList.get(index1));
                        textView2.setText(info.FiledList.get(index2));
                    } else {
                        textView1.setText(info.FiledList.get(Integer.parseInt(valueIndex)));
                        // The lower text is cleared so a recycled cell does not show a value from
                        // a two-index column.
                        textView2.setText("");
                    }
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isSelected on every other row, so at most one row stays selected after a
                // tap.
                for (int i = 0; i < dataList.size(); i++) {
                    if (position == i) {
                        dataList.get(i).isSelected = true;
                    } else {
                        dataList.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });

        // The scrolling group gets the same handler, so taps on the columns also select the row.
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (position == i) {
                        dataList.get(i).isSelected = true;
                    } else {
                        dataList.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });

        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout groupLayout;
        public TextView nameView;
        public LinkageHScrollView scrollView;
    }

    public void setData(List<GroupPositionInfo> list) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the adapter.
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(GroupPositionInfo info);
    }

}
