/*
 * Skinnable base for FragmentActivity subclasses. onCreate clears the inflater's private
 * factory-set flag by reflection and then installs a new SkinInflaterFactory. onResume adds the
 * activity to the static activeActivities list, attaches it to SkinManager and sets Const.a to
 * false, and onPause removes it from the list. onDestroy detaches from SkinManager and cleans the
 * factory, and onThemeUpdate re-applies the skin through it.
 */
package cn.seldato.skin.manager.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.listener.IDynamicNewView;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinInflaterFactory;
import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.Const;
import cn.seldato.skin.manager.util.L;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持Fragment的换肤Activity基类
 */
public class SkinBaseFragmentActivity extends FragmentActivity implements ISkinUpdate
                                                                , IDynamicNewView {
    //当前处于前台的Activity
    public static final List<Activity> activeActivities = new ArrayList<Activity>();

    //是否允许全局换肤
	private boolean skinEnabled = true;

    private SkinInflaterFactory skinInflaterFactory;

    public SkinBaseFragmentActivity() {
        //熄屏广播接收器(未注册)
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sets Const.a to true only for screen-off broadcasts; onResume resets it to
                // false.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    Const.a = true;
                }
            }
        };
    }

	@Override
	public void onThemeUpdate() {
		if (!skinEnabled)return;
        skinInflaterFactory.applySkin();//更换主题颜色
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //熄屏广播过滤器(未注册)
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        skinInflaterFactory = new SkinInflaterFactory();
        try {
            // LayoutInflater.setFactory throws once its mFactorySet flag is true, so the flag is
            // cleared first. If the reflective access fails, the error is only logged and no
            // factory is set.
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            //mFactorySet标致作用是防止factory 或者 factory2 重复设置
            field.setBoolean(getLayoutInflater(), false);
            getLayoutInflater().setFactory(skinInflaterFactory);
        }catch (Exception e) {
            L.e(e.getMessage());
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * 界面销毁后从换肤监听列表中移除
		 */
		SkinManager.getInstance().detach(this);
        if(skinInflaterFactory != null){
            skinInflaterFactory.clean();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // activeActivities is shared by all subclasses. Paired with the removal in onPause, it
        // holds activities between onResume and onPause, and remove drops one occurrence of this
        // instance.
        activeActivities.add(this);
        SkinManager.getInstance().attach(this);

        //重置熄屏标记
        Const.a = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        activeActivities.remove(this);
    }
}
