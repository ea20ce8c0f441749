/*
 * Builds rows of Buttons from fixed key tables and sends each press to onKey, which edits the
 * Editable of the EditText last given by setEditText. Changing the type or pressing shift rebuilds
 * every button, so the labels always match the current layout and case. The done key only runs the
 * owner's Runnable and leaves hiding the keyboard to the owner.
 */
package com.sellalia.widgetmodle.safekeyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * In-app keyboard that types into one EditText without the system input method, for passwords.
 * KEYBOARD_NUMBER has digits only; KEYBOARD_WORDD has digits and letters with a shift key.
 * "完成" calls the done action given by the owner.
 */
public class KhKeyboardView extends LinearLayout {

    /**
     * buildKeys picks WORD_ROWS only for KEYBOARD_WORDD; any other value gets NUMBER_ROWS.
     */
    public enum KeyboardType {
        KEYBOARD_NUMBER, KEYBOARD_WORDD
    }

    /**
     * onKey matches the pressed label against these three. buildKeys sizes keys by label length,
     * so the one-character shift key is laid out like a letter, while delete and done get weight
     * 1.5.
     */
    private static final String KEY_DELETE = "删除";
    private static final String KEY_DONE = "完成";
    private static final String KEY_SHIFT = "⇧";
    /**
     * With done and delete at weight 1.5, the bottom row's weights add up to 4. The 0 key
     * therefore gets a quarter of the width, while each digit above gets a third.
     */
    private static final String[][] NUMBER_ROWS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {KEY_DONE, "0", KEY_DELETE}
    };
    private static final String[][] WORD_ROWS = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {KEY_SHIFT, "z", "x", "c", "v", "b", "n", "m", KEY_DELETE},
            {KEY_DONE}
    };

    private final Runnable onDone;
    private KeyboardType keyboardType;
    private EditText editText;
    private boolean upperCase;

    public KhKeyboardView(Context context, KeyboardType keyboardType, Runnable onDone) {
        super(context);
        this.onDone = onDone;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#D2D5DB"));
        int padding = dp(3);
        setPadding(padding, padding, padding, padding);
        setKeyboardType(keyboardType);
    }

    public void setKeyboardType(KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
        upperCase = false;
        buildKeys();
    }

    /** The field that the keys type into from now on. */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    private void buildKeys() {
        // Needed because this runs again on every shift and type change; without it the new rows
        // would be added below the old ones.
        removeAllViews();
        String[][] rows = keyboardType == KeyboardType.KEYBOARD_WORDD ? WORD_ROWS : NUMBER_ROWS;
        for (String[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            for (String key : row) {
                Button button = new Button(getContext());
                button.setAllCaps(false);
                button.setText(upperCase && key.length() == 1 ? key.toUpperCase() : key);
                button.setTextSize(key.length() == 1 ? 18 : 14);
                button.setPadding(0, 0, 0, 0);
                // The listener captures the table label, not the shown text, so onKey gets the
                // lower-case key and applies upperCase itself.
                button.setOnClickListener(v -> onKey(key));
                LayoutParams params = new LayoutParams(0, dp(46), key.length() == 1 ? 1f : 1.5f);
                params.setMargins(dp(2), dp(2), dp(2), dp(2));
                rowLayout.addView(button, params);
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKey(String key) {
        if (KEY_DONE.equals(key)) {
            onDone.run();
            return;
        }
        if (KEY_SHIFT.equals(key)) {
            upperCase = !upperCase;
            buildKeys();
            return;
        }
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // Start and end are put in order because a selection made backwards has its start above
        // its end; for example, 5 and 2 give start 2 and end 5. The clamp turns the -1 that a
        // TextView reports with no selection into 0.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        if (KEY_DELETE.equals(key)) {
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            text.replace(start, end, upperCase ? key.toUpperCase() : key);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, dp(46) is 126.5 + 0.5 = 127.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
