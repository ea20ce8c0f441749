/*
 * Shows a titled list with a count for each kind of personal data, and a back button that closes
 * the screen. The rows come from the fixed label/key pairs, each paired with a count fetched by
 * key. The adapter wraps the same list that initListeners fills later, so rows appear only after
 * it is notified. The hooks depend on each other: initTitleBar must set up the views and adapter,
 * and initViews must read the title, before initListeners runs.
 */
package com.sellalia.main.activity

import android.os.Bundle
import android.os.Message
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellalia.R
import com.sellalia.common.adapter.PersonalInfoAdapter
import com.sellalia.common.base.BaseActivity
import com.sellalia.common.bean.PersonalInfoItem
import com.sellalia.utils.NetUtils

class PersonalInfoActivity : BaseActivity() {

    private var title = ""

    private lateinit var titleText: TextView
    private lateinit var backText: TextView

    // 个人信息列表
    private lateinit var recyclerView: RecyclerView
    private val personalInfoItems = ArrayList<PersonalInfoItem>()
    private lateinit var personalInfoAdapter: PersonalInfoAdapter

    /**
     * Each pair becomes one row, and its key is passed to NetUtils to fetch the count shown in
     * that row.
     */
    private val numBeans = listOf(
        NumBean("手机号", "phone_num"),
        NumBean("IMEI(IDFV)", "imei_num"),
        NumBean("IP地址", "ip_num"),
        NumBean("MAC地址", "mac_num"),
        NumBean("手机系统", "system_num")
    )


    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_personal_info)
    }

    override fun handleMessage2(msg: Message) {
    }

    override fun initViews() {
        // Without this extra, the title stays an empty string.
        intent.getStringExtra("title")?.let {
            title = it
        }

    }

    override fun initListeners() {
        titleText.text = title
        for (item in numBeans) {
            personalInfoItems.add(
                PersonalInfoItem(
                    item.name,
                    "安全保障",
                    "用于客户交易信息操作站点留痕和身份验证",
                    "${NetUtils.getPersonalInfoNum(item.numKey)}次"
                )
            )
        }
        personalInfoAdapter.notifyItemChanged(0, personalInfoItems.size)
    }

    override fun initTitleBar() {
        titleText = findViewById(R.id.tv_title)!!
        backText = findViewById(R.id.tv_back)!!

        recyclerView = findViewById(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        // 设置适配器
        personalInfoAdapter = PersonalInfoAdapter(personalInfoItems)
        recyclerView.adapter = personalInfoAdapter
    }

    override fun loadRequestData() {
        backText.setOnClickListener {
            finish()
        }
    }
}
