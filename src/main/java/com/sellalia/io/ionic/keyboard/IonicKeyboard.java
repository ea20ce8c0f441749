/*
 * A Cordova plugin that controls and watches the Android soft keyboard from JavaScript through
 * three actions: "close", "show" and "init". "close" hides the keyboard from the focused view.
 * "show" toggles it. "init" attaches a global layout listener to the activity's root view. After
 * each layout pass, that listener measures the keyboard height and sends "S<height>" or "H"
 * through the same kept callback. All work runs on Cordova's thread pool. The only state shared
 * between calls is the current listener, which each "init" replaces under a lock.
 */
package com.sellalia.io.ionic.keyboard;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.sellalia.org.apache.cordova.CallbackContext;
import com.sellalia.org.apache.cordova.CordovaInterface;
import com.sellalia.org.apache.cordova.CordovaPlugin;
import com.sellalia.org.apache.cordova.CordovaWebView;
import com.sellalia.org.apache.cordova.PluginResult;

import org.json.JSONArray;

public class IonicKeyboard extends CordovaPlugin {

    /**
     * Holds the listener installed by the latest init, so a repeated init can unregister it first
     * instead of stacking listeners on the root view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public IonicKeyboard() {
    }

    @Override
    public void initialize(CordovaInterface ci, CordovaWebView webView) {
        super.initialize(ci, webView);
    }

    /**
     * Executes the request.
     *
     * @param action the action to execute.
     * @param args the exec() arguments.
     * @param callbackContext the callback context used when calling back into JavaScript.
     * @return whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        if ("close".equals(action)) {
            // Runs on Cordova's pool, so execute returns true at once and the outcome reaches
            // JavaScript later through callbackContext.
            cordova.getThreadPool().execute(() -> {
                InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = cordova.getActivity().getCurrentFocus();
                // With nothing focused there is no window token to hide the keyboard from, so the
                // call fails with an error instead.
                if (view == null) {
                    callbackContext.error("No current focus");
                    return;
                }

                int flags = InputMethodManager.HIDE_NOT_ALWAYS;
                imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
                callbackContext.success();
            });
            return true;
        }
        if ("show".equals(action)) {
            cordova.getThreadPool().execute(() -> {
                InputMethodManager imm = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // toggleSoftInput flips the keyboard's state, so a hidden keyboard is shown; the
                // second argument only sets how it may later be hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                callbackContext.success();
            });
            return true;
        }
        if ("init".equals(action)) {
            cordova.getThreadPool().execute(() -> {
                DisplayMetrics metrics = new DisplayMetrics();
                cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Density turns pixel differences into dp, so the 100 thresholds below are in dp.
                final float density = metrics.density;
                final View rootView = cordova.getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
                ViewTreeObserver.OnGlobalLayoutListener list = new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Last measured height for this listener; it starts at 0, so the first opening
                    // above 100 dp is reported.
                    int previousHeightDiff = 0;
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int rootScreenHight = rootView.getRootView().getHeight();
                        int tbottom = r.bottom;
                        // From Lollipop on, the full height is taken from the default display's
                        // size instead of the root view's height.
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Display display = cordova.getActivity().getWindowManager().getDefaultDisplay();
                            Point realSize = new Point();
                            display.getSize(realSize);
                            rootScreenHight = realSize.y;
                        }

                        //获取键盘高度
                        int keyboardHeight = (int)((rootScreenHight - tbottom)/density);
                        // The gap between the full height and the visible frame's bottom is taken
                        // as the keyboard height. At density 2, a 2000 px height and a frame
                        // bottom of 1400 give 300, which is above 100 and unlike the previous 0,
                        // so "S300" is sent. When the frame bottom returns to 2000 the height is
                        // 0, and 300 − 0 > 100 sends "H". Small changes, such as 80 to 50, send
                        // nothing.
                        if(keyboardHeight > 100 && keyboardHeight != previousHeightDiff ){
                            String message = "S" + Integer.toString(keyboardHeight);
                            PluginResult result = new PluginResult(PluginResult.Status.OK, message);
                            // Keeping the callback lets the one JavaScript callback from init
                            // receive every later show and hide message.
                            result.setKeepCallback(true);
                            callbackContext.sendPluginResult(result);
                        }else if(keyboardHeight != previousHeightDiff && previousHeightDiff-keyboardHeight > 100){
                            String message = "H";
                            PluginResult result = new PluginResult(PluginResult.Status.OK, message);
                            result.setKeepCallback(true);
                            callbackContext.sendPluginResult(result);
                        }
                        previousHeightDiff = keyboardHeight;
                    }
                };
                // Inside a lambda, this is the plugin, so concurrent init calls serialise on it
                // while swapping listeners.
                synchronized (this) {
                    if (layoutListener != null) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    }
                    layoutListener = list;
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(list);
                }
                // The bare OK acknowledges init, and keep-callback stays set so the "S"/"H"
                // results can still arrive afterwards.
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            });
            return true;
        }
        // Any other action is rejected by returning false.
        return false;
    }
}
