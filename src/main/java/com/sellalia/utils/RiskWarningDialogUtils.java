/*
 * Shows a privacy-agreement dialog at most until the user agrees, remembers the answer in a
 * shared-preference flag, and reports the outcome through a RiskOnclickLisenner. Each
 * showDialogRiskWarning overload stores its extra arguments in fields and delegates to the
 * two-argument version. That version reads the ini settings and the saved flag, and calls
 * confirm(type) at once when no dialog is needed. Otherwise it builds the dialog, and qsdm chooses
 * the layout: linked text for 31 and 217, and a checkbox list built by initListviewAdapter for
 * other values. The button handlers write the flag and then call the listener, open a follow-up
 * dialog (dialogShowPAAgree, dialogShowPADisagree) or exit the app. Every caller shares one
 * singleton, so the activity, listener, type, pageType and isAllChecked are left over from the
 * latest call.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TipInfor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RiskWarningDialogUtils {
    /**
     * Held weakly so the shared singleton does not keep the activity alive. It is only assigned in
     * showDialogRiskWarning, so the other methods that call mActivity.get() depend on that method
     * having run first.
     */
    private WeakReference<Activity> mActivity;
    protected MIniFile iniFile;
    private QlMobileApp qlApp;
    /**
     * Read again from the ini file on every showDialogRiskWarning call. It picks the button
     * labels, the layout branch and what the confirm and cancel buttons do.
     */
    private int qsdm;
    private RiskOnclickLisenner riskOnclickLisenner;
    private Adapter<TipInfor> tipInforAdapter;
    private List<TipInfor> tipInfors = new ArrayList<>();
    /**
     * First protocol entry, used as the link target in the linked-text branch for qsdm 31 and 217.
     */
    private TipInfor tipInfor = null;
    /**
     * Only read by the cancel handler when qsdm is 49. The two-argument overload does not reset
     * it, so the value from the last call that set it still applies.
     */
    private int pageType = 0;//页面类型 0没什么特别的功能 1点击不同意后 返回上个页面但并不退出APP,2点击不同意后 弹出弹窗或则其他操作

    /**
     * Passed unchanged to every confirm(type) call, including the one made from the permission
     * dialog.
     */
    private int type = 0;//执行的逻辑类型
    /**
     * Kept so that a repeated showDialogRiskWarning call can dismiss the dialog already showing,
     * and so the button handlers can close it.
     */
    private AlertDialog alertDialog;
    private static RiskWarningDialogUtils mRiskWarningDialogUtils;


    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized RiskWarningDialogUtils getInstance() {
        if (mRiskWarningDialogUtils == null) {
            mRiskWarningDialogUtils = new RiskWarningDialogUtils();
        }
        return mRiskWarningDialogUtils;
    }

    /**
     * Set by the checkbox listener. When qsdm is 11, the confirm handler refuses to continue while
     * it is false.
     */
    private boolean isAllChecked = false;

    /**
     * Fills the list with one checkbox row per protocol entry. The confirm button starts gray and
     * turns blue and enabled only when every entry is checked. Tapping an entry's title opens its
     * content.
     */
    private void initListviewAdapter(ListView listView, Button btn_confirm) {
        btn_confirm.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_gray));

        tipInforAdapter = new Adapter<TipInfor>(mActivity.get(), new int[]{R.layout.dialog_tip_item}) {
            @Override
            protected void convert(AdapterHelper helper, final TipInfor item) {
                if (item == null) return;
                CheckBox cb = helper.getView(R.id.item_check);
                TextView tv_name = helper.getView(R.id.item_name);
                tv_name.setText(StringUtils.isEmpty(item.title) ? "" : item.title);

                cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    item.isChecked = isChecked;

                    // For qsdm 11 the button is enabled up front and is never disabled here; the
                    // all-checked rule is enforced by the confirm handler instead.
                    if (qsdm != 11) {
                        btn_confirm.setEnabled(false);
                        btn_confirm.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_gray));
                    }
                    // Example with three entries: two are checked, and checking the third finds no
                    // unchecked item in the loop, so the button is enabled. Unchecking any entry
                    // skips the loop, leaving false.
                    isAllChecked = false;//判断list里的选项是否全部选中,默认为未全选状态
                    if (isChecked) {
                        isAllChecked = true;
                        for (int i = 0; i < tipInfors.size(); i++) {
                            // Reads the adapter's items while counting tipInfors, which works
                            // because the adapter is filled from that same list by replaceAll at
                            // the end of this method.
                            if (!tipInforAdapter.getItem(i).isChecked) {//判断未选中
                                isAllChecked = false;
                            }
                        }
                    }
                    if (isAllChecked) {
                        btn_confirm.setEnabled(true);
                        btn_confirm.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_blue));
                    }
                });
                tv_name.setOnClickListener(v -> {
                    // When isUrl is false, urlOrFileName names an asset file shown in the in-app
                    // text dialog. When it is true, the value is opened as a URL: in the browser
                    // if getQsId() is 220, otherwise in an in-app page titled detailPageTitle.
                    if (!item.isUrl) {
                        showDetailDialog(mActivity.get(),item.urlOrFileName);
                    } else {
                        if (qlApp.mConfigInfo.getQsId() == 220) {
                            PageUtils.openUrlToBrowser(mActivity.get(), item.urlOrFileName);
                        } else {
                            PageUtils.openUrlPage(mActivity.get(), item.detailPageTitle, item.urlOrFileName, false);
                        }
                    }
                });
            }
        };
        // The adapter is attached while still empty; replaceAll then supplies the rows, which runs
        // convert for each visible item.
        listView.setAdapter(tipInforAdapter);
        tipInforAdapter.replaceAll(tipInfors);
    }

    /**
     * Stacks an explanatory prompt over tipsInforDialog. Cancel closes both dialogs and notifies
     * cancel(). Ok clears the agreement flag, closes both and exits the app. Any exception is only
     * logged, so no callback fires.
     */
    public void dialogShowHAn(final AlertDialog tipsInforDialog) {
        try {

            String mMessage = "根据《中华人民共和国网络安全法》相关规定，远航金服建议您同意签署《远航期权通隐私协议》。如您不同意，可选择远航期权通PC版、营业部现场交易等方式继续使用远航金服相关服务。";
            DialogUtils mDialogUtils = new DialogUtils(mActivity.get(), mMessage, "", null, true);
            mDialogUtils.show();
            mDialogUtils.setBtnYesTitle("我知道了");
            mDialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    mDialogUtils.dismiss();
                    if (tipsInforDialog != null && tipsInforDialog.isShowing()) {
                        tipsInforDialog.dismiss();
                    }
                    if (riskOnclickLisenner != null) {
                        riskOnclickLisenner.cancel();
                    }
                }

                @Override
                public void onClickOk() {
                    // Storing false means that a later showDialogRiskWarning call, when the
                    // protocol setting is 1, shows the dialog again instead of confirming at once.
                    qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                    mDialogUtils.dismiss();
                    if (tipsInforDialog != null && tipsInforDialog.isShowing()) {
                        tipsInforDialog.dismiss();
                    }
                    qlApp.ExitApp();
                }
            });

        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * For qsdm 31 the confirm handler opens this dialog instead of calling the listener, so
     * confirm(type) is delayed until its single button is pressed.
     */
    public void dialogShowPAAgree() {//隐私弹窗点击同意后出现相应权限弹窗
        try {
            View myView = LayoutInflater.from(mActivity.get()).inflate(R.layout.dialog_tip_info_agree, null, false);
            TextView dtv_tip_info_title = myView.findViewById(R.id.tv_title);
            TextView dtv_tip_info_1 = myView.findViewById(R.id.tv_msg);
            TextView dtv_tip_info_2 = myView.findViewById(R.id.tv_msg1);
            TextView dtv_tip_info_3 = myView.findViewById(R.id.tv_msg2);
            TextView dtv_tip_info_4 = myView.findViewById(R.id.tv_msg3);
            Button btn_confirm = myView.findViewById(R.id.btn_confirm);

            dtv_tip_info_title.setText("需要下列权限才能正常使用");
            dtv_tip_info_1.setText("读取设备标识权限");
            dtv_tip_info_2.setText("由于监管机构要求交易时需要留痕,因此需要读取您的手机硬件信息.");
            dtv_tip_info_3.setText("获取设备存储权限");
            dtv_tip_info_4.setText("由于监管机构要求交易时需要留痕,同时为提升您的使用体验,记录崩溃日志,因此需要读取您的设备存储权限.");

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity.get(), R.style.dialog_translucent);
            // Not cancelable, so back presses and outside touches cannot skip the confirm
            // callback.
            alertBuilder.setCancelable(false);
            final AlertDialog dialog = alertBuilder.create();
            dialog.setView(myView, 50, 0, 50, 0);
            dialog.show();
            btn_confirm.setOnClickListener((v) -> {
                dialog.dismiss();
                if (riskOnclickLisenner != null) {
                    riskOnclickLisenner.confirm(type);
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * The template has four %s slots and is only formatted for qsdm 31 and 11. The cancel handler
     * reaches this method only for those two values. Ok exits the app, and the cancel callback
     * does nothing.
     */
    public void dialogShowPADisagree() {//不同意相关协议后，提示退出APP
        String msg = "根据《中华人民共和国网络安全法》等法律法规的规定，%s建议您同意签署《%s》。如您不同意协议，您将无法使用本APP提供的服务，您可以选择%sPC网上交易方式继续使用%s相关服务。";
        if (qsdm == 31) {
            msg = String.format(msg, "晴川金服", "晴川期权通隐私政策协议", "晴川金服", "晴川金服");
        } else if (qsdm == 11) {
            msg = String.format(msg, "青禾金服", "青禾金服股份有限公司隐私协议", "青禾金服", "青禾金服");
        }

        try {
            DialogUtils mDialogUtils = new DialogUtils(mActivity.get(), "提示", msg, null, true);
            mDialogUtils.show();
            mDialogUtils.setCanceledOnTouchOutside(false);
            mDialogUtils.setBtnYesTitle("我知道了");
            mDialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    qlApp.ExitApp();
                }

                @Override
                public void onClickCancel() {

                }
            });

        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * The parameter shadows the mActivity field, so the activity passed in is used directly rather
     * than the weak reference. The asset text scrolls inside the view, and only tv_confirm closes
     * the non-cancelable dialog.
     */
    public void showDetailDialog(Activity mActivity, String fileName) {
        View myView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_yinsi_mianze_deteail, null, false);
        TextView textView = myView.findViewById(R.id.tv_content);
        textView.setMovementMethod(new ScrollingMovementMethod());
        TextView mTvConfirm=myView.findViewById(R.id.tv_confirm);
        String msg = FileUtils.getFromAssets(mActivity, fileName);
        textView.setText(msg);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity, R.style.dialog_translucent);
        alertBuilder.setCancelable(false);
        final AlertDialog dialog = alertBuilder.create();
        dialog.setView(myView, 0, 0, 0, 100);
        dialog.show();
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * confirm(type) is called on agreement or when no dialog is needed. browse() comes from the
     * browse button, and cancel() comes from the qsdm 49 cancel path and from dialogShowHAn.
     */
    public interface RiskOnclickLisenner {
        void confirm(int type);

        void browse();

        void cancel();
    }

    /**
     * @param activity             显示隐私声明的页面
     * @param riskOnclickLisenner1 弹窗操作接口
     * @param pageType             不同意按钮的类型 0为执行确认回调,1为返回上个页面但不退出APP,其他为执行取消回调
     * @param type                 传给确认回调的逻辑类型
     */

    public void showDialogRiskWarning(Activity activity, RiskOnclickLisenner riskOnclickLisenner1, int pageType, int type) {
        // Both fields are stored before delegating because the shared handlers read them later,
        // not at call time.
        this.pageType = pageType;
        this.type = type;
        showDialogRiskWarning(activity, riskOnclickLisenner1);
    }


    /**
     * @param activity             显示隐私声明的页面
     * @param riskOnclickLisenner1 弹窗操作接口
     * @param pageType             不同意按钮的类型 0为执行确认回调,1为返回上个页面但不退出APP,其他为执行取消回调
     */
    public void showDialogRiskWarning(Activity activity, RiskOnclickLisenner riskOnclickLisenner1, int pageType) {
        this.pageType = pageType;
        showDialogRiskWarning(activity, riskOnclickLisenner1);
    }

    public void showDialogRiskWarning(Activity activity, RiskOnclickLisenner riskOnclickLisenner1) {
        try {

            // Closes a dialog left over from an earlier call before a new one is built. A failure
            // here is only logged, so the new dialog is still attempted.
            if (alertDialog != null && mActivity != null && !mActivity.get().isFinishing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }

        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A null activity returns before the listener is stored, so no callback fires.
        if (activity == null) return;
        this.riskOnclickLisenner = riskOnclickLisenner1;
        mActivity = new WeakReference<>(activity);
        qlApp = QlMobileApp.getInstance();
        iniFile = qlApp.getMIniFile();
        // With the default of 0, a missing setting counts as not configured. Any value other than
        // 1, or running with isSdk, confirms immediately without a dialog.
        int showPrivacy = iniFile.ReadInt("PrivacyProtocol", "protocol", 0);
        qsdm = qlApp.getQSIDFromMIniFile();
        if (showPrivacy != 1 || qlApp.isSdk) {//必须参数配置了才显示
            if (riskOnclickLisenner1 != null) {
                riskOnclickLisenner1.confirm(type);
            }
            return;
        }
        // The saved flag from a previous agreement. When getQsId() is 61, a separate key is read
        // instead.
        boolean isYes = qlApp.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
        if (qlApp.mConfigInfo.getQsId() == 61) {//配置为61时用特定SP存
            isYes = qlApp.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
        }
        if (isYes) {
            if (riskOnclickLisenner1 != null) {
                riskOnclickLisenner1.confirm(type);
            }
            return;
        }

        // Entries for the checkbox list, or for the link targets in the linked-text branch.
        tipInfors = HqUtil.getPrivacyProtocol();
        View myView = LayoutInflater.from(mActivity.get()).inflate(R.layout.dialog_tip_infor, null, false);
        TextView mTvTitle_dialog_title = myView.findViewById(R.id.tv_dialog_title);//弹窗标题
        TextView mTvTitle = myView.findViewById(R.id.tv_title);//提示内容
        ListView dtv_list_tip = myView.findViewById(R.id.list_tip);
        Button dtv_cancel = myView.findViewById(R.id.btn_cancel);
        Button dtv_confirm = myView.findViewById(R.id.btn_confirm);
        TextView dtv_browse_tips = myView.findViewById(R.id.tv_browse_tips);//点击浏览模式的提示
        RelativeLayout dtv_layout_browse = myView.findViewById(R.id.rl_browse);
        Button dtv_browse = myView.findViewById(R.id.btn_browse);
        // Label changes are cumulative: qsdm 31 also passes the checks below and gets its labels
        // and title from them.
        if (qsdm == 11) {//只有qsdm为11时显示浏览模式的按钮
            dtv_browse_tips.setVisibility(View.VISIBLE);
            dtv_layout_browse.setVisibility(View.VISIBLE);
            dtv_cancel.setText("不同意并退出");
            dtv_confirm.setText("同意");
            mTvTitle_dialog_title.setVisibility(View.VISIBLE);
        }
        if (qsdm == 49 || qsdm == 31) {
            dtv_cancel.setText("不同意");
            dtv_confirm.setText("同意并继续");
        }

        // In this branch the list is hidden and confirm is enabled at once. qsdm 31 needs at least
        // one entry and 217 at least two. If they are missing, the method returns before any
        // dialog is shown, and the listener is not called.
        if (qsdm == 31 || qsdm ==217) {//根据配置确定弹窗标题
            mTvTitle_dialog_title.setVisibility(View.VISIBLE);
            mTvTitle.setTypeface(null, Typeface.NORMAL);//样式不是粗体
            dtv_confirm.setEnabled(true);
            dtv_list_tip.setVisibility(View.GONE);
            if (!tipInfors.isEmpty()) {
                tipInfor = tipInfors.get(0);
            }
            // LinkMovementMethod makes clickable spans in this text respond to taps. The
            // transparent highlight hides the tap highlight on them.
            mTvTitle.setMovementMethod(LinkMovementMethod.getInstance());
            mTvTitle.setHighlightColor(Color.TRANSPARENT);

            if (qsdm == 31) {
                if(tipInfor==null){return;}
                String yingsi1= "尊敬的晴川期权通APP用户：\n\n" +
                        "感谢您对晴川期权通APP的信任。\n\n" +
                        "为了向您提供更优质的服务，依据相关法律法规，我们将在充分保障您知情权且获得您授权后收集、使用您的个人信息。\n\n" +
                        "请您在使用我们服务前务必仔细阅读";
                String yingsi2 = "（后续可通过“设置”查看最新协议文本）。\n\n" +
                        "您需要通过点击“同意并继续”以代表您充分知晓、理解并同意本温馨提示以及协议的各项条款。";
                // The text parts are passed together with the first entry's detailPageTitle and
                // urlOrFileName.
                DslUtil.privacySetSpanPA(mActivity.get(),mTvTitle,yingsi1, yingsi2, tipInfor.detailPageTitle,tipInfor.urlOrFileName);
            } else {
                dtv_cancel.setText("不同意退出");
                TipInfor tipInfor2 = tipInfors.size() > 1 ? tipInfors.get(1) : null;
                if (tipInfor == null || tipInfor2 == null) {
                    return;
                }
                String yingsi1="本公司和第三方供应商对本软件所提供的服务及内容的准确性、完整性不做任何形式的担保，对于任何因使用或无法使用此项服务而直接或间接引起的赔偿、损失或是任何交易终止均不承担责任和义务。\n" +
                        "本公司和第三方供应商对本软件所提供的信息，仅供一般性参考，不构成提出任何投资建议或任何形式的服务。\n" +
                        "在未经本公司书面同意的情况下，不得把此APP提供的任何信息以任何方式有偿或无偿地提供给任何无关的第三方，由此产生的后果由用户自负。\n" +
                        "由于包括不限于互联网和移动通讯网络数据传输、黑客恶意攻击等非本公司原因，此APP的数据可能出现延迟、停顿、中断、错误等情况，用户据此操作或由此造成的损失与本公司无关，本公司不承担任何责任。\n" +
                        "本公司重视保障用户的隐私权，用户在使用本APP时，可能会收集和使用用户的相关信息，请仔细阅读";

                String yingsi2="。如果隐私政策发生变更，我们会在本APP中及时发布这些更改。本公司保留随时修改隐私政策的权利，因此请经常查看，若用户在本隐私政策修订后继续使用本APP，表示用户已充分阅读、理解并接受修订后隐私政策并愿意受修订后的隐私政策约束。\n" +
                        "为向用户提供更加优质的服务，帮助用户了解本软件及所附服务、明确我司与用户之间的权利义务关系，特起草";

                String yingsi3="。在此特别提示，请仔细阅读协议中各条款。用户的安装、使用行为将视为接受本协议。如果用户不同意本协议的条款，则不能安装、使用本软件。";
                // Same as above, with the second entry's title and target added for the third text
                // part.
                DslUtil.privacySetSpanLZ(mActivity.get(),mTvTitle,yingsi1,yingsi2,yingsi3,tipInfor.detailPageTitle,tipInfor.urlOrFileName,tipInfor2.detailPageTitle,tipInfor2.urlOrFileName);
            }
        } else {
            // List mode: confirm stays disabled until the checkbox listener sees every entry
            // checked.
            dtv_confirm.setEnabled(false);
            dtv_cancel.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_gray));
            String title = iniFile.ReadString("PrivacyProtocol", "c_title", "");
            // The ini value holds literal backslash-n and backslash-t pairs, and these are turned
            // into real newline and tab characters. For example, the stored text a\nb displays on
            // two lines.
            mTvTitle.setText(title.replace("\\n", "\n").replace("\\t", "\t"));
            initListviewAdapter(dtv_list_tip, dtv_confirm);
            // qsdm 11 overrides the disabled state, so the all-checked rule is checked on press
            // and reported with a toast.
            if (qsdm == 11) {
                dtv_confirm.setEnabled(true);
                dtv_confirm.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_blue));
                dtv_cancel.setTextColor(SkinManager.getInstance().getColor(R.color.ql_yinsi_blue));
            }
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity.get(), R.style.dialog_translucent);
        // Not cancelable, so the dialog can only be left through its buttons.
        alertBuilder.setCancelable(false);
        alertDialog = alertBuilder.create();
        alertDialog.setView(myView, 50, 0, 50, 0);
        alertDialog.show();

        // Saves agreement under the key for this qsdm, clears the field so a later call does not
        // dismiss a dialog that is already gone, then shows the permission dialog for qsdm 31 or
        // calls confirm(type) for other values.
        dtv_confirm.setOnClickListener((v) -> {
            if (qsdm == 61) {//61用特定SP存
                qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe_CAIFU", true);
            } else {//其他的用统一的SP存
                if (qsdm == 11) {
                    if (!isAllChecked) {
                        ToastUtils.showRxToast("您未勾选相关协议，请勾选后进行下一步操作。");
                        return;
                    }
                }
                qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", true);
            }
            alertDialog.dismiss();
            alertDialog = null;
            if (qsdm == 31) {
                dialogShowPAAgree();//提示所需权限
            } else {
                if (riskOnclickLisenner1 != null) {
                    riskOnclickLisenner1.confirm(type);
                }
            }
        });

        // For qsdm 49, clears the flag and routes by pageType: 0 confirms, 1 goes back, and any
        // other value cancels. For qsdm 31 and 11, the exit prompt opens on top and the main
        // dialog stays open. Any other value clears the flag and exits the app.
        dtv_cancel.setOnClickListener((v) -> {
            if (qsdm == 49) {
                qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                alertDialog.dismiss();
                if (pageType == 0) {
                    if (riskOnclickLisenner1 != null) {
                        riskOnclickLisenner1.confirm(type);
                    }
                } else if (pageType == 1) {
                    mActivity.get().onBackPressed();
                } else {
                    if (riskOnclickLisenner1 != null) {
                        riskOnclickLisenner1.cancel();
                    }
                }
            } else if (qsdm == 31 || qsdm == 11) {
                dialogShowPADisagree();
            } else {
                if (qlApp.mConfigInfo.getQsId() == 61) {//61用特定SP存
                    qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe_CAIFU", false);
                } else {//其他的用统一的SP存
                    qlApp.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                }
                alertDialog.dismiss();
                qlApp.ExitApp();
            }
        });
        // Sets isBrowse before the callback so the browse handler already sees it. This button is
        // made visible here only for qsdm 11.
        dtv_browse.setOnClickListener((v) -> {//点击浏览模式选项点击后
            alertDialog.dismiss();
            qlApp.isBrowse = true;
            if (riskOnclickLisenner1 != null) {
                riskOnclickLisenner1.browse();
            }
        });
    }
    /**
     * @param activity 显示隐私声明的页面
     * @param confirm  点击同意后执行方法
     * @param browse   点击浏览后执行方法
     */
    public void showDialogRiskWarning(Activity activity, MyConsumer<Object> confirm, MyConsumer<Object> browse) {
        // Adapts two consumers into a listener. confirm resets isBrowse to false and passes an
        // empty string, cancel does nothing, and pageType and type keep whatever values the
        // singleton already holds.
        showDialogRiskWarning(activity, new RiskWarningDialogUtils.RiskOnclickLisenner() {
            @Override
            public void confirm(int type) {
                qlApp.isBrowse = false;
                if (confirm != null)
                    confirm.accept("");
            }

            @Override
            public void browse() {
                if (browse != null)
                    browse.accept("");
            }

            @Override
            public void cancel() {
            }
        });
    }

}
