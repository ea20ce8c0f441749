package com.sellalia.moni.bzj;

/**
 * View of the margin calculator: shows the margin of one contract.
 */
public interface IBzjView {
    void showPrice(String bzjdj);
}
