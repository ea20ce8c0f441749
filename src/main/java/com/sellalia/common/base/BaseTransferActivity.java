package com.sellalia.common.base;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.BankTransferFragment;
import com.brisavex.common.fragment.PageFragment;
import com.sellalia.R;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the bank transfer screens. It holds the bank accounts and the selected one and shows
 * two pages under tabs: page 0 bank to securities (PageFragment), page 1 securities to bank
 * (BankTransferFragment, which also shows the available funds). The subclass queries the banks
 * and funds and sends the transfers.
 */
public abstract class BaseTransferActivity extends BaseActivity {
    private static final String TAG = BaseTransferActivity.class.getSimpleName();

    /**
     * A page that shows the funds that can be transferred out.
     */
    public interface AvailableMoney {
        void setAvailableMoney(String money);
    }

    /**
     * A page whose password inputs follow the flags of the selected bank.
     */
    public interface PasswordType {
        void setCurrentPasswordType(BankDataInfo bank);
    }

    public final List<BankDataInfo> bankList = new ArrayList<>();
    public BankDataInfo selectedBank;
    protected String bankCode = "";
    protected String bankAccount = "";
    protected int currency;
    /**
     * 99 when a transfer's outcome is to be looked up in the transfer query; no configuration of
     * this app sets it.
     */
    protected int transferMode;
    protected TextView titleText;
    protected PasswordType bankBalanceView;
    protected PasswordType bankTransferView;
    protected AvailableMoney availableFundsView;
    /**
     * The page on show.
     */
    protected PasswordType passwordType;
    private final List<Fragment> pages = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_base_transfer);
        // The transfer sections (opt_银衍转账, tra_银证转账, f_303) are in the trade config.
        iniFile = app.getTradeCfg();
    }

    @Override
    protected void initViews() {
        PageFragment inPage = newPage(new PageFragment(), 0);
        BankTransferFragment outPage = newPage(new BankTransferFragment(), 1);
        bankBalanceView = inPage;
        bankTransferView = outPage;
        availableFundsView = outPage;
        passwordType = inPage;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_transfer_pages, inPage);
        transaction.add(R.id.fl_transfer_pages, outPage);
        transaction.hide(outPage);
        transaction.commit();
    }

    @Override
    protected void initTitleBar() {
        titleText = findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        RadioGroup tabs = findViewById(R.id.rg_transfer_pages);
        tabs.setOnCheckedChangeListener((group, checkedId) -> showPage(checkedId == R.id.rb_transfer_out ? 1 : 0));
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    public void handleMultiEvent(MultiEvent event) {
        onMultiEvent(event);
    }

    public void onMultiEvent(MultiEvent event) {
    }

    /**
     * Called by a page when the user picks a bank.
     */
    public void onBankSelected(BankDataInfo bank) {
        int index = bankList.indexOf(bank);
        if (index >= 0) {
            selectBank(index, null);
        }
    }

    /**
     * Makes the bank at index the one transfers use and sets every page's password inputs and bank
     * name for it; type is the text of page 0's transfer button (null keeps it).
     */
    protected void selectBank(int index, String type) {
        selectedBank = bankList.get(index);
        bankCode = selectedBank.yhbm;
        bankAccount = selectedBank.yhzh;
        currency = selectedBank.bz;
        L.i(TAG, "bank selected: " + selectedBank.yhname);
        for (Fragment page : pages) {
            if (page instanceof PasswordType && page.getView() != null) {
                ((PasswordType) page).setCurrentPasswordType(selectedBank);
                ((PageFragment) page).refreshBank(page == pages.get(0) ? type : null);
            }
        }
    }

    /**
     * Labels of the passwords an operation asks for, bank password first: a bank flag of 1 asks
     * for the bank query password, 2 for the bank funds password, any other non-zero value means
     * the bank can't be queried; a funds flag of 1 asks for the funds password, 2 for the trade
     * password. Flags of 0 ask for nothing.
     */
    protected List<String> getPasswordLabels(int bankFlag, int fundFlag) {
        List<String> labels = new ArrayList<>();
        if (bankFlag == 1) {
            labels.add("银行查询密码");
        } else if (bankFlag == 2) {
            labels.add("银行资金密码");
        } else if (bankFlag != 0) {
            labels.add("不能查询");
        }
        if (fundFlag == 1) {
            labels.add("资金密码");
        } else if (fundFlag == 2) {
            labels.add("交易密码");
        }
        return labels;
    }

    /**
     * Shows the page at index (0 bank to securities, 1 securities to bank).
     */
    protected void refreshPage(int index) {
        if (index >= pages.size()) {
            L.i(TAG, "no transfer page " + index);
            return;
        }
        showPage(index);
    }

    /**
     * Advance transfer records and the next trade date belong to an advance transfer page, which
     * this app doesn't carry; they are only logged.
     */
    protected void showAdvanceTransferRecords(int index, MDBFNew records) {
        L.i(TAG, "advance transfer records for page " + index + ": " + records.getRecordCount());
    }

    protected void onNextTradeDate(int index, NextTradeResponseBean bean) {
        L.i(TAG, "next trade date for page " + index);
    }

    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == index) {
                transaction.show(pages.get(i));
            } else {
                transaction.hide(pages.get(i));
            }
        }
        transaction.commit();
        Fragment shown = pages.get(index);
        passwordType = (PasswordType) shown;
        if (selectedBank != null && shown.getView() != null) {
            passwordType.setCurrentPasswordType(selectedBank);
        }
    }

    private <T extends Fragment> T newPage(T page, int index) {
        Bundle args = new Bundle();
        args.putInt("page", index);
        page.setArguments(args);
        pages.add(page);
        return page;
    }
}
