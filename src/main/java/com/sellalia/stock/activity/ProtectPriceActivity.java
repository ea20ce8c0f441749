/*
 * Lets the user pick a protection price, either one of six preset buttons or a typed whole number,
 * and returns the choice to the caller. The isPurchase extra decides whether the presets get
 * rising or falling labels, and the gpType extra picks the market name in the tip text. A positive
 * typed value overrides the presets: typing clears the button selection, button taps are ignored
 * while it stands, and confirming returns the typed value instead of the selected button's tag.
 * Both exits finish with result code 990.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;

public final class ProtectPriceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults used when the extras are absent: purchase labels, and -1, which the tip text treats
     * like any value other than 1.
     */
    private boolean isPurchase = true;
    private int gpType = -1;

    private TextView titleView;
    private TextView confirmView;
    private TextView tipView;
    private EditText priceEdit;
    private Button[] priceButtons;
    /**
     * selectedIndex is the preset returned on confirm. lastSelectedIndex is the one currently
     * highlighted, so the next tap knows which button to clear.
     */
    private int selectedIndex = 0;
    private int lastSelectedIndex = 0;

    /**
     * Resets to index 0 and clears every highlight. If the typed value is later erased, confirming
     * then falls back to button 0's tag even though no button is shown as selected.
     */
    private void initApp() {
        selectedIndex = 0;
        lastSelectedIndex = 0;
        for (Button priceButton : priceButtons) {
            priceButton.setSelected(false);
        }
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_protect_price);
    }

    @Override
    protected void initViews() {
        try {
            isPurchase = getIntent().getBooleanExtra("isPurchase", true);
            // The extra key is spelled "gpTypt" and must match the key the caller puts in the
            // Intent.
            gpType = getIntent().getIntExtra("gpTypt", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initListeners() {
        titleView.setText("设置保护价");
        confirmView.setText("完成");
        // gpType 1 fills the tip's format argument with 北交所; any other value, including the -1
        // default, gives 沪市.
        tipView.setText(String.format(context.getResources().getString(R.string.protect_price_tips), gpType == 1 ? "北交所" : "沪市"));
        // Highlights the preset at selectedIndex, which is 0 at start. This needs priceButtons to
        // have been filled in initTitleBar.
        priceButtons[selectedIndex].setSelected(true);
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) this.findViewById(R.id.tv_title);
        confirmView = (TextView) this.findViewById(R.id.tv_right);
        tipView = (TextView) this.findViewById(R.id.tv_tip);
        confirmView.setVisibility(View.VISIBLE);

        priceEdit = (EditText) this.findViewById(R.id.et_price7);
        priceButtons = new Button[6];
        priceButtons[0] = (Button) this.findViewById(R.id.btn_price1);
        priceButtons[1] = (Button) this.findViewById(R.id.btn_price2);
        priceButtons[2] = (Button) this.findViewById(R.id.btn_price3);
        priceButtons[3] = (Button) this.findViewById(R.id.btn_price4);
        priceButtons[4] = (Button) this.findViewById(R.id.btn_price5);
        priceButtons[5] = (Button) this.findViewById(R.id.btn_price6);

        // isPurchase is read in initViews, so these labels reflect the extra only if that ran
        // first. Otherwise the default true picks the rising set.
        if (isPurchase) {
            priceButtons[0].setText(getResources().getString(R.string.up_priec));
            priceButtons[1].setText(getResources().getString(R.string.protect_price_up_1));
            priceButtons[2].setText(getResources().getString(R.string.protect_price_up_2));
            priceButtons[3].setText(getResources().getString(R.string.protect_price_up_3));
            priceButtons[4].setText(getResources().getString(R.string.protect_price_up_4));
            priceButtons[5].setText(getResources().getString(R.string.protect_price_up_5));
        } else {
            priceButtons[0].setText(getResources().getString(R.string.down_price));
            priceButtons[1].setText(getResources().getString(R.string.protect_price_down_1));
            priceButtons[2].setText(getResources().getString(R.string.protect_price_down_2));
            priceButtons[3].setText(getResources().getString(R.string.protect_price_down_3));
            priceButtons[4].setText(getResources().getString(R.string.protect_price_down_4));
            priceButtons[5].setText(getResources().getString(R.string.protect_price_down_5));
        }
    }

    @Override
    protected void loadRequestData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        confirmView.setOnClickListener(this);
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                String val = s.toString();
                // Only a non-empty value above zero clears the presets. An empty field or 0 leaves
                // the current selection alone.
                if (!TextUtils.isEmpty(val) && Integer.parseInt(val) > 0){
                    initApp();
                }
            }

        });
    }

    @Override
    public void handleMessage2(final Message msg) {

    }

    public void selectProtectPriceType(View v) {
        String val = priceEdit.getText().toString();
        // While a positive price is typed, preset taps return here, so the typed value stays the
        // only choice.
        if (!TextUtils.isEmpty(val) && Integer.parseInt(val) > 0){
            return;
        }

        // An id outside the six buttons leaves selectedIndex unchanged, so the tap just re-selects
        // the current button.
        if (v.getId() == R.id.btn_price1) {
            selectedIndex = 0;
        } else if (v.getId() == R.id.btn_price2) {
            selectedIndex = 1;
        } else if (v.getId() == R.id.btn_price3) {
            selectedIndex = 2;
        } else if (v.getId() == R.id.btn_price4) {
            selectedIndex = 3;
        } else if (v.getId() == R.id.btn_price5) {
            selectedIndex = 4;
        } else if (v.getId() == R.id.btn_price6) {
            selectedIndex = 5;
        }

        priceButtons[selectedIndex].setSelected(true);

        // Example: lastSelectedIndex is 0 and the third button is tapped. Button 2 is highlighted,
        // button 0 is cleared, and lastSelectedIndex becomes 2. Tapping the same button again
        // skips this block, and the button stays highlighted.
        if (selectedIndex != lastSelectedIndex) {
            priceButtons[lastSelectedIndex].setSelected(false);
            lastSelectedIndex = selectedIndex;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // Back returns 990 without an Intent. Confirm also returns 990, so the two outcomes
            // differ only in whether data is attached.
            this.setResult(990, null);
            this.finish();
        } else if (v.getId() == R.id.tv_right) {
            Intent data = new Intent();
            String type = (String) (priceButtons[selectedIndex].getTag());
            String val = priceEdit.getText().toString();
            // Example: empty text or "0" sends the selected button's String tag, while "12" sends
            // "12".
            data.putExtra("protect_price_type", TextUtils.isEmpty(val) ? type
                    : (Integer.parseInt(val) == 0 ? type : val));
            this.setResult(990, data);
            this.finish();
        }
    }
}
