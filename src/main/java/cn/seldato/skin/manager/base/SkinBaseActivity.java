/*
 * Base Activity for skinnable screens. onCreate installs a new SkinInflaterFactory on the layout
 * inflater, onResume registers the activity with the SkinManager singleton, and onDestroy detaches
 * it and cleans the factory. When SkinManager calls onThemeUpdate, the skin is re-applied through
 * that factory.
 */
package cn.seldato.skin.manager.base;

import android.app.Activity;
import android.os.Bundle;

import cn.seldato.skin.manager.listener.IDynamicNewView;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinInflaterFactory;
import cn.seldato.skin.manager.loader.SkinManager;

/**
 * 支持换肤的Activity基类
 *
 * 在onResume时注册换肤监听,销毁时移除监听
 */
public class SkinBaseActivity extends Activity implements ISkinUpdate
                                                        , IDynamicNewView {
    //是否允许全局换肤
	private boolean skinEnabled = true;

	private SkinInflaterFactory skinInflaterFactory;

	@Override
	public void onThemeUpdate() {
		if (!skinEnabled)return;
        skinInflaterFactory.applySkin();//更换主题颜色
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        skinInflaterFactory = new SkinInflaterFactory();
        // This must run before any layout is inflated, because only views inflated after this call
        // pass through the factory. LayoutInflater throws if a factory was already set on it.
        getLayoutInflater().setFactory(skinInflaterFactory);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * 界面销毁后从换肤监听列表中移除
		 */
		SkinManager.getInstance().detach(this);
		skinInflaterFactory.clean();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//更换Activity的皮肤
		SkinManager.getInstance().attach((ISkinUpdate) this);
	}

}
