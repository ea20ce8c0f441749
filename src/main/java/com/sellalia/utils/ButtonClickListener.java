package com.sellalia.utils;

/**
 * Buttons of PcDialogUtil.
 */
public interface ButtonClickListener {

    void onConfirm();

    void onCancel();
}
