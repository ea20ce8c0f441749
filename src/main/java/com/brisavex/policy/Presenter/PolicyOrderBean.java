package com.brisavex.policy.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A strategy order: its legs in order, left leg first.
 */
public class PolicyOrderBean {

    public final List<PolicyOrderItem> policies = new ArrayList<>();
}
