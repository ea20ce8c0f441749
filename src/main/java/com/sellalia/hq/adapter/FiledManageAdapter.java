/*
 * Lists quote field ids by display name for the field-sort screen, with the row layout supplying
 * the drag handle. The page passes its ordered ids to setData, which copies them, and FiledToName
 * supplies each row's name.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalia.hq.R;
import com.sellalia.utils.FiledToName;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价字段排序列表：每行一个字段名，右侧为拖动把手（iv_handle）
 */
public class FiledManageAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> fieldIds = new ArrayList<>();

    public FiledManageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The ids are copied, so the page keeps editing its own list and sets it again after a drop.
     */
    public void setData(List<Integer> ids) {
        fieldIds.clear();
        if (ids != null) {
            fieldIds.addAll(ids);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fieldIds.size();
    }

    @Override
    public Object getItem(int position) {
        return fieldIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the field id itself rather than the row index, so a moved field keeps its
        // id.
        return fieldIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, since binding only sets the name text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_filed_manage, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(FiledToName.byFiledIdGetName(fieldIds.get(position)));
        return convertView;
    }
}
