/*
 * Shows permission-explanation dialogs and requests runtime permissions for an Activity through
 * one shared instance. The public showPermissionTip overloads and showPermissionExternalStorageTip
 * pick button texts, message, permissions and request code. They then funnel into the private
 * showPermissionTip, which either requests at once or shows a dialog. In that dialog, OK requests
 * the permissions and cancel only reports back. The instance also keeps the last phone dialog so
 * it can be dismissed later, plus a public listener field that hears every OK press.
 */
package com.sellalia.utils;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;

public class PermissionTipDialogUtils {

    /**
     * Lazily created by the synchronized getInstance, so every caller shares phoneDialog and the
     * listener field.
     */
    private static PermissionTipDialogUtils instance = null;
    /**
     * Set only by showPermissionPhoneDialog. A second call replaces the reference, so
     * permissionPhoneDialogDismiss closes only the newest dialog.
     */
    private DialogUtils phoneDialog;
    /**
     * Because the object is shared, whichever listener was assigned last gets confirm() for any
     * dialog's OK press. It is never called on cancel.
     */
    public PermissionOnclickLisenner mPermissionOnclickLisenner;

    public static synchronized PermissionTipDialogUtils getInstance() {
        if (instance == null) {
            instance = new PermissionTipDialogUtils();
        }
        return instance;
    }

    /**
     * 申请权限
     *
     * @param permissions
     */
    private void requestPermissions(String[] permissions, int requestCode, Activity activity) {
        // Null or empty arrays are skipped, so no system prompt and no permission result follow.
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void permissionPhoneDialogDismiss() {
        if (phoneDialog != null) {
            phoneDialog.dismiss();
        }
    }

    public interface PermissionOnclickLisenner {
        void confirm();

        void cancle();
    }

    public void showPermissionExternalStorageTip(Activity activity, PermissionOnclickLisenner listener, boolean showDialog, int requestCode) {
        if (activity == null) {
            return;
        }
        // The empty cancel title means the dialog's cancel text is never set, and closable is
        // true.
        showPermissionTip(activity,
                listener,
                showDialog,
                activity.getResources().getString(R.string.dongwu_authority_dialog_btnyes_content),
                "",
                activity.getResources().getString(R.string.permission_external_storage_msg),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode,
                true);
    }

    public void showPermissionPhoneDialog(Activity activity) {
        String contentStr = activity.getResources().getString(R.string.authority_dialog_msg_pa);

        // Config id 220 swaps in a different message and later left-aligns the title.
        if (QlMobileApp.getInstance().mConfigInfo.getQsId() == 220) {
            contentStr = activity.getResources().getString(R.string.authority_dialog_msg_lianchu);
        }
        // The window gravity is changed before show(), and outside-touch cancelling is turned off
        // after it.
        phoneDialog = new DialogUtils(activity, contentStr, "", null, true, false);
        Window dialogWindow = phoneDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //调整位置显示在屏幕顶部
        lp.gravity = Gravity.TOP;
        dialogWindow.setAttributes(lp);
        phoneDialog.show();
        phoneDialog.setCanceledOnTouchOutside(false);
        if (QlMobileApp.getInstance().mConfigInfo.getQsId() == 220) {
            phoneDialog.setTitleGravityLeft();
        }
    }

    /**
     * Phone-state request with caller-chosen button texts. The request code is fixed at 122, so
     * results come back to the activity with that code.
     */
    public void showPermissionTip(Activity activity, PermissionOnclickLisenner listener, boolean showDialog, String btnYesTitle, String btnCancelTitle, boolean isTipBtnCancelButton) {
        if (activity == null) {
            return;
        }
        showPermissionTip(activity,
                listener,
                showDialog,
                btnYesTitle,
                btnCancelTitle,
                activity.getResources().getString(R.string.dongwu_authority_dialog_msg),
                new String[]{Manifest.permission.READ_PHONE_STATE},
                122,
                isTipBtnCancelButton);
    }

    public void showPermissionTip(Activity activity, PermissionOnclickLisenner listener, boolean showDialog) {
        if (activity == null) {
            return;
        }

        showPermissionTip(activity,
                listener,
                showDialog,
                activity.getResources().getString(R.string.dongwu_authority_dialog_btnyes_content),
                "",
                activity.getResources().getString(R.string.dongwu_authority_dialog_msg),
                new String[]{Manifest.permission.READ_PHONE_STATE},
                122,
                true);
    }

    public void showPermissionTip(Activity activity) {
        if (activity == null) {
            return;
        }

        String dialogTip = activity.getResources().getString(R.string.dongwu_authority_dialog_msg);
        if (BrokersInfo.BrokersUtil.isNewPermissionTipBrokers()) {
            dialogTip = activity.getResources().getString(R.string.lianchu_authority_dialog_msg);
        }
        // Id 31 strips the phrase "、手机号码" from whichever message was chosen. replace leaves the
        // text unchanged if the phrase is absent.
        if (QlMobileApp.getInstance().mConfigInfo.getQsId() == 31) {
            dialogTip = dialogTip.replace("、手机号码", "");
        }
        // No listener is passed and closable is false, so only the shared field listener hears the
        // OK press.
        showPermissionTip(activity,
                null,
                true,
                "同意",
                "取消",
                dialogTip,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                122,
                false);
    }

    /**
     * 弹出对话框提示
     *
     * @param activity
     * @param listener
     * @param showDialog
     * @param permissions
     * @param requestCode
     * @param closable
     */
    private void showPermissionTip(final Activity activity,
                                   PermissionOnclickLisenner listener,
                                   boolean showDialog,
                                   String yesBtnTitle,
                                   String cancleBtnTitle,
                                   String tipTitle,
                                   final String[] permissions,
                                   final int requestCode,
                                   boolean closable) {

        if (activity == null) {
            return;
        }
        // With showDialog false, the system prompt appears directly and neither listener is
        // called.
        if (!showDialog) {
            // 不弹提示，直接申请权限
            requestPermissions(permissions, requestCode, activity);
            return;
        }
        // 是提示对话框
        final DialogUtils dialog = new DialogUtils(activity, activity.getResources().getString(R.string.dongwu_authority_dialog_title), tipTitle, null, closable);
        dialog.show();
        dialog.setTitleIsBold(true);
        dialog.setTitleGravityLeft();
        dialog.setTitleSize(18.0F);
        dialog.setContentGravityLeft();
        dialog.setBtnYesTitle(yesBtnTitle);
        dialog.setBtnYesTitleColor(R.color.dongwu_authority_dialog_btncolor);
        // A null or empty cancel title leaves the cancel button text and color as DialogUtils sets
        // them.
        if (!TextUtils.isEmpty(cancleBtnTitle)) {
            dialog.setBtnCancelTitle(cancleBtnTitle);
            dialog.setBtnCancelTitleColor(R.color.ql_yinsi_gray);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                // Order on OK: set the app-wide isShowPermission flag, notify the field listener,
                // request the permissions, notify the per-call listener, then dismiss.
                QlMobileApp.getInstance().isShowPermission = true;
                if (mPermissionOnclickLisenner != null) {
                    mPermissionOnclickLisenner.confirm();
                }
                requestPermissions(permissions, requestCode, activity);
                if (listener != null) {
                    listener.confirm();
                }
                dialog.dismiss();
            }

            @Override
            public void onClickCancel() {
                // Cancel skips the permission request and the field listener. Only the per-call
                // listener is told.
                if (listener != null) {
                    listener.cancle();
                }
                dialog.dismiss();
            }
        });
    }
}
