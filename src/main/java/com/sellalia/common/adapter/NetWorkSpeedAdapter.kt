/*
 * Shows a list of servers with their measured latency and marks one of them as selected.
 * updateData replaces the rows, clears every isSelected flag, marks the row whose name matches the
 * value saved through SPUtils for the server kind named in strKey, and then redraws everything. A
 * row click only reports its position to itemClickListener; the marker moves only when the caller
 * then calls selectItem. The selection lives in the isSelected flags of the beans themselves, so
 * at most one flag is expected to be true at a time.
 */
package com.sellalia.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellalia.R
import com.sellalia.common.net.bean.NetWorkSpeedBean
import com.sellalia.utils.SPUtils
import com.sellalia.utils.STD

class NetWorkSpeedAdapter(private val context: Context) : RecyclerView.Adapter<NetWorkSpeedAdapter.NetViewHolder>() {
    /**
     * The adapter's own list of rows; updateData copies the caller's elements in, so later changes
     * to the caller's list are not seen until the next updateData.
     */
    private val items = ArrayList<NetWorkSpeedBean>()
    var itemClickListener: OnItemClickListener? = null

    // 接口定义点击事件
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun updateData(newData: List<NetWorkSpeedBean>,strKey:String) {
        items.clear()
        items.addAll(newData)
        selectSavedAddress(strKey)
        notifyDataSetChanged()
    }

    /**
     * Only the first flagged row is found and cleared, which is enough while a single flag is set;
     * position must be a valid index or the list access throws.
     */
    fun selectItem(position: Int) {
        // 缓存之前选中的项
        val previouslySelectedPosition = items.indexOfFirst { it.isSelected }

        // 如果之前有选中项，更新它为非选中状态
        if (previouslySelectedPosition != -1) {
            items[previouslySelectedPosition].isSelected = false
            notifyItemChanged(previouslySelectedPosition) // 通知更新之前的项
        }

        // 更新新选中项
        items[position].isSelected = true
        notifyItemChanged(position) // 通知更新新选择项
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // 点击事件处理
    inner class NetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val speedName: TextView = itemView.findViewById(R.id.speedName)!!
        val speedNumber: TextView = itemView.findViewById(R.id.speedNumber)!!
        val speedIcon: ImageView = itemView.findViewById(R.id.speedIcon)!!

        init {
            itemView.setOnClickListener {
                // 触发监听器
                itemClickListener?.onItemClick(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.network_speed_item, parent, false)
        return NetViewHolder(view)
    }

    private fun selectSavedAddress(strKey:String) {
        //本地缓存
        for (i in items.indices) {
            items[i].isSelected = false
        }
        // Each server kind named in strKey reads its own saved key; if strKey contains more than
        // one of the labels, the first branch listed wins.
        var key = "";
        if(strKey.contains("行情服务器"))
        {
            key = "select_addr_hq";
        }
        else if(strKey.contains("期权交易"))
        {
            key = "select_addr_trade_qq";
        }
        else if(strKey.contains("股票交易"))
        {
            key = "select_addr_trade_gp";
        }

        var serverName = SPUtils.getInstance(context)
            .getString(key)
        if(serverName.isNullOrEmpty())
        {
            serverName = "自动连接最快站点"
        }

        if(serverName.contains("|")){
            serverName = STD.getValue(serverName, 2, '|')
        }

        // Names are compared trimmed and case-insensitively, and only the first match is marked;
        // if nothing matches, no row stays selected.
        val index = items.indexOfFirst { serverName.trim().equals(it.name.trim(),ignoreCase = true) }
        if(index!=-1){
            items[index].isSelected = true
            notifyItemChanged(index)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: NetViewHolder, position: Int) {
        val item = items[position]    // 先获取当前 item
        holder.speedName.text = item.name

        // The first row never shows a latency value, whatever its speed.
        if(position==0){
            holder.speedNumber.visibility = View.GONE
        }else {
            if (item.speed < 0) {
                holder.speedNumber.text = "--"
                holder.speedNumber.visibility = View.VISIBLE
            } else {
                holder.speedNumber.visibility = View.VISIBLE
                holder.speedNumber.text = item.speed.toString() + "ms"
                // 根据速度设置颜色
                val colorResId = when (item.speed) {
                    in 0..100 -> R.color.text_green
                    in 101..500 -> R.color.ql_qh_text_yellow
                    else -> R.color.qlColorTextRed
                }
                // The colour bands are inclusive: 80 ms is green, 101 ms and 500 ms are yellow,
                // 501 ms or more is red; negative speeds were already shown as "--".
                holder.speedNumber.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        colorResId
                    )
                )
            }
        }
        // 根据选中状态设置选择图标
        val iconResource = if (item.isSelected) {
            R.drawable.selected_net  // 选中状态的图标
        } else {
            R.drawable.selected_net_no  // 未选中状态的图标
        }
        holder.speedIcon.setImageResource(iconResource)
    }
}
