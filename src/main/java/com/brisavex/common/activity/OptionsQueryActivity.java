/*
 * Builds a query menu from the trade configuration section "opt_期权查询菜单". The entry count is read
 * under "cn" and each entry under c1 to cN as a comma-separated string. Field 1 gives the label
 * shown and field 3 gives an activity class name in this package. initListeners reads the menu and
 * binds the list, then loadRequestData attaches the click handler that starts the chosen activity.
 */
package com.brisavex.common.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;

public class OptionsQueryActivity extends BaseActivity {

    /**
     * labels and values are parallel lists: index i holds the label and the target class name of
     * the same menu entry.
     */
    private ArrayList<String> labels;
	private ArrayList <String> values;
	private ListView listView;
	private MIniFile iniFile3;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                String value = values.get(position);
                String label = labels.get(position);
                Intent intent = new Intent();
                // The target is the package prefix plus the configured name. If no such activity
                // exists, startActivity throws and the error is only logged.
                intent.setComponent(new ComponentName(OptionsQueryActivity.this, "com.brisavex.common.activity." + value));
                // For example, the label 持仓 gives the query type "opt_期权持仓".
                intent.putExtra("query_type", "opt_期权" + label);
                // Any label containing 资金信息 replaces that query type with opt_银衍资金表 and adds
                // is_stock set to false.
                if (label.contains("资金信息")) {
                    intent.putExtra("query_type", "opt_银衍资金表");
                    intent.putExtra("is_stock", false);

                }
                startActivity(intent);
            }catch(Exception e){
                L.e(e.getMessage());
            }
        }
    };

    private void initApp(){
		// With no entries, no adapter is set and the list stays empty.
		if((labels.size())<1) { return ; }

		ArrayList<ItemInfo> itemInfoList = new ArrayList<>();
		for (String label : labels) {
			// The first ItemInfo argument is discarded by its constructor.
			itemInfoList.add(new ItemInfo(false, label));
		}
		QuickAdapter<ItemInfo> adapter = new QuickAdapter<ItemInfo>(this, R.layout.ql_item_opquery_content_black, itemInfoList) {
			@Override
			protected void convert(BaseAdapterHelper helper, ItemInfo item) {
				helper.setText(R.id.tv_label, item.label);
			}
		};
		listView.setAdapter(adapter);
	}

	private void initScreenSize(){
		// The configuration is fetched from app once and reused on later calls.
		if(iniFile3==null){
			iniFile3 = app.getTradeCfg();
		}
		labels = new ArrayList<String>();
		values = new ArrayList<String>();
		// A missing count defaults to 0, which leaves both lists empty.
		int cs = iniFile3.ReadInt("opt_期权查询菜单", "cn", 0);
		for(int i=0;i<cs;i++){
			String root= "c"+(i+1);
			String item = iniFile3.ReadString("opt_期权查询菜单", root,"");
			String cvalue = STD.getValue(item, 1,',');
			String intent =  STD.getValue(item, 3,',');
			labels.add(cvalue);
			values.add(intent);
		}
    }

    private static class ItemInfo {
	    public String label;
	    public ItemInfo(boolean isAdd, String label) {
	        this.label = label;
        }
    }

	@Override
	public void handleMessage2(Message msg) {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {
		// The menu must be read first, because initApp builds its rows from labels.
		initScreenSize();
		initApp();
	}

	@Override
	protected void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.cha_xun));
		listView = (ListView) findViewById(R.id.listview);
		findViewById(R.id.tv_back).setOnClickListener(v -> finish());
	}

	@Override
	protected void loadRequestData() {
		// Clicks are wired only here; the handler reads labels and values as they stand at click
		// time.
		listView.setOnItemClickListener(itemClickListener);
	}
}
