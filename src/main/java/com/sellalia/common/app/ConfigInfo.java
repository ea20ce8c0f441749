package com.sellalia.common.app;

import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.CommonAddressBean;
import com.sellalia.common.bean.SettingUrlConfig;
import com.sellalia.utils.MIniFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The broker's settings. The broker id is [login] qsdm of qlmobile.cfg; switches (1 = on), numbers
 * and addresses are read from its [config] section and the AES keys from [aes]. The switch and
 * common config JSON (SwitchUtil) fill the notice texts, the settings page links and the
 * holidays; the quote server fills the common address table.
 */
public class ConfigInfo {
    private static final String SECTION = "config";
    private static final String AES_SECTION = "aes";

    private final MIniFile ini;
    private final int qsId;

    /**
     * Holiday dates (yyyyMMdd) from the common config.
     */
    public List<String> x = new ArrayList<>();
    /**
     * Common business number table from quote reply [144,46].
     */
    public final List<CommonAddressBean> commonAddressList = new ArrayList<>();

    private boolean registration;
    private boolean shBestprice;
    private String pwdNotice = "";
    private List<String> serviceTitles = new ArrayList<>();
    private List<SettingUrlConfig> settingUrlConfigs = new ArrayList<>();
    private String chargesStandardUrl = "";
    private String softwareUrl = "";
    private String accountAnalyzeUrl = "";
    private String commissionTaxUrl = "";
    private String systemAnnouncementUrl = "";
    private String complaintPublicityUrl = "";
    private String mobileVersion = "";
    private String clientId = "";
    private String spareTradeTitle = "";
    private String spareTradeUrl = "";

    public ConfigInfo(QlMobileApp app) {
        ini = app.getMIniFile();
        qsId = ini.ReadInt("login", "qsdm", 0);
    }

    private boolean flag(String key) {
        return ini.ReadInt(SECTION, key, 0) == 1;
    }

    private String text(String key) {
        return ini.ReadString(SECTION, key, "");
    }

    /**
     * Broker id (qsdm), e.g. 220.
     */
    public int getQsId() {
        return qsId;
    }

    /**
     * Separate saved accounts, addresses and watch list for the simulation environment (1).
     */
    public boolean A0() {
        return flag("separate_fz_keys");
    }

    /**
     * Requests are queued and sent one at a time (CTP brokers).
     */
    public boolean isCtpEnabled() {
        return BrokersInfo.BrokersUtil.isCTPBrokers();
    }

    public boolean isSupportChangeEnvironment() {
        return flag("change_environment");
    }

    /**
     * Shows which environment (formal, simulation) the trade pages are connected to.
     */
    public boolean isShowEnvironment() {
        return flag("show_environment");
    }

    /**
     * Uses the simulation (_fz) titles in environment 1.
     */
    public boolean isShowEnvTitle() {
        return flag("env_title");
    }

    public boolean isForbidScreenshot() {
        return flag("forbid_screenshot");
    }

    public boolean isShowWaterMark() {
        return flag("water_mark");
    }

    /**
     * The order page is the separate OrderActivity (reached through the contract chooser) instead
     * of the order tab of SubMainActivity.
     */
    public boolean isUseOrderActivity() {
        return flag("order_activity");
    }

    /**
     * The stock trade page's buttons lead to buy and sell orders.
     */
    public boolean isStockOrderMode() {
        return flag("stock_order_mode");
    }

    /**
     * A quote opens the trend/K-line page instead of the quote tab of SubMainActivity.
     */
    public boolean isShowTrendKline() {
        return flag("trend_kline");
    }

    /**
     * Leaving the K-line settings or landscape page keeps the selected trend/K-line tab.
     */
    public boolean isKeepTrendKlinePage() {
        return flag("keep_trend_kline_page");
    }

    public boolean isShowSwitchArrow() {
        return flag("switch_arrow");
    }

    /**
     * Total floating profit of the options account computed locally from quotes.
     */
    public boolean isCalcTotalProfit() {
        return flag("calc_total_profit");
    }

    /**
     * Floating profit of each option position computed locally from quotes.
     */
    public boolean isCalcPositionProfit() {
        return flag("calc_position_profit");
    }

    /**
     * Total assets and market value computed locally from quotes.
     */
    public boolean isLocalCalcAsset() {
        return flag("calc_asset");
    }

    /**
     * Floating profit of stock and combination positions computed locally.
     */
    public boolean isLocalProfitCalc() {
        return flag("calc_profit");
    }

    /**
     * Margin estimated locally (TradeUtil.getBzj) on order and combination pages.
     */
    public boolean isLocalMarginCalc() {
        return flag("calc_margin");
    }

    /**
     * The stock order page computes the maximum quantity locally.
     */
    public boolean isLocalMaxNum() {
        return flag("calc_max_num");
    }

    public boolean isShowGreeks() {
        return flag("greeks");
    }

    /**
     * Meltdown (circuit breaker) risk check on option orders.
     */
    public boolean isMeltdownCheck() {
        return flag("meltdown_check");
    }

    /**
     * Long-name layouts of the query lists.
     */
    public boolean isLongAbbreviation() {
        return flag("long_abbreviation");
    }

    public boolean isSmsVerifyEnabled() {
        return flag("sms_verify");
    }

    /**
     * The Shanghai market protection and the 龙字号 order tips on stock orders.
     */
    public boolean isShMarketProtect() {
        return flag("sh_market_protect");
    }

    public boolean isOptionExtEnabled() {
        return flag("option_ext");
    }

    public boolean isShowTrendTab() {
        return flag("trend_tab");
    }

    public boolean isSzCoveredBuyDisabled() {
        return flag("sz_covered_buy_disabled");
    }

    public boolean isSimpleHq() {
        return flag("simple_hq");
    }

    public boolean isSimpleHqDetail() {
        return flag("simple_hq_detail");
    }

    public boolean isCancelModeEnabled() {
        return flag("cancel_mode");
    }

    public boolean isCancelModeSupported() {
        return flag("cancel_mode_supported");
    }

    /**
     * Queued options requests are dropped when the listed pages close.
     */
    public boolean isOrderCancelClearEnabled() {
        return flag("clear_request_cache");
    }

    public boolean isDefaultTheme() {
        return flag("default_theme");
    }

    public boolean isShowRdckPrice() {
        return flag("rdck_price");
    }

    public boolean isShowTxbjPosition() {
        return flag("txbj_position");
    }

    public boolean isShowExtraDish() {
        return flag("extra_dish");
    }

    public boolean isHsFastTradeEnabled() {
        return flag("hs_fast_trade");
    }

    public boolean isRequestPermissionEnabled() {
        return flag("request_permission");
    }

    public boolean isShowAccountAnalyze() {
        return flag("account_analyze");
    }

    public boolean isShowLogoutPhone() {
        return flag("logout_phone");
    }

    public boolean isXianjiaVisible() {
        return flag("xianjia");
    }

    public boolean isShijiaVisible() {
        return flag("shijia");
    }

    public boolean isDefaultPriceVisible() {
        return flag("default_price");
    }

    public boolean isAddNumberVisible() {
        return flag("add_number");
    }

    /**
     * 13 starts the Bonree monitor.
     */
    public int getMonitorType() {
        return ini.ReadInt(SECTION, "monitor_type", 0);
    }

    public int getMaxSmsCount() {
        return ini.ReadInt(SECTION, "max_sms_count", 0);
    }

    public String getWebBaseUrl() {
        return text("web_base_url");
    }

    public String getStockWebUrl() {
        return text("stock_web_url");
    }

    public String getHistoryHqUrl() {
        return text("history_hq_url");
    }

    public String getLhbUrl() {
        return text("lhb_url");
    }

    public String getNewsUrl() {
        return text("news_url");
    }

    public String getNewsMoreUrl() {
        return text("news_more_url");
    }

    public String getVideoListUrl() {
        return text("video_list_url");
    }

    public String getVideoDetailUrl() {
        return text("video_detail_url");
    }

    public String getCollegeUrl() {
        return text("college_url");
    }

    public String getStopProfitLossUrl() {
        return text("stop_profit_loss_url");
    }

    public String getRiskLevelUrl() {
        return text("risk_level_url");
    }

    public String getOperationManualUrl() {
        return text("operation_manual_url");
    }

    public String getRiskCheckUrl() {
        return text("risk_check_url");
    }

    public String getServiceUrl1() {
        return text("service_url1");
    }

    /**
     * Privacy pages by position: brief version, collection list, permissions, sharing list
     * (privacy_url_num and privacy_url1..).
     */
    public List<String> getPrivacyUrlList() {
        List<String> list = new ArrayList<>();
        int num = ini.ReadInt(SECTION, "privacy_url_num", 0);
        for (int i = 1; i <= num; i++) {
            list.add(text("privacy_url" + i));
        }
        return list;
    }

    public String getSwitchUrl() {
        return text("switch_url");
    }

    public String getSwitchBackupsConfigUrl() {
        return text("switch_backup_url");
    }

    public String getCommonConfigUrl() {
        return text("common_config_url");
    }

    public String getSwitchBackupsCommonConfigUrl() {
        return text("common_config_backup_url");
    }

    public String getTCAgentAppId() {
        return text("tcagent_app_id");
    }

    public String getTCAgentChannelId() {
        return text("tcagent_channel_id");
    }

    public String getTestTCAgentAppId() {
        return text("test_tcagent_app_id");
    }

    public String getTestTCAgentChannelId() {
        return text("test_tcagent_channel_id");
    }

    public String getBonreeId() {
        return text("bonree_id");
    }

    public String getBonreeKey() {
        return text("bonree_key");
    }

    public String getTestBonreeId() {
        return text("test_bonree_id");
    }

    public String getTestBonreeKey() {
        return text("test_bonree_key");
    }

    public String getDefaultAesKey() {
        return ini.ReadString(AES_SECTION, "default_key", "");
    }

    public String getDefaultAesIv() {
        return ini.ReadString(AES_SECTION, "default_iv", "");
    }

    public String getPrimaryEnvAesKey() {
        return ini.ReadString(AES_SECTION, "primary_key", "");
    }

    public String getPrimaryEnvAesIv() {
        return ini.ReadString(AES_SECTION, "primary_iv", "");
    }

    public String getSecondaryEnvAesKey() {
        return ini.ReadString(AES_SECTION, "secondary_key", "");
    }

    public String getSecondaryEnvAesIv() {
        return ini.ReadString(AES_SECTION, "secondary_iv", "");
    }

    // ---- from the switch config ----

    /**
     * Registration is open (stock.registration).
     */
    public boolean isRegistration() {
        return registration;
    }

    public void setRegistration(boolean registration) {
        this.registration = registration;
    }

    /**
     * Shanghai best-price orders (stock.shBestprice).
     */
    public boolean isSHBestprice() {
        return shBestprice;
    }

    public void setSHBestprice(boolean shBestprice) {
        this.shBestprice = shBestprice;
    }

    public String getPwdNotice() {
        return pwdNotice;
    }

    public void setPwdNotice(String pwdNotice) {
        this.pwdNotice = pwdNotice;
    }

    /**
     * Service and complaint lines, "label" or "label||url".
     */
    public List<String> getServiceTitles() {
        return serviceTitles;
    }

    public void setServiceTitles(List<String> serviceTitles) {
        this.serviceTitles = serviceTitles == null ? new ArrayList<>() : serviceTitles;
    }

    public List<SettingUrlConfig> getSettingUrlConfigs() {
        return settingUrlConfigs;
    }

    public void setSettingUrlConfigs(List<SettingUrlConfig> settingUrlConfigs) {
        this.settingUrlConfigs = settingUrlConfigs;
    }

    public String getChargesStandardUrl() {
        return chargesStandardUrl;
    }

    public void setChargesStandardUrl(String chargesStandardUrl) {
        this.chargesStandardUrl = chargesStandardUrl;
    }

    public String getSoftwareUrl() {
        return softwareUrl;
    }

    public void setSoftwareUrl(String softwareUrl) {
        this.softwareUrl = softwareUrl;
    }

    public String getAccountAnalyzeUrl() {
        return accountAnalyzeUrl;
    }

    public void setAccountAnalyzeUrl(String accountAnalyzeUrl) {
        this.accountAnalyzeUrl = accountAnalyzeUrl;
    }

    public String getCommissionTaxUrl() {
        return commissionTaxUrl;
    }

    public void setCommissionTaxUrl(String commissionTaxUrl) {
        this.commissionTaxUrl = commissionTaxUrl;
    }

    public String getSystemAnnouncementUrl() {
        return systemAnnouncementUrl;
    }

    public void setSystemAnnouncementUrl(String systemAnnouncementUrl) {
        this.systemAnnouncementUrl = systemAnnouncementUrl;
    }

    public String getComplaintPublicityUrl() {
        return complaintPublicityUrl;
    }

    public void setComplaintPublicityUrl(String complaintPublicityUrl) {
        this.complaintPublicityUrl = complaintPublicityUrl;
    }

    /**
     * Title of the important notice page.
     */
    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    /**
     * Address of the important notice page.
     */
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Title of the spare order channel (备用委托方式).
     */
    public void clearPlaceholder(String title) {
        spareTradeTitle = title;
    }

    /**
     * Address of the spare order channel.
     */
    public void clearPlaceholderAlt(String url) {
        spareTradeUrl = url;
    }
}
