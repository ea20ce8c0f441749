/*
 * Shows the phone number stored under "phone" in the app preferences, or a placeholder when none
 * is stored. restoreSavedState inflates both content layouts once and keeps them in fields.
 * initData picks a NoPhoneView or an AssociatedPhoneView for the current number, and onResume
 * attaches it to ll_showContent. The associated view has a write-off button, which confirms in a
 * dialog before opening WriteOffOrModifyAssociatePhoneActivity with type 1, and a modify button
 * that opens it with 2.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.utils.DialogUtils;

public final class ShowAssociationPhoneActivity extends BaseActivityNew {
    private TextView tv_title;
    private TextView tv_back;
    private View associatedView;
    private View noPhoneView;
    private IViewByPhone phoneView;
    private TextView requestButton;
    private TextView modifyButton;
    private TextView tvAssociatedPhone;
    private LinearLayout ll_showContent;
    private String phone;

    /**
     * Each implementation fills the container with one of the two inflated layouts.
     */
    private interface IViewByPhone {
        void attachTo(ViewGroup parent);
    }

    private static abstract class BaseView implements IViewByPhone {
        @Override
        public void attachTo(ViewGroup parent) {
            // Clearing first detaches the layout added before, so the same inflated view can be
            // added again on a later resume without already having a parent.
            parent.removeAllViews();
        }
    }

    private class NoPhoneView extends BaseView {
        @Override
        public void attachTo(ViewGroup parent) {
            super.attachTo(parent);
            parent.addView(noPhoneView);
        }
    }

    private class AssociatedPhoneView extends BaseView {
        @Override
        public void attachTo(ViewGroup parent) {
            super.attachTo(parent);
            parent.addView(associatedView);

            // Uses the phone field as read by the last initData call.
            tvAssociatedPhone.setText(maskPhone(phone));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_association_phone;
    }

    @Override
    public void initData() {
        // Also called from onRestart, so the choice below is made again each time the activity
        // returns from being stopped.
        phone = QlMobileApp.getInstance().spUtils.getString("phone");
        if(TextUtils.isEmpty(phone)){
            phoneView = new NoPhoneView();
        }else{
            phoneView = new AssociatedPhoneView();
        }

    }

    // keeps the first three and the last four digits
    private String maskPhone(String phone) {
        // Needs at least 11 characters, or substring throws; for characters c0 to c10 it returns
        // c0c1c2, four asterisks, then c7 to c10, and anything after index 10 is dropped.
        return phone.substring(0,3) + "****" + phone.substring(7,11) ;
    }

    @Override
    public void setupViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_back = findViewById(R.id.tv_back);
        ll_showContent = findViewById(R.id.ll_showContent);

        tv_title.setText("修改/注销手机号");
        tv_back.setOnClickListener(v -> exitPage());
    }

    @Override
    protected void onRestart() {
        super.onRestart();


        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // phoneView must already be set by initData, or this call fails on null.
        phoneView.attachTo(ll_showContent);
    }

    @Override
    public void initListener() {
        // requestButton and modifyButton come from restoreSavedState, which must have run first.
        super.initListener();

        requestButton.setOnClickListener(v -> {
            DialogUtils dialogUtils = new DialogUtils(v.getContext(), "注销", "该手机号码仅用于交易行为交易终端信息记录使用。注销交易关联手机号码后，下次交易登录前仍需要校验一个手机号后才能交易登录，法律依据详见温馨提示。", null, false);
            dialogUtils.setonClick(new IClickCallBack(){
                @Override
                public void onClickOk() {
                    Intent intent = new Intent(v.getContext(), WriteOffOrModifyAssociatePhoneActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);   // 注销
                }

                @Override
                public void onClickCancel() {
                }
            });
            dialogUtils.show();
            dialogUtils.setBtnCancelTitle("暂不注销");
            dialogUtils.setBtnYesTitle("确定注销");
        });

        modifyButton.setOnClickListener(v -> WriteOffOrModifyAssociatePhoneActivity.start(v.getContext(),2,0));
    }

    public void exitPage(){
        finish();
    }

    @Override
    public void restoreSavedState(Bundle savedInstanceState) {
        // Inflated with no parent so that attachTo can later add each layout to ll_showContent.
        associatedView = LayoutInflater.from(this).inflate(R.layout.show_associate_phone, null);
        requestButton = associatedView.findViewById(R.id.btnRequest);
        modifyButton = associatedView.findViewById(R.id.btnModify);
        tvAssociatedPhone = associatedView.findViewById(R.id.tvAssociatedPhone);

        noPhoneView = LayoutInflater.from(this).inflate(R.layout.show_associate_of_nophone, null);

        if (brokerType == 220){
            requestButton.setBackground ( context.getResources().getDrawable(R.drawable.bg_rectangle_red));
            modifyButton.setBackground ( context.getResources().getDrawable(R.drawable.bg_rectangle_full_red));
        }
    }
}
