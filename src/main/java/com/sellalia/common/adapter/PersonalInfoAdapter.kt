/*
 * Binds a fixed list of items into rows, one row per item, copying four text fields into four
 * TextViews of the same row layout. The list is read directly and never changed here, so the
 * caller's list is the data source.
 */
package com.sellalia.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellalia.R
import com.sellalia.common.bean.PersonalInfoItem

/**
 * 个人信息收集清单适配器
 */
class PersonalInfoAdapter(private val personalInfoList: List<PersonalInfoItem>) :
    RecyclerView.Adapter<PersonalInfoAdapter.PersonalInfoViewHolder>() {

    class PersonalInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The lookups are forced non-null, so the layout must contain all four ids or creating the
         * holder throws.
         */
        val typeView: TextView = itemView.findViewById(R.id.tv_type)!!
        val usageScenariosView: TextView = itemView.findViewById(R.id.tv_usage_scenarios)!!
        val usagePurposeView: TextView = itemView.findViewById(R.id.tv_usage_purpose)!!
        val usageFrequencyView: TextView = itemView.findViewById(R.id.tv_usage_frequency)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonalInfoViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_personal_info_item, parent, false)
        return PersonalInfoViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // The last row reports view type 1 and all others 0; both inflate the same layout, but
        // RecyclerView will not reuse a holder across the two types.
        return if (position == personalInfoList.size - 1) 1 else 0
    }

    override fun onBindViewHolder(holder: PersonalInfoViewHolder, position: Int) {
        val item = personalInfoList[position]
        holder.typeView.text = item.type
        holder.usageScenariosView.text = item.usageScenarios
        holder.usagePurposeView.text = item.usagePurpose
        holder.usageFrequencyView.text = item.usageFrequency
    }

    override fun getItemCount(): Int = personalInfoList.size
}
