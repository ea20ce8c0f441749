/*
 * Draws an on-screen keypad for the search input. initKeyboard builds it hidden at the bottom of
 * the activity content and keeps the system keyboard away, while showKeyboard and hideKeyboard
 * toggle its visibility. Each key tap goes to onKey, which edits the input's text or swaps between
 * the digit and letter pages by rebuilding the keys. initKeyboard must run first, because show and
 * hide do nothing until the keypad exists.
 */
package com.sellalia.hq.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.hq.R;

/**
 * 搜索用的自绘键盘：数字和字母两页，从页面底部显示，代替系统输入法向输入框输入代码或简拼。
 * 按“隐藏”时通知监听
 */
public class KeyboardUtil {

    public interface KeyboardListener {
        void onHide();
    }

    /**
     * Labels double as key actions: onKey compares the tapped label with these, and any other
     * label is typed into the input.
     */
    private static final String KEY_DELETE = "删除";
    private static final String KEY_CLEAR = "清空";
    private static final String KEY_HIDE = "隐藏";
    private static final String KEY_LETTERS = "ABC";
    private static final String KEY_DIGITS = "123";

    /**
     * Keys in a row share its width equally, so the two-key last row has half-width keys while the
     * other rows have quarter-width keys.
     */
    private static final String[][] DIGIT_ROWS = {
            {"1", "2", "3", KEY_DELETE},
            {"4", "5", "6", KEY_CLEAR},
            {"7", "8", "9", KEY_HIDE},
            {KEY_LETTERS, "0"}
    };
    /**
     * The first row has ten keys, so each is a tenth of the width less its margins.
     */
    private static final String[][] LETTER_ROWS = {
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"Z", "X", "C", "V", "B", "N", "M", KEY_DELETE},
            {KEY_DIGITS, KEY_CLEAR, KEY_HIDE}
    };

    private final Activity activity;
    private final EditText editText;
    private LinearLayout keyboardView;
    private KeyboardListener keyboardListener;

    public KeyboardUtil(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    /**
     * Adds the keypad, hidden, at the bottom of the page, and keeps the system keyboard away from
     * the input.
     */
    public void initKeyboard() {
        // A second call returns here, so the keypad is added to the page only once.
        if (keyboardView != null) return;
        editText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Closes a system keyboard that may already be open for this input.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        keyboardView = new LinearLayout(activity);
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        keyboardView.setBackgroundColor(ContextCompat.getColor(activity, R.color.ql_keyboard_bg_hqviews));
        // A clickable container takes touches that fall between keys, so they do not reach the
        // views beneath it.
        keyboardView.setClickable(true);
        fillKeys(DIGIT_ROWS);
        keyboardView.setVisibility(View.GONE);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // android.R.id.content is a FrameLayout, so FrameLayout params with bottom gravity pin the
        // keypad to the bottom.
        content.addView(keyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void showKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    private void fillKeys(String[][] rows) {
        // Clearing first lets a page switch replace the keys instead of appending rows.
        keyboardView.removeAllViews();
        int height = (int) dp(48);
        int margin = (int) dp(3);
        for (String[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (String key : row) {
                TextView keyView = new TextView(activity);
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                // Word labels such as "删除" or "ABC" use a smaller size than single characters.
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() > 1 ? 14 : 18);
                keyView.setTextColor(ContextCompat.getColor(activity, R.color.ql_text_main));
                keyView.setBackgroundColor(ContextCompat.getColor(activity, R.color.ql_keyboard_key_hqviews));
                keyView.setOnClickListener(v -> onKey(key));
                // A width of 0 with weight 1 splits the row equally between its keys.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
                params.setMargins(margin, margin, margin, margin);
                rowLayout.addView(keyView, params);
            }
            keyboardView.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Characters go in at the cursor, replacing any selection.
     */
    private void onKey(String key) {
        Editable editable = editText.getText();
        // getSelectionStart can return -1 when there is no cursor, so it is clamped to 0, and end
        // is kept at least start.
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        switch (key) {
            case KEY_DELETE:
                // With "600" and the cursor at 3, delete removes the last "0" and gives "60"; with
                // 1..3 selected it removes "00".
                if (end > start) {
                    editable.delete(start, end);
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
                break;
            case KEY_CLEAR:
                editable.clear();
                break;
            case KEY_HIDE:
                // When a listener is set, hiding is left to it and the keypad is not hidden here.
                if (keyboardListener != null) {
                    keyboardListener.onHide();
                } else {
                    hideKeyboard();
                }
                break;
            case KEY_LETTERS:
                fillKeys(LETTER_ROWS);
                break;
            case KEY_DIGITS:
                fillKeys(DIGIT_ROWS);
                break;
            default:
                // With "60" and the cursor at 2, key "0" gives "600"; a selection is replaced by
                // the key.
                editable.replace(start, end, key);
                break;
        }
    }

    private float dp(float value) {
        // At density 3, 48 dp becomes 144 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
