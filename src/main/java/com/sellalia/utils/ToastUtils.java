/*
 * Shows short user messages as toasts or as a styled Snackbar. One static Toast is created either
 * by the private constructor through getInstance, or lazily by showToast and showToastCenter. It
 * is shared by those methods and by the instance showMessage calls, together with the last text
 * and call time used to drop quick repeats. toastCancel releases both the toast and the singleton,
 * so the next getInstance or showToast builds fresh ones. The Rx variants move display onto the
 * main thread for callers on other threads.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.android.material.snackbar.Snackbar;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.service.ActivityManagerUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public final class ToastUtils {

    private static final String TAG = "ToastUtils";
    private static Toast toast;
    private static ToastUtils mToastUtils;
    /**
     * Last text set on the shared toast, and the times of the previous and current call in
     * milliseconds.
     */
    private static String oldMsg;
    private static long oneTime;
    private static long twoTime;

    private ToastUtils(Context context) {
        toast = Toast.makeText(context.getApplicationContext(), null, Toast.LENGTH_SHORT);
    }

    public static synchronized ToastUtils getInstance(Context context) {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils(context);
        }
        return mToastUtils;
    }

    public static void showLongToast(String msgs) {
        Toast.makeText(QlMobileApp.getInstance().getContext(), msgs, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("CheckResult")
    public static void showRxLongToast(String msgs) {
        // observeOn posts the toast to the main thread; the subscription is not kept, hence the
        // suppressed lint check.
        Observable.just(msgs).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) msg ->
                showLongToast(msgs));
    }

    @SuppressLint("CheckResult")
    public static void showRxToast(String msgs) {
        Observable.just(msgs).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) msg ->
                showToastDefault(msgs));
    }

    public static void showSnackBarMsg(String msgs) {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        // With no current activity the message falls back to a short toast posted on the main
        // thread.
        if (activity != null) {
            Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView(), msgs, Snackbar.LENGTH_SHORT);
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(ContextCompat.getColor(activity, R.color.ql_bg_red));
            // Reaches the Snackbar's own text view to restyle it: white, centred, 16sp.
            TextView snackText = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
            snackText.setTextColor(ContextCompat.getColor(activity, R.color.ql_text_white));
            snackText.setGravity(Gravity.CENTER_HORIZONTAL);
            snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackText.setTextSize(16);
            snackbar.show();
        } else {
            showRxToast(msgs);
        }
    }

    public static void showToast(Context context, String newMsg) {

        if (context == null || StringUtils.isEmpty(newMsg))
            return;

        // Uses the application context, so the toast does not hold on to the calling activity.
        WeakReference<Context> weakReference = new WeakReference<Context>(context.getApplicationContext());

        if (toast == null) {
            toast = Toast.makeText(weakReference.get(), newMsg, Toast.LENGTH_SHORT);
            toast.show();
            twoTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            // Once a text has been set, the same text is shown again only when more than 2000 ms
            // have passed since the previous call. oneTime moves on every call, shown or not, so
            // repeating the text every 1500 ms keeps it hidden.
            if (TextUtils.equals(newMsg, oldMsg)) {
                if (twoTime - oneTime > 2000L) {
                    toast.show();
                }
            } else {
                // New text replaces the toast's text and shows at once, so the single shared toast
                // changes in place rather than stacking.
                oldMsg = newMsg;
                toast.setText(newMsg);
                toast.show();
            }
        }

        oneTime = twoTime;
    }

    public static void showToast(Context context, int msgResId) {
        showToast(context, context.getString(msgResId));
    }

    public static void showToastCenter(Context context, String newMsg) {

        // Centre gravity is set only when the toast is created here; a toast already made by
        // showToast keeps its default position.
        if (toast == null) {
            toast = Toast.makeText(new WeakReference<Context>(context.getApplicationContext()).get(), newMsg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            twoTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (TextUtils.equals(newMsg, oldMsg)) {
                if (twoTime - oneTime > 2000L) {
                    toast.show();
                }
            } else {
                oldMsg = newMsg;
                toast.setText(newMsg);
                toast.show();
            }
        }

        oneTime = twoTime;
    }

    public static void showToastDefault(String msgs) {
        Toast.makeText(QlMobileApp.getInstance().getContext(), msgs, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String newMsg) {
        // Relies on the shared toast existing, from getInstance or an earlier showToast.
        toast.setText(newMsg);
        toast.show();
    }

    public void showMessage(int msgResId) {
        toast.setText(msgResId);
        toast.show();
    }


    public void toastCancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Clearing the singleton makes the next getInstance run the constructor again.
        mToastUtils = null;
    }
}
