/*
 * A singleton for the whole process that stores the current Activity and app name on resume and
 * pause and keeps a list of MyTimerTask entries. When a task runs, it posts to the UI thread and
 * shows a background toast only if its showTips flag is set, its activity is not in
 * SkinBaseFragmentActivity.activeActivities and Const.a is false. onResume clears the flag on the
 * newest task and removes it.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;
import cn.seldato.skin.manager.util.Const;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AtyModule {
	private Context context;
	private static AtyModule atyModule;
	private List<MyTimerTask> tasks=null;
	private Timer timer = null;
	private String appName="";
	private AtyModule() {
		tasks = new ArrayList<>();
		timer = new Timer();
	}

	/**
	 * Created lazily on the first call with no locking, so the first call should come from a
	 * single thread.
	 */
	public static AtyModule getinstance() {
		if (atyModule == null)
			atyModule = new AtyModule();
		return atyModule;
	}

	public void onPause(Activity context, String fileName) {
		this.context=context;
	}
	public  void onResume(Activity context, String appName){
		this.context=context;
		this.appName = appName;
		// Only the most recently added task is affected; any older tasks stay in the list.
		if (!tasks.isEmpty()){
			tasks.get(tasks.size()-1).setShowTips(false);
			tasks.remove(tasks.size()-1);
		}

	}

	class MyTimerTask extends TimerTask{
		private boolean showTips;
		private Activity activity;
		AtyModule module;
		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(showTips&&!SkinBaseFragmentActivity.activeActivities.contains(activity)&&!Const.a){
						// The toast appears only outside SDK mode with openFlavor 31, but a task
						// whose checks passed removes itself from the list either way.
						if (!QlMobileApp.getInstance().isSdk&&
								QlMobileApp.getInstance().openFlavor == 31){
							ToastUtils.showToast(activity, activity.getString
									(R.string.ql_app_name)+activity.getResources().getString(R.string.background_tips));
						}
						module.tasks.remove(MyTimerTask.this);
					}
				}
			});
		}

		public void setShowTips(boolean showTips) {
			this.showTips = showTips;
		}
	}
}
