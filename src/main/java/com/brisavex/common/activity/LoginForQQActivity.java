package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.ui.anxin.login.AnXinLoginForQQActivity;
import com.brisavex.ui.caifu.login.CaiFuLoginForQQActivity;
import com.brisavex.ui.datong.login.DaTongLoginForQQActivity;
import com.brisavex.ui.dongfangcaifu.login.DongFangCaiFuLoginForQQActivity;
import com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForQQActivity;
import com.brisavex.ui.donghai.login.DongHaiLoginForQQActivity;
import com.brisavex.ui.dongwu.DongWuLoginForQQActivity;
import com.brisavex.ui.dongxing.login.DongXingLoginForQQActivity;
import com.brisavex.ui.fangzheng.login.FangZhengLoginForQQActivity;
import com.brisavex.ui.guangzhou.login.GuangZhouLoginForQQActivity;
import com.brisavex.ui.guojin.login.GuoJinLoginForQQActivity;
import com.brisavex.ui.huaan.login.HuaAnLoginForQQActivity;
import com.brisavex.ui.huabao.login.HuaBaoLoginForQQActivity;
import com.brisavex.ui.huafu.login.HuaFuLoginForQQActivity;
import com.brisavex.ui.huarong.login.HuaRongLoginForQQActivity;
import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.brisavex.ui.lianxun.login.LianXunLoginForQQActivity;
import com.brisavex.ui.luzheng.login.LuZhengLoginForQQActivity;
import com.brisavex.ui.minsheng.login.MinShengLoginForQQActivity;
import com.brisavex.ui.pingan.login.PingAnLoginForQQActivity;
import com.brisavex.ui.qlmoni.login.QlMoNiLoginForQQActivity;
import com.brisavex.ui.wanlian.login.WanLianLoginForQQActivity;
import com.brisavex.ui.wukuang.login.WuKuangLoginForQQActivity;
import com.brisavex.ui.xibuetf.login.XiBuEtfLoginForQQActivity;
import com.brisavex.ui.xinan.login.XiNanLoginForQQActivity;
import com.brisavex.ui.zhongshan.login.ZhongShanLoginForQQActivity;
import com.brisavex.ui.zhongtai.login.ZhongTaiLoginForQQActivity;
import com.brisavex.ui.zhongxin.login.ZhongXingLoginForQQActivity;
import com.brisavex.ui.zhongxinjiantou.login.ZhongXinJianTouLoginForQQActivity;
import com.brisavex.ui.zhongyuang.login.ZhongYuanLoginForQQActivity;
import com.sellalia.common.app.QlMobileApp;

public class LoginForQQActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent==null) { intent = new Intent(); }
        int brokerType = QlMobileApp.getInstance().mConfigInfo.getBrokerType();
        if (brokerType == 50) {
            startLoginActivity(intent,MinShengLoginForQQActivity.class);
        } else if (brokerType == 75) {
            startLoginActivity(intent,HuaRongLoginForQQActivity.class);
        } else if (brokerType == 52) {
            startLoginActivity(intent,GuoJinLoginForQQActivity.class);
        } else if (brokerType == 64) {
            startLoginActivity(intent,GuangZhouLoginForQQActivity.class);
        } else if (brokerType == 99) {
            startLoginActivity(intent,WuKuangLoginForQQActivity.class);
        } else if (brokerType == 9) {
            startLoginActivity(intent,ZhongXinJianTouLoginForQQActivity.class);
        } else if (brokerType == 11) {
            startLoginActivity(intent,ZhongTaiLoginForQQActivity.class);
        } else if (brokerType == 214) {
            startLoginActivity(intent, XiBuEtfLoginForQQActivity.class);
        } else if (brokerType == 49) {
            startLoginActivity(intent, HuaAnLoginForQQActivity.class);
        } else if (brokerType == 78) {
            startLoginActivity(intent, LianXunLoginForQQActivity.class);
        } else if (brokerType == 34) {
            startLoginActivity(intent, DongXingLoginForQQActivity.class);
        } else if (brokerType == 45) {
            startLoginActivity(intent, XiNanLoginForQQActivity.class);
        } else if (brokerType == 59) {
            startLoginActivity(intent, WanLianLoginForQQActivity.class);
        } else if (brokerType == 85) {
            startLoginActivity(intent, HuaBaoLoginForQQActivity.class);
        } else if (brokerType == 35) {
            startLoginActivity(intent, DongHaiLoginForQQActivity.class);
        } else if (brokerType == 205) {
            startLoginActivity(intent, FangZhengLoginForQQActivity.class);
        } else if (brokerType == 220) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 43) {
            startLoginActivity(intent, ZhongYuanLoginForQQActivity.class);
        } else if (brokerType == 13) {
            startLoginActivity(intent, AnXinLoginForQQActivity.class);
        } else if (brokerType == 72) {
            startLoginActivity(intent, ZhongShanLoginForQQActivity.class);
        } else if (brokerType == 61) {
            startLoginActivity(intent, CaiFuLoginForQQActivity.class);
        } else if (brokerType == 218) {
            startLoginActivity(intent, QlMoNiLoginForQQActivity.class);
        } else if (brokerType == 217) {
            startLoginActivity(intent, LuZhengLoginForQQActivity.class);
        } else if (brokerType == 219) {
            startLoginActivity(intent, DongFangCaiFuZhengQuanLoginForQQActivity.class);
        } else if (brokerType == 63) {
            startLoginActivity(intent, DaTongLoginForQQActivity.class);
        } else if (brokerType == 3001) {
            startLoginActivity(intent, HuaFuLoginForQQActivity.class);
        } else if (brokerType == 3003) {
            startLoginActivity(intent, DongFangCaiFuLoginForQQActivity.class);
        } else if (brokerType == 3002) {
            startLoginActivity(intent, ZhongXingLoginForQQActivity.class);
        } else if (brokerType == 31) {
            startLoginActivity(intent, PingAnLoginForQQActivity.class);
        } else {
            startLoginActivity(intent,DongWuLoginForQQActivity.class);
        }
    }

    private void startLoginActivity(Intent intent, Class<?> targetClass) {
        intent.setClass(this,targetClass);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }
}
