/*
 * Renders one rise/fall order cell from a RiseFallCell and hands that cell back through
 * placeOrderListener when the user orders. setStyle and setCell only store their values and then
 * call refresh. refresh rebuilds every text from the current cell and the hideStrike and below
 * flags, so the two setters can be called in either order. The amount lives only in the edit box
 * until ordering. The minus and plus buttons rewrite the box, and placeOrder parses it, copies it
 * into the cell and only then calls the listener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sellalia.R;

import java.util.Locale;

/**
 * 涨跌宝的一个下单格：显示合约、行权价、价格和概率，输入张数后点下单交给页面处理
 */
public class RiseFallCellView extends LinearLayout {
    /** 价格缩放系数，与页面一致：原始价格 12345 显示为 1.2345 */
    private static final double PRICE_UNIT = 0.0001;

    /**
     * Receives the same RiseFallCell object that setCell was given, with its amount already set.
     * While this is null, ordering still checks the amount and writes it into the cell, but
     * nothing is called.
     */
    public IPlaceOrder placeOrderListener;

    /**
     * Null until setCell. While it is null, refresh shows dashes and placeOrder returns at once.
     */
    private RiseFallCell cell;
    /** 跌：行权价一行写"低于" */
    private boolean below;
    /** 突破：格子没有自己的合约和行权价，不显示这一行 */
    private boolean hideStrike;

    private final ImageView iconView;
    private final TextView typeView;
    private final TextView codeView;
    private final TextView strikeView;
    private final TextView priceView;
    private final TextView probabilityView;
    private final EditText amountEdit;
    private final TextView orderView;

    public interface IPlaceOrder {
        void onPlaceOrder(RiseFallCell cell);
    }

    /**
     * 一个下单格的数据。type 1 涨，2 跌，3 突破；price、nowPrice 为未缩放的原始价格
     */
    public static class RiseFallCell {
        /**
         * Chooses the title through typeName. Any value other than 1, 2 or 3 leaves the title
         * empty.
         */
        private int type;
        private String code = "";
        private int market;
        private int price;
        private int nowPrice;
        /**
         * Shown with three decimals, so 3.1 reads as 3.100.
         */
        private double strike;
        /**
         * Shown as given; an empty string shows "--".
         */
        private String probability = "";
        /**
         * Starts at 1 and is overwritten by placeOrder with the parsed box value just before the
         * listener runs.
         */
        private int amount = 1;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getMarket() {
            return market;
        }

        public void setMarket(int market) {
            this.market = market;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setNowPrice(int nowPrice) {
            this.nowPrice = nowPrice;
        }

        public double getStrike() {
            return strike;
        }

        public void setStrike(double strike) {
            this.strike = strike;
        }

        public String getProbability() {
            return probability;
        }

        public void setProbability(String probability) {
            this.probability = probability;
        }

        /** 下单张数，至少1张 */
        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }

    public RiseFallCellView(Context context) {
        this(context, null);
    }

    public RiseFallCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RiseFallCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        // Inflates into this view itself (attach is true), so the lookups below search this
        // layout's children. Every later method relies on these fields being set here.
        LayoutInflater.from(context).inflate(R.layout.ql_view_rise_fall_cell, this, true);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        typeView = (TextView) findViewById(R.id.tv_type);
        codeView = (TextView) findViewById(R.id.tv_code);
        strikeView = (TextView) findViewById(R.id.tv_strike);
        priceView = (TextView) findViewById(R.id.tv_price);
        probabilityView = (TextView) findViewById(R.id.tv_probability);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        orderView = (TextView) findViewById(R.id.tv_order);

        // The rise look is the default; setStyle changes it for the fall and breach cells.
        setStyle(R.drawable.bg_dash_border_red, R.color.bg_rise_red, R.mipmap.image_rise, false, false);

        // An empty or non-numeric box reads as 0. Minus then gives max(1, -1) = 1 and plus gives
        // 1, so these buttons never take the box below 1.
        findViewById(R.id.tv_minus).setOnClickListener(v -> setAmountText(readAmount() - 1));
        findViewById(R.id.tv_plus).setOnClickListener(v -> setAmountText(readAmount() + 1));
        orderView.setOnClickListener(v -> placeOrder());
        refresh();
    }

    /**
     * @param backgroundId border drawable of the cell
     * @param colorId      colour of the title and the order button
     * @param iconId       icon beside the title
     * @param hideStrike   hide the code and strike line
     * @param below        the strike line reads "低于" instead of "高于"
     */
    public void setStyle(int backgroundId, int colorId, int iconId, boolean hideStrike, boolean below) {
        this.hideStrike = hideStrike;
        this.below = below;
        setBackgroundResource(backgroundId);
        int color = ContextCompat.getColor(getContext(), colorId);
        typeView.setTextColor(color);
        orderView.setBackgroundColor(color);
        iconView.setImageResource(iconId);
        refresh();
    }

    /**
     * Shows the cell; the amount typed so far is kept.
     */
    public void setCell(RiseFallCell cell) {
        this.cell = cell;
        refresh();
    }

    private void refresh() {
        // Visibility is set before the null check, so a style that hides the line hides it even
        // before any cell arrives.
        codeView.setVisibility(hideStrike ? View.GONE : View.VISIBLE);
        strikeView.setVisibility(hideStrike ? View.GONE : View.VISIBLE);
        if (cell == null) {
            typeView.setText("");
            codeView.setText("--");
            strikeView.setText("--");
            priceView.setText("--");
            probabilityView.setText("--");
            return;
        }
        typeView.setText(typeName(cell.getType()));
        codeView.setText(TextUtils.isEmpty(cell.getCode()) ? "--" : cell.getCode());
        // Locale.CHINA keeps a dot as the decimal separator whatever the device locale. For
        // example, 3.1 becomes "3.100", which fills the placeholder of the above or below string.
        String strike = String.format(Locale.CHINA, "%.3f", cell.getStrike());
        strikeView.setText(getResources().getString(below ? R.string.rise_fall_strike_below : R.string.rise_fall_strike_above, strike));
        // The raw price is scaled by PRICE_UNIT and shown with four decimals, so 98765 shows as
        // 9.8765.
        priceView.setText(getResources().getString(R.string.rise_fall_price, String.format(Locale.CHINA, "%.4f", cell.getPrice() * PRICE_UNIT)));
        probabilityView.setText(getResources().getString(R.string.rise_fall_probability,
                TextUtils.isEmpty(cell.getProbability()) ? "--" : cell.getProbability()));
    }

    private String typeName(int type) {
        // Maps the type codes 1, 2 and 3 to their string resources; any other code gives an empty
        // title.
        switch (type) {
            case 1:
                return getResources().getString(R.string.rise_fall_type_rise);
            case 2:
                return getResources().getString(R.string.rise_fall_type_fall);
            case 3:
                return getResources().getString(R.string.rise_fall_type_breach);
            default:
                return "";
        }
    }

    /** 输入框中的张数，空或非数字时为0 */
    private int readAmount() {
        try {
            // Trimming lets " 3 " parse as 3. A typed "-2" parses to -2, which placeOrder rejects
            // just like 0.
            return Integer.parseInt(amountEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setAmountText(int amount) {
        // The cursor is moved to the end so that further typing appends to the number.
        amountEdit.setText(String.valueOf(Math.max(1, amount)));
        amountEdit.setSelection(amountEdit.getText().length());
    }

    /**
     * Needs cell data and at least one lot; the amount goes into the cell before the listener runs.
     */
    private void placeOrder() {
        if (cell == null) {
            return;
        }
        // The amount is read from the box at click time, so a value typed by hand counts without
        // any text listener.
        int amount = readAmount();
        // For example, an empty box or "abc" reads as 0 and only shows the tip toast; the cell and
        // the listener are left alone.
        if (amount <= 0) {
            Toast.makeText(getContext(), R.string.rise_fall_amount_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        cell.setAmount(amount);
        if (placeOrderListener != null) {
            placeOrderListener.onPlaceOrder(cell);
        }
    }
}
