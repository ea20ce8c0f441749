package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;

/**
 * 熊市认购价差: buys the left call and sells the right call (the lower strike), taking in a net
 * premium that is kept while the price stays below the lower strike. The payoff is the call
 * spread's, so the calculation is PolicyWzPresenter's.
 */
public class PolicyWdzzPresenter extends PolicyWzPresenter {

    public PolicyWdzzPresenter(IPolicyDoubleView view) {
        super(view);
    }
}
