/*
 * Binds a list of GroupDepositInfo entries to Android list rows, each showing a group's index,
 * name and bzjsf text plus up to two PositionInfo halves, top and bottom. setGroups supplies the
 * list and invalidates the view. getView then inflates or recycles a row, caches its views in a
 * ViewHolder, resets visibility, and fills each half or hides it when that half is null. Each half
 * is coloured by the sign of its fdyk. A new row's horizontal scroller is handed to the
 * CombinationFragment, and clicks on the index or row body go to the AdapterItemClickListener with
 * the entry and its position.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.views.HScrollViewZHSB;
import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.List;

public class ZuHeShengBaoAdapter extends BaseAdapter {
    /**
     * Used both to build the inflater and to look up the three text colours in getView.
     */
    private Context context;
    /**
     * May be null; then new rows' scrollers are not registered anywhere.
     */
    private CombinationFragment fragment;
    private LayoutInflater inflater;
    /**
     * Set only through setGroups; null until then, which getCount reports as zero rows.
     */
    private List<GroupDepositInfo> groups;
    /**
     * May be null, in which case clicks on a row do nothing.
     */
    private AdapterItemClickListener itemClickListener;

    public ZuHeShengBaoAdapter(Context context, CombinationFragment fragment, AdapterItemClickListener listenser) {
        this.context = context;
        this.fragment = fragment;
        this.itemClickListener = listenser;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before setGroups is called.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this reads groups directly, so it is only valid while a list is set and
        // position is in range.
        return groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a fresh row; a recycled convertView already
        // carries its ViewHolder as its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; parent is passed so the
            // row layout's layout params apply.
            convertView = inflater.inflate(R.layout.lin_content, parent, false);
            holder = new ViewHolder();
            holder.llMain = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.scrollView = (HScrollViewZHSB) convertView.findViewById(R.id.hsvc);
            holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_xuhao);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_celuename);

            holder.llTopLeft = (LinearLayout) convertView.findViewById(R.id.ll_top_left);
            holder.topName = (TextView) convertView.findViewById(R.id.top_tv_hymc);
            holder.topType = (TextView) convertView.findViewById(R.id.top_tv_qqlb);
            holder.topHoldType = (TextView) convertView.findViewById(R.id.top_tv_cclb);
            holder.topAvailable = (TextView) convertView.findViewById(R.id.top_tv_kysl);
            holder.topPosition = (TextView) convertView.findViewById(R.id.top_tv_sjcc);
            holder.topComboAmount = (TextView) convertView.findViewById(R.id.top_tv_zhdjsl);

            holder.llBottomLeft = (LinearLayout) convertView.findViewById(R.id.ll_bottom_left);
            holder.bottomName = (TextView) convertView.findViewById(R.id.bottom_tv_hymc);
            holder.bottomType = (TextView) convertView.findViewById(R.id.bottom_tv_qqlb);
            holder.bottomHoldType = (TextView) convertView.findViewById(R.id.bottom_tv_cclb);
            holder.bottomAvailable = (TextView) convertView.findViewById(R.id.bottom_tv_kysl);
            holder.bottomPosition = (TextView) convertView.findViewById(R.id.bottom_tv_sjcc);
            holder.bottomComboAmount = (TextView) convertView.findViewById(R.id.bottom_tv_zhdjsl);

            holder.tvMarginSf = (TextView) convertView.findViewById(R.id.tv_sfbzj);

            holder.llTopRight = (LinearLayout) convertView.findViewById(R.id.ll_top_right);
            holder.topNowPrice = (TextView) convertView.findViewById(R.id.top_tv_zxj);
            holder.topCbj = (TextView) convertView.findViewById(R.id.top_tv_cbj);
            holder.topFdyk = (TextView) convertView.findViewById(R.id.top_tv_fdyk);
            holder.topBzj = (TextView) convertView.findViewById(R.id.top_tv_ywczybzj);

            holder.llBottomRight = (LinearLayout) convertView.findViewById(R.id.ll_bottom_right);
            holder.bottomNowPrice = (TextView) convertView.findViewById(R.id.bottom_tv_zxj);
            holder.bottomCbj = (TextView) convertView.findViewById(R.id.bottom_tv_cbj);
            holder.bottomFdyk = (TextView) convertView.findViewById(R.id.bottom_tv_fdyk);
            holder.bottomBzj = (TextView) convertView.findViewById(R.id.bottom_tv_ywczybzj);

            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Registration happens only here, at inflation, so each row view's scroller is handed
            // to the fragment once however often the row is recycled.
            if (fragment != null) {
                fragment.registerScrollView(holder.scrollView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may have had halves hidden for an earlier entry, so all sections are made
        // visible again before binding; the null checks below hide them again where needed.
        holder.topComboAmount.setVisibility(View.VISIBLE);
        holder.bottomComboAmount.setVisibility(View.VISIBLE);
        holder.llTopLeft.setVisibility(View.VISIBLE);
        holder.llBottomLeft.setVisibility(View.VISIBLE);
        holder.llTopRight.setVisibility(View.VISIBLE);
        holder.llBottomRight.setVisibility(View.VISIBLE);

        GroupDepositInfo info = groups.get(position);
        if (info != null) {
            // The index is 1-based: position 0 shows 1, position 4 shows 5.
            holder.tvIndex.setText(String.valueOf(position + 1));
            // Empty text fields fall back to the "- - -" placeholder here and in most lines below.
            holder.tvName.setText(StringUtils.isEmpty(info.clmc) ? "- - -" : info.clmc);
            PositionInfo topValues = info.topValues;
            if (topValues != null) {
                holder.topName.setText(StringUtils.isEmpty(topValues.hyName) ? "- - -" : topValues.hyName);
                // hyType C and P each map to a fixed label; an empty hyType shows the placeholder.
                if (!StringUtils.isEmpty(topValues.hyType)) {
                    if (TextUtils.equals(topValues.hyType, "C")) {
                        holder.topType.setText("认购");
                    } else if (TextUtils.equals(topValues.hyType, "P")) {
                        holder.topType.setText("认沽");
                    }
                } else {
                    holder.topType.setText("- - -");
                }
                // type values 0, 1 and 2 each select one of three fixed labels for the kind of
                // holding.
                if (topValues.type == 0) {
                    holder.topHoldType.setText("权利仓");
                } else if (topValues.type == 1) {
                    holder.topHoldType.setText("义务仓");
                } else if (topValues.type == 2) {
                    holder.topHoldType.setText("备兑仓");
                }
                // The available amount comes from the group's kysl, not from the half, so the top
                // and bottom halves show the same figure.
                holder.topAvailable.setText(StringUtils.isEmpty(info.kysl) ? "- - -" : info.kysl);
                holder.topPosition.setText(StringUtils.isEmpty(topValues.sjcc) ? "- - -" : topValues.sjcc);
                // comboAmount is shown in its String.valueOf form, with no placeholder.
                holder.topComboAmount.setText(String.valueOf(topValues.comboAmount));

                holder.topNowPrice.setText(StringUtils.isEmpty(topValues.nowPrice) ? "- - -" : topValues.nowPrice);
                holder.topCbj.setText(StringUtils.isEmpty(topValues.CBJ) ? "- - -" : topValues.CBJ);
                holder.topFdyk.setText(StringUtils.isEmpty(topValues.fdyk) ? "- - -" : topValues.fdyk);
                holder.topBzj.setText(StringUtils.isEmpty(topValues.bzj) ? "- - -" : topValues.bzj);

                // fdyk starts at 0 so that a null or non-numeric fdyk, whose parse throws and is
                // only logged, leaves the neutral colour.
                double fdyk = 0;
                try {
                    fdyk = Double.parseDouble(topValues.fdyk);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                // Colour follows the sign of fdyk: for example "12.5" gives ql_price_up, "-3"
                // gives text_blue_1, and "0" or an unparsable value keeps ql_text_main.
                int color = context.getResources().getColor(R.color.ql_text_main);
                if (fdyk > 0) {
                    color = context.getResources().getColor(R.color.ql_price_up);
                } else if (fdyk < 0) {
                    color = context.getResources().getColor(R.color.text_blue_1);
                }

                // The one colour is applied to every text view in this half, not only the fdyk
                // column.
                holder.topName.setTextColor(color);
                holder.topType.setTextColor(color);
                holder.topHoldType.setTextColor(color);
                holder.topAvailable.setTextColor(color);
                holder.topPosition.setTextColor(color);
                holder.topComboAmount.setTextColor(color);
                holder.topNowPrice.setTextColor(color);
                holder.topCbj.setTextColor(color);
                holder.topFdyk.setTextColor(color);
                holder.topBzj.setTextColor(color);

            } else {
                // With no top half, both its left and right blocks are hidden, leaving the bottom
                // half and the shared columns.
                holder.llTopLeft.setVisibility(View.GONE);
                holder.llTopRight.setVisibility(View.GONE);
            }
            // bzjsf is bound whether or not either half exists, and it falls back to its own fixed
            // text rather than the dash placeholder.
            holder.tvMarginSf.setText(StringUtils.isEmpty(info.bzjsf) ? "无仓位" : info.bzjsf);
            PositionInfo bottomValues = info.bottomValues;
            // The bottom half repeats the top half's binding and colouring with bottomValues, in
            // the same order.
            if (bottomValues != null) {
                holder.bottomName.setText(StringUtils.isEmpty(bottomValues.hyName) ? "- - -" : bottomValues.hyName);
                if (!StringUtils.isEmpty(bottomValues.hyType)) {
                    if (TextUtils.equals(bottomValues.hyType, "C")) {
                        holder.bottomType.setText("认购");
                    } else if (TextUtils.equals(bottomValues.hyType, "P")) {
                        holder.bottomType.setText("认沽");
                    }
                } else {
                    holder.bottomType.setText("- - -");
                }
                if (bottomValues.type == 0) {
                    holder.bottomHoldType.setText("权利仓");
                } else if (bottomValues.type == 1) {
                    holder.bottomHoldType.setText("义务仓");
                } else if (bottomValues.type == 2) {
                    holder.bottomHoldType.setText("备兑仓");
                }
                holder.bottomAvailable.setText(StringUtils.isEmpty(info.kysl) ? "- - -" : info.kysl);
                holder.bottomPosition.setText(StringUtils.isEmpty(bottomValues.sjcc) ? "- - -" : bottomValues.sjcc);
                holder.bottomComboAmount.setText(String.valueOf(bottomValues.comboAmount));

                holder.bottomNowPrice.setText(StringUtils.isEmpty(bottomValues.nowPrice) ? "- - -" : bottomValues.nowPrice);
                holder.bottomCbj.setText(StringUtils.isEmpty(bottomValues.CBJ) ? "- - -" : bottomValues.CBJ);
                holder.bottomFdyk.setText(StringUtils.isEmpty(bottomValues.fdyk) ? "- - -" : bottomValues.fdyk);
                holder.bottomBzj.setText(StringUtils.isEmpty(bottomValues.bzj) ? "- - -" : bottomValues.bzj);

                // Same parse as the top half; a failure prints the stack trace and leaves 0, so
                // the colour stays neutral.
                double fdyk = 0;
                try {
                    fdyk = Double.parseDouble(bottomValues.fdyk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int color = context.getResources().getColor(R.color.ql_text_main);
                if (fdyk > 0) {
                    color = context.getResources().getColor(R.color.ql_price_up);
                } else if (fdyk < 0) {
                    color = context.getResources().getColor(R.color.text_blue_1);
                }
                holder.bottomName.setTextColor(color);
                holder.bottomType.setTextColor(color);
                holder.bottomHoldType.setTextColor(color);
                holder.bottomAvailable.setTextColor(color);
                holder.bottomPosition.setTextColor(color);
                holder.bottomComboAmount.setTextColor(color);
                holder.bottomNowPrice.setTextColor(color);
                holder.bottomCbj.setTextColor(color);
                holder.bottomFdyk.setTextColor(color);
                holder.bottomBzj.setTextColor(color);
            } else {
                // With no bottom half, its left and right blocks are hidden; the top half and
                // shared columns stay.
                holder.llBottomLeft.setVisibility(View.GONE);
                holder.llBottomRight.setVisibility(View.GONE);
            }
        }

        // A new listener is built on every bind so that a recycled row reports its current
        // position rather than the one it was inflated for.
        MyItemClickListener clickListener = new MyItemClickListener(position);
        holder.tvIndex.setOnClickListener(clickListener);
        // Both the index cell and the whole row body forward to the same listener.
        holder.llMain.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Replaces the list reference and calls notifyDataSetInvalidated, which makes the attached
     * list treat its data as no longer valid and rebuild its rows.
     */
    public void setGroups(List<GroupDepositInfo> groups) {
        this.groups = groups;
        notifyDataSetInvalidated();
    }

    /**
     * Caches a row's views: top and bottom each have a left block (name, type, hold type,
     * available, position, combo amount) and a right block (now price, Cbj, Fdyk, Bzj), plus the
     * shared index, name and tvMarginSf.
     */
    private static class ViewHolder {
        LinearLayout llMain;
        HScrollViewZHSB scrollView;
        TextView tvIndex;
        TextView tvName;

        LinearLayout llTopLeft;
        TextView topName;
        TextView topType;
        TextView topHoldType;
        TextView topAvailable;
        TextView topPosition;
        TextView topComboAmount;

        LinearLayout llBottomLeft;
        TextView bottomName;
        TextView bottomType;
        TextView bottomHoldType;
        TextView bottomAvailable;
        TextView bottomPosition;
        TextView bottomComboAmount;

        TextView tvMarginSf;

        LinearLayout llTopRight;
        TextView topNowPrice;
        TextView topCbj;
        TextView topFdyk;
        TextView topBzj;

        LinearLayout llBottomRight;
        TextView bottomNowPrice;
        TextView bottomCbj;
        TextView bottomFdyk;
        TextView bottomBzj;
    }

    private class MyItemClickListener implements View.OnClickListener {
        /**
         * The row position captured at bind time.
         */
        private final int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The entry is read from groups at click time, so it is whatever the current list
            // holds at that position.
            if (itemClickListener != null) {
                itemClickListener.onItemClick2(groups.get(position), position, v);
            }
        }
    }

    /**
     * Implemented by the adapter's owner; it receives the clicked entry, its position and the
     * tapped view, either the index cell or the row body.
     */
    public interface AdapterItemClickListener {
        void onItemClick2(GroupDepositInfo strategyInfo, int position, View v);
    }
}
