/*
 * Shows a draggable floating view that opens a dialog on a short tap; the dialog takes a price and
 * shows the result computed by BzjCalculatorPresenter. Each constructor reads the screen metrics
 * and builds the presenter and dialog at once, so a touch can open the dialog at any time. Touch
 * events handle both dragging and edge snapping: a drag stays inside the screen and never goes
 * below the first laid-out Y, and release snaps the view to an edge. The presenter is registered
 * with EventBus only while the view is attached, and results come back through showPrice. One fade
 * animation hides the floating view while the dialog is up, and another restores it on dismiss.
 */
package com.sellalia.moni.bzj;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.L;
import com.sellalia.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class BzjFloFloatingFrameLayoutWindow extends FrameLayout implements IBzjView {

    /**
     * These values are set only in the constructors, so the drag limits and the snap midpoint keep
     * the sizes measured then.
     */
    private int screenWidth, screenHeight, screenWidthHalf, statusHeight, virtualBarHeight;
    /**
     * Raw screen coordinates of the previous touch event; each MOVE applies only the change since
     * this point.
     */
    private int lastTouchX;
    private int lastTouchY;
    private AlertDialog dialog;
    private View contentView;
    private TextView bzjText;
    private BzjCalculatorPresenter presenter;
    private EditText priceEdit;

    /**
     * All three constructors run the same setup: they read the screen metrics first, then call
     * initDialog, which also creates the presenter used on attach and detach.
     */
    public BzjFloFloatingFrameLayoutWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        screenWidth = ScreenUtils.getScreenWidth(context);
        screenWidthHalf = screenWidth / 2;
        screenHeight = ScreenUtils.getScreenHeight(context);
        statusHeight = ScreenUtils.getStatusHeight(context);
        virtualBarHeight = ScreenUtils.getVirtualBarHeight(context);
        initDialog(context);
    }

    /**
     * Time of ACTION_DOWN; ACTION_UP compares it with the tap timeout to tell a tap from a drag.
     */
    private long pressTime;

    /**
     * Lowest Y the view may be dragged to; 0 means it has not been captured yet.
     */
    private float originalY;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Captured on the first layout that gives a nonzero Y; while getY() stays 0, the check
        // repeats on every layout.
        if (originalY == 0) {
            originalY = this.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Raw coordinates are relative to the screen, so they stay stable while setX and setY move
        // this view under the finger.
        int x = (int) motionEvent.getRawX();
        int y = (int) motionEvent.getRawY();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                // Stops a scrolling parent from taking over the gesture once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = x;
                lastTouchY = y;
                L.e("down---->", "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf);
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动了多少
                int moveX = x - lastTouchX;
                int moveY = y - lastTouchY;

                // 新的x/新的y
                float nextX = getX() + moveX;
                float nextY = getY() + moveY;

                // 如果新的x<0
                if (nextX < 0) {
                    nextX = 0;
                } else if (nextX > screenWidth - getWidth()) {
                    nextX = screenWidth - getWidth();
                }

                if (nextY < 0) {
                    nextY = 0;
                }
                if (nextY > screenHeight - statusHeight - getHeight()) {
                    nextY = screenHeight - statusHeight - getHeight();
                }
                // This cap runs after the screen clamps, so it wins: with originalY 1500, a drag
                // to Y 1600 is held at 1500, and the view can only move up from its laid-out
                // position.
                if (nextY >= originalY)
                    nextY = originalY;
                setX(nextX);
                setY(nextY);
                // Resets the reference point so the next MOVE uses only the newest change.
                lastTouchX = x;
                lastTouchY = y;
                L.e("move---->", "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf + "   statusHeight=" + statusHeight + " virtualHeight" + virtualBarHeight + " screenHeight" + screenHeight + "  getHeight=" + getHeight() + " y" + nextY);
                break;
            case MotionEvent.ACTION_UP:
                L.e("ACTION_UP---->", "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf);

                // Tap detection uses only elapsed time, not distance, so a fast drag released
                // within the tap timeout also opens the dialog.
                if (System.currentTimeMillis() - pressTime <= ViewConfiguration.getTapTimeout()) {
                    showDialog();
                } else {
                    // The snap side follows the finger's raw X, not the view's centre. On a
                    // 1080-pixel screen, releasing at X 600 (at least 540) moves the view flush
                    // right to X = 1080 − width, and releasing at 500 sends it to X 0. Both paths
                    // use a 500 ms decelerating animation.
                    if (x >= screenWidthHalf) {
                        // 靠右吸附
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(screenWidth - getWidth() - getX()).start();
                    } else {
                        // 靠左吸附
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    }
                }
                break;
        }
        // Always consumes the event, so MOVE and UP keep coming to this view after DOWN.
        return true;
    }

    public BzjFloFloatingFrameLayoutWindow(Context context) {
        super(context);

        screenWidth = ScreenUtils.getScreenWidth(context);
        screenWidthHalf = screenWidth / 2;
        screenHeight = ScreenUtils.getScreenHeight(context);
        statusHeight = ScreenUtils.getStatusHeight(context);
        virtualBarHeight = ScreenUtils.getVirtualBarHeight(context);
        initDialog(context);
    }

    public BzjFloFloatingFrameLayoutWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenWidth = ScreenUtils.getScreenWidth(context);
        screenWidthHalf = screenWidth / 2;
        screenHeight = ScreenUtils.getScreenHeight(context);
        statusHeight = ScreenUtils.getStatusHeight(context);
        virtualBarHeight = ScreenUtils.getVirtualBarHeight(context);
        initDialog(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister call in onDetachedFromWindow; the presenter already exists
        // because every constructor calls initDialog.
        EventBus.getDefault().register(presenter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes an open dialog so it does not stay on screen after the view is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(presenter);
    }

    private void initDialog(Context context) {
        // The presenter is created first because the confirm button and showDialog both call into
        // it.
        presenter = new BzjCalculatorPresenter(this);
        // Inflated without a parent; setView on the builder places it in the dialog.
        contentView = LayoutInflater.from(context).inflate(R.layout.trade_floating_pw_item, null, false);
        ImageView ivBack = (contentView).findViewById(R.id.iv_back);
        priceEdit = (contentView).findViewById(R.id.et_price);
        Button confirmButton = (contentView).findViewById(R.id.btn_confirm);
        bzjText = (contentView).findViewById(R.id.tv_bzj);
        ivBack.setOnClickListener(clickListener);
        priceEdit.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog_transparent);
        builder.setView(contentView);
        // The back key and outside touches do not close the dialog; inside it, only the iv_back
        // click dismisses it.
        builder.setCancelable(false);
        dialog = builder.create();
        // Every dismiss plays the show animation, which brings back the floating view that
        // showDialog hid.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playAnimation(R.anim.bzj_alpha_popup_show);
            }
        });
        Window window = dialog.getWindow();
        // Removes the default dialog background; the window animation style controls how the
        // dialog enters and leaves.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bzj_scale_dialog_animation);
    }

    private void showDialog() {
        // Stops repeated taps from reloading data or restarting the hide animation while the
        // dialog is already up.
        if (!dialog.isShowing()) {
            // The data load is requested before the dialog shows; its result arrives later through
            // showPrice.
            presenter.loadData();
            dialog.show();
            playAnimation(R.anim.bzj_alpha_popup_hide);
        }
        L.i("insen", "我被点击了");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                dialog.dismiss();
            } else if (id == R.id.et_price) {
                // A click on the price field forces the soft keyboard open.
                showKeyboard(priceEdit);
            } else if (id == R.id.btn_confirm) {
                // Sends the raw field text, even when empty; nothing is checked here, and the
                // presenter reports its result back through showPrice.
                presenter.calculate(priceEdit.getText().toString());
            }

        }
    };

    public void showKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            //显示软键盘
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    private void playAnimation(int anim) {
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), anim);
        // View animations change only how the view is drawn; fillAfter keeps the end frame, so the
        // hidden look stays until the next animation replaces it.
        loadAnimation.setFillAfter(true);
        startAnimation(loadAnimation);
    }

    @Override
    public void showPrice(String bzjdj) {
        // A null or empty result leaves the previous text in place.
        if (!TextUtils.isEmpty(bzjdj)) {
            bzjText.setText(bzjdj);
        }
    }
}
