/*
 * Lists the entries of app.mTMenu.menuList by name. Picking one stores its code and its JSON under
 * "TXbj_title_zqdm" and "TXbj_title", returns the code with result code 103, and closes the
 * screen.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.hq.R;

/**
 * T型报价标的
 */

public class TxbjTitleManageActivity extends BaseActivity implements View.OnClickListener {


	private TextView titleView;//标题
	private TextView backView;//返回
	private ListView listView;//列表
	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_txbj_title_manage);

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void loadRequestData() {
		titleView.setText("T\u578b\u62a5\u4ef7\u9ed8\u8ba4\u6807\u7684");
		// The adapter reads menuList directly, so a click position indexes that same list.
		QuickAdapter<TypeTmenu> adapter = new QuickAdapter<TypeTmenu>(this, R.layout.ql_item_listview_txbj_titlemanage, app.mTMenu.menuList) {
			@Override
			protected void convert(BaseAdapterHelper helper, TypeTmenu typeTmenu) {
				helper.setText(R.id.tv_name, typeTmenu.name);
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void initTitleBar() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		listView = (ListView) findViewById(R.id.lv_titleManage);
	}

	@Override
	protected void initListeners() {
		backView.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String title = app.mTMenu.menuList.get(position).code;
			app.spUtils.putString("TXbj_title_zqdm", title);
			app.spUtils.putString("TXbj_title", new Gson().toJson(app.mTMenu.menuList.get(position)));
			Intent intent = new Intent();
			intent.putExtra("TXbj_title_zqdm", title);
			// The caller receives result code 103 with the chosen code in the "TXbj_title_zqdm"
			// extra.
			setResult(103, intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back view has this listener, so any click here closes the screen.
		finish();
	}

	@Override
	public void handleMessage2(Message msg) {
	}
}
