package com.sellalia.sdx;

import com.brisavex.ui.datong.sdx.DaTongRiskCheckActivity;

/**
 * Risk assessment test (风险测评) of the options (from_where 1) or stock (other) account: fetches the
 * paper, questions and answers from the trade server, submits the answers and returns RESULT_OK
 * once the server has taken them. The test screen of the broker build is used as it is.
 */
public class RiskCheckActivity extends DaTongRiskCheckActivity {
}
