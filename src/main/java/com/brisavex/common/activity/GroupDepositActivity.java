/*
 * Runs the combination-strategy screen, where two tab fragments share one container and both
 * receive the market choice and the list of strategy types. On load, a [16,115] query is sent on
 * the trade link. Its reply may arrive through handleMessage2 or through the event bus, and both
 * paths parse it with comboTypes and hand the same list to both tabs. Switching tabs only shows or
 * hides the two held instances, and switching market pushes the new code to both.
 */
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
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 组合策略：两个标签为组合申报（CombinationFragment）和组合持仓（CombinationPositionsFragment），
 * 上方切换沪/深市场。进入时查询组合策略类型 [16,115]，结果分给两个标签
 */
public class GroupDepositActivity extends BaseActivity {
    private static final String TAG = GroupDepositActivity.class.getSimpleName();

    /**
     * These two instances are the ones shown. Fragments the FragmentManager restores after
     * recreation are different objects and are removed in showFragment.
     */
    private final CombinationFragment combinationFragment = new CombinationFragment();
    private final CombinationPositionsFragment positionsFragment = new CombinationPositionsFragment();
    private Fragment currentFragment;
    private RadioGroup tabGroup;
    private RadioGroup marketGroup;
    /**
     * Starts at 18 to match the Shanghai button checked first. The listener sets 19 for the
     * Shenzhen button and 18 for any other.
     */
    private int marketType = 18;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_group_deposit);
        // The base calls initViews before initData, so the views are found here.
        tabGroup = findViewById(R.id.rg_tab);
        marketGroup = findViewById(R.id.rg_market);
    }

    @Override
    protected void initViews() {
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
        // The second tab button shows the positions fragment; any other id shows the combination
        // fragment.
        tabGroup.setOnCheckedChangeListener((group, checkedId) ->
                showFragment(checkedId == R.id.rbtn_2 ? positionsFragment : combinationFragment));
        // Both tabs start on Shanghai; the market listener is set after the first check so it only
        // reacts to the user's switch.
        marketGroup.check(R.id.rbtn_sh);
        marketGroup.setOnCheckedChangeListener((group, checkedId) -> {
            marketType = checkedId == R.id.rbtn_sz ? 19 : 18;
            // Both tabs get the code, so the hidden one is already current when it is shown again.
            combinationFragment.setMarketType(marketType);
            positionsFragment.setMarketType(marketType);
        });
        // Checking the first tab here fires the listener above, which adds the combination
        // fragment as the first page.
        tabGroup.check(R.id.rbtn_1);
    }

    /**
     * Both tabs are added once and then shown or hidden, so each keeps its list.
     */
    private void showFragment(Fragment fragment) {
        // Selecting the tab already shown does nothing.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Copies restored into fl_content after recreation are not the field instances and would
        // otherwise stay beneath the new ones, so they are removed in the same transaction.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored.getId() == R.id.fl_content && restored != combinationFragment
                    && restored != positionsFragment) {
                transaction.remove(restored);
            }
        }
        // currentFragment is the page left visible by the previous call, so hiding it is enough.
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
        // Without a trade link no query is made, and no types are handed to the tabs.
        if (app.mTradeqqNet == null) {
            return;
        }
        MDBFNew mdbf = new MDBFNew();
        mdbf.putString(148, app.qqAccountInfo.mBasicInfo.ZJZH);
        mdbf.putString(2, app.qqAccountInfo.mBasicInfo.PassWord);
        // The link's handler is pointed at this activity's mainHandler just before sending, so the
        // reply can be read by handleMessage2.
        app.mTradeqqNet.setHandler(mainHandler);
        // The page id sent with the request is the same one stamped on the parsed data.
        app.mTradeqqNet.sendNewRequestPage(16, 115, mdbf, CombinationFragment.PAGE_ID_POSITION);
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
        // Only what 100 with arg1 115 and an MDBFNew body is parsed; every other message is just
        // logged.
        if (msg.what == 100 && msg.arg1 == 115 && msg.obj instanceof MDBFNew) {
            applyComboTypes((MDBFNew) msg.obj);
        }
    }

    /**
     * The tabs set their own handler on the trade link for their queries, so the [16,115] reply
     * is also taken from the event bus.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Unlike handleMessage2, this path also requires arg2 16, so both numbers of the request
        // must match.
        if (event.getWhat() == 100 && event.getArg2() == 16 && event.getArg1() == 115 && event.getObj() instanceof MDBFNew) {
            applyComboTypes((MDBFNew) event.getObj());
        }
    }

    private void applyComboTypes(MDBFNew reply) {
        ZuHeCeLueTypeData data = comboTypes(reply);
        // Both tabs receive the same list object.
        combinationFragment.refreshComboTypes(data.zuHeCelueTypeList);
        positionsFragment.setComboTypes(data.zuHeCelueTypeList);
    }

    /**
     * [16,115] 一条记录一种策略：1767 策略代码，397 名称，2092 腿数，1727/1732 腿1/腿2 C/P，
     * 1770/1700 腿1/腿2 买卖方向（0 买 1 卖），2094/2095 腿1/腿2 行权价序号，2096/2097/2098 同标的/
     * 同到期日/同合约单位（S 为相同），22 交易所
     */
    private static ZuHeCeLueTypeData comboTypes(MDBFNew reply) {
        ZuHeCeLueTypeData data = new ZuHeCeLueTypeData();
        data.pageId = CombinationFragment.PAGE_ID_POSITION;
        // One ZuHeCelueType is built per record, in record order. An empty reply gives an empty
        // list, which is still passed to both tabs.
        for (int i = 0; i < reply.getRecordCount(); i++) {
            reply.moveToRow(i);
            ZuHeCelueType type = new ZuHeCelueType();
            type.comboCode = reply.getString(1767);
            type.comboName = reply.getString(397);
            type.legCount = reply.getInt(2092);
            type.legType1 = reply.getString(1727);
            type.legType2 = reply.getString(1732);
            type.legDirect1 = reply.getString(1770);
            type.legDirect2 = reply.getString(1700);
            type.legRightNo1 = reply.getInt(2094);
            type.legRightNo2 = reply.getInt(2095);
            type.sameObjectType = reply.getString(2096);
            type.sameEndDateType = reply.getString(2097);
            type.sameUnitType = reply.getString(2098);
            type.exchangeNum = reply.getInt(22);
            data.zuHeCelueTypeList.add(type);
        }
        return data;
    }
}
