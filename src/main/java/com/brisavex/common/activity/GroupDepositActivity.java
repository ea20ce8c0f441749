package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;

/**
 * 组合策略：两个标签为组合申报（CombinationFragment）和组合持仓（CombinationPositionsFragment），
 * 上方切换沪/深市场。进入时查询组合策略类型 [16,115]，结果分给两个标签
 */
public class GroupDepositActivity extends BaseActivity {
    private static final String TAG = GroupDepositActivity.class.getSimpleName();

    private final CombinationFragment combinationFragment = new CombinationFragment();
    private final CombinationPositionsFragment positionsFragment = new CombinationPositionsFragment();
    private Fragment currentFragment;
    private RadioGroup tabGroup;
    private RadioGroup marketGroup;
    private int marketType = 18;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_group_deposit);
    }

    @Override
    protected void initViews() {
        tabGroup = findViewById(R.id.rg_tab);
        marketGroup = findViewById(R.id.rg_market);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("组合策略");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
        queryComboTypes();
    }

    @Override
    protected void initListeners() {
        tabGroup.setOnCheckedChangeListener((group, checkedId) ->
                showFragment(checkedId == R.id.rbtn_2 ? positionsFragment : combinationFragment));
        // Both tabs start on Shanghai; the market listener is set after the first check so it only
        // reacts to the user's switch.
        marketGroup.check(R.id.rbtn_sh);
        marketGroup.setOnCheckedChangeListener((group, checkedId) -> {
            marketType = checkedId == R.id.rbtn_sz ? 19 : 18;
            combinationFragment.setMarketType(marketType);
            positionsFragment.setMarketType(marketType);
        });
        tabGroup.check(R.id.rbtn_1);
    }

    /**
     * Both tabs are added once and then shown or hidden, so each keeps its list.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * [16,115] 组合策略类型，应答由 handleMessage2 分给两个标签
     */
    private void queryComboTypes() {
        if (app.mTradeqqNet == null) {
            return;
        }
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, app.qqAccountInfo.mBasicInfo.ZJZH);
        mdbf.putString(2, app.qqAccountInfo.mBasicInfo.PassWord);
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendNewRequestPage(16, 115, mdbf, CombinationFragment.PAGE_ID_POSITION);
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
        if (msg.what == 100 && msg.arg1 == 115 && msg.obj instanceof ZuHeCeLueTypeData) {
            ZuHeCeLueTypeData data = (ZuHeCeLueTypeData) msg.obj;
            combinationFragment.refreshComboTypes(data.zuHeCelueTypeList);
            positionsFragment.setComboTypes(data.zuHeCelueTypeList);
        }
    }
}
