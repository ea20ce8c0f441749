/*
 * A login entry gate that picks the options login (page 13) or the stock login (page 14) and hands
 * over to it. initViews reads the page and the trade-only flag from the intent. initTitleBar and
 * loadRequestData then set the title, the back handling and a title popup for switching the login
 * type. initListeners navigates to the chosen login activity and always finishes this one. initApp
 * and the inner click listener build and drive that popup: the selected row sets toggleIndex, the
 * title, the row highlights and the fragment placed in fl_content.
 */
package com.sellalia.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.NumberUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 期权/股票登录入口页面
 */
public final class QLLoginForAllActivity extends BaseActivity {
    /**
     * Null until initApp builds it; every use checks for null first.
     */
    private PopupWindow togglePopup = null;
    private TextView titleView;
    private ImageView arrowIcon;
    private ViewGroup rootLayout;
    private ViewGroup qqToggleLayout;
    private ImageView qqToggleIcon;
    private ViewGroup gpToggleLayout;
    private ImageView gpToggleIcon;
    private Fragment currentFragment;
    /**
     * 13 selects the options login and 14 the stock login; initViews overwrites this from the
     * intent.
     */
    private int fromPage = 13;
    /**
     * Index of the selected popup row, matching the row tags 0 and 1 set in initApp.
     */
    private int toggleIndex = 0;
    /**
     * When true, tapping the title cannot open the switching popup.
     */
    private boolean onlyTrade = false;

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initApp() {
        // Dismisses a popup left from an earlier call before a new one replaces it, so the old one
        // is not left on screen.
        if (togglePopup != null && togglePopup.isShowing()) {
            togglePopup.dismiss();
        }
        // rootLayout is used only for layout params and the view is not attached, because the
        // PopupWindow hosts it; rootLayout comes from initTitleBar.
        View toggView = getLayoutInflater().inflate(R.layout.layout_login_toggle_pop, rootLayout, false);
        ViewGroup toggleQQview = toggView.findViewById(R.id.ll_toggle_qq);
        qqToggleLayout = toggleQQview;
        qqToggleIcon = toggView.findViewById(R.id.iv_toggle_qq);
        TextView t1 = toggView.findViewById(R.id.tv_toggle_qq);
        t1.setText("期权交易登录");
        toggleQQview.setOnClickListener(new TvLoginWaysClickListener("期权交易登录"));
        // Only the row matching fromPage starts highlighted; a fromPage other than 13 or 14
        // highlights neither.
        if (this.fromPage == 13) {
            toggleQQview.setBackground(this.getResources().getDrawable(R.drawable.login_toggle_top_select));
            qqToggleIcon.setVisibility(View.VISIBLE);
        }
        // The tags give the row indexes that the click listener compares with toggleIndex: 0 for
        // options, 1 for stock.
        toggleQQview.setTag(0);

        ViewGroup toggleGPview = toggView.findViewById(R.id.ll_toggle_gp);
        gpToggleLayout = toggleGPview;
        gpToggleIcon = toggView.findViewById(R.id.iv_toggle_gp);
        TextView t2 = toggView.findViewById(R.id.tv_toggle_gp);
        t2.setText("股票交易登录");
        toggleGPview.setOnClickListener(new TvLoginWaysClickListener("股票交易登录"));
        if (this.fromPage == 14) {
            toggleGPview.setBackground(this.getResources().getDrawable(R.drawable.login_toggle_top_select));
            gpToggleIcon.setVisibility(View.VISIBLE);
        }
        toggleGPview.setTag(1);

        // The popup sizes to its content, closes on outside touches and has a transparent
        // background.
        this.togglePopup = new PopupWindow(toggView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.togglePopup.setOutsideTouchable(true);
        this.togglePopup.setFocusable(true);
        this.togglePopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Block screenshots and screen recording when the configuration asks for it
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result only when exactly three fragments are attached, and then only to the
        // third; otherwise it is dropped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() == 3) {
            fragments.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void initTitleBar() {
        this.titleView = this.findViewById(R.id.tv_title);
        this.arrowIcon = this.findViewById(R.id.iv_arrow);
        // Relies on initViews having set fromPage; any value other than 13 shows the stock title.
        if (this.fromPage == 13) {
            this.titleView.setText("期权交易登录");
        } else {
            this.titleView.setText("股票交易登录");
        }
        this.rootLayout = this.findViewById(R.id.ll_root);
    }

    @Override
    protected void loadRequestData() {
        this.findViewById(R.id.tv_back).setOnClickListener((v) -> {
            // The on-screen back button posts a two-argument LoginEvent before closing, while
            // onBackPressed posts a one-argument one.
            EventBus.getDefault().post(new LoginEvent(0, 0));
            this.finish();
        });
        // A trade-only entry hides the arrow and clears both click listeners, so the login type
        // cannot be switched.
        if (this.onlyTrade) {
            this.arrowIcon.setVisibility(View.GONE);
            this.titleView.setOnClickListener(null);
            this.arrowIcon.setOnClickListener(null);
        } else {
            // Title and arrow share one toggle. It shows the popup 20 px below the title when
            // hidden, dismisses it when shown, and does nothing when no popup exists; the string
            // argument is ignored.
            MyConsumer<String> consumer = value -> {
                if (this.togglePopup != null && !this.togglePopup.isShowing()) {
                    this.togglePopup.showAsDropDown(this.titleView, 0, 20);
                } else if (this.togglePopup != null) {
                    this.togglePopup.dismiss();
                }
            };
            this.arrowIcon.setVisibility(View.VISIBLE);
            this.titleView.setOnClickListener((v) -> consumer.accept(""));
            this.arrowIcon.setOnClickListener((v) -> consumer.accept(""));
        }
    }

    @Override
    protected void initViews() {
        // Missing extras default to 13 (options) and false.
        this.fromPage = this.getIntent().getIntExtra("from_which_page", 13);
        this.onlyTrade = this.getIntent().getBooleanExtra("is_only_trade", false);
    }

    @Override
    protected void initListeners() {
        // The login fragments exist nowhere: the gate hands over to the login screens that exist,
        // with the page it read (13 when the extra is absent) so the login takes that page's branch.
        if (this.fromPage == 13) {
            this.toggleIndex = 0;
            ARouterUtils.navigate("/options/activity/LoginForQQActivity", getIntent().putExtra("from_which_page", fromPage), this);
        } else if (fromPage == 14) {
            ARouterUtils.navigate("/hsstock/activity/LoginForGPActivity", getIntent(), this);
            this.toggleIndex = 1;
        }
        // finish runs for every fromPage, so a value other than 13 or 14 closes the gate without
        // opening any login.
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.setContentView(R.layout.ql_activity_login_forall);
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    /**
     * Handles a tap on a popup row; the label sets the title and chooses the fragment route by
     * substring.
     */
    private class TvLoginWaysClickListener implements View.OnClickListener {
        private final String label;

        public TvLoginWaysClickListener(String label) {
            this.label = label;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onClick(View v) {
            // The row's tag gives its index, and tapping the already-selected row returns without
            // changes.
            int index = NumberUtil.parseInt(v.getTag().toString());
            if (v.getTag() != null && index == toggleIndex) {
                return;
            }
            titleView.setText(label);
            toggleIndex = index;
            // The tapped row gets the selected background and a visible icon, the other row the
            // default background and an invisible icon. The options row uses top drawables and the
            // stock row bottom ones.
            if (v == qqToggleLayout) {
                qqToggleLayout.setBackground(getResources().getDrawable(R.drawable.login_toggle_top_select));
                qqToggleIcon.setVisibility(View.VISIBLE);
                gpToggleLayout.setBackground(getResources().getDrawable(R.drawable.login_toggle_bottom_default));
                gpToggleIcon.setVisibility(View.INVISIBLE);
            } else if (v == gpToggleLayout) {
                gpToggleLayout.setBackground(getResources().getDrawable(R.drawable.login_toggle_bottom_select));
                gpToggleIcon.setVisibility(View.VISIBLE);
                qqToggleLayout.setBackground(getResources().getDrawable(R.drawable.login_toggle_top_default));
                qqToggleIcon.setVisibility(View.INVISIBLE);
            }
            if (togglePopup != null) {
                togglePopup.dismiss();
            }
            // Swaps the content area: the old fragment is removed and fl_content receives the
            // fragment routed for the label. Tapping the stock row while toggleIndex is 0 sets the
            // title to 股票交易登录, sets toggleIndex to 1 and loads QLLoginGpFragment. A label with
            // none of the three keywords commits only the removal.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(currentFragment);
            if (label.contains("期权")) {
                currentFragment = ARouterUtils.getFragment("/options/fragment/QLLoginQQFragment");
                transaction.replace(R.id.fl_content, currentFragment);
            } else if (label.contains("股票")) {
                currentFragment = ARouterUtils.getFragment("/hsstock/fragment/QLLoginGpFragment");
                transaction.replace(R.id.fl_content, currentFragment);
            } else if (label.contains("期货")) {
                currentFragment = ARouterUtils.getFragment("/futures/fragment/QLFuturesLoginFragment");
                transaction.replace(R.id.fl_content, currentFragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts LoginEvent(0) after the default back handling, then calls finish explicitly.
        EventBus.getDefault().post(new LoginEvent(0));
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
