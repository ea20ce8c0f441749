/*
 * Keeps feature switches keyed by the id from the app config's getQsId(). Each static list names
 * the ids for which one behaviour applies, and the nested BrokersUtil answers each switch by
 * testing whether the current id is in that list. The current id is read once, when the class is
 * initialised, so every check for the rest of the process uses that value. qsName and qsdm are
 * plain instance fields that the checks do not read.
 */
package com.sellalia.common.bean;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ArrayListUtil;

import java.util.ArrayList;

public class BrokersInfo {


    /**
     * Static initialisation calls QlMobileApp.getInstance(), so the app instance and its
     * mConfigInfo must exist before anything in this class is first used.
     */
    private static final int CURRENT_QSDM = QlMobileApp.getInstance().mConfigInfo.getQsId();

    /**
     * The only list with a check that also accepts an explicit id, through isZhhtBrokers(int).
     */
    private static final ArrayList<Integer> ZHHT_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{3000, 40001});

    private static final ArrayList<Integer> CHAIDAN_SWITCH_OPEN_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{31});

    private static final ArrayList<Integer> REQUEST_16_7_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{63, 35, 29});

    private static final ArrayList<Integer> SH_BOND_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{61});

    /**
     * Several ids appear in more than one list, and each list is tested on its own, so one id can
     * switch on many behaviours at once.
     */
    private static final ArrayList<Integer> NOT_SUPPORT_16_134_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{85, 63, 223, 35, 217, 225});

    private static final ArrayList<Integer> DE_IDENTIFICATION_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{220, 11});

    private static final ArrayList<Integer> YKBL_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{85, 35, 11, 48, 45, 73});

    private static final ArrayList<Integer> LAST_LOGIN_INFO_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{85, 220, 11});

    /**
     * These two lists hold the same ids in different order; since contains ignores order, their
     * checks return the same answer.
     */
    private static final ArrayList<Integer> BUGLY_PRO_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{85, 48});

    private static final ArrayList<Integer> BUGLY_PRO_UPLOAD_LOG_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{48, 85});

    private static final ArrayList<Integer> TIME_REFRESH_PERIOD_10_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{43, 75});

    private static final ArrayList<Integer> ORDER_RESET_UI_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{3002, 73});

    private static final ArrayList<Integer> NOT_SHOW_CALCULATION_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{11, 73});

    private static final ArrayList<Integer> SHOW_MONEY_FLOW_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{11, 73});

    private static final ArrayList<Integer> SHOW_ASSET_ANALYSIS_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{11, 29, 73});

    private static final ArrayList<Integer> LIMITED_WARE_HOUSE_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{11, 75, 73});

    private static final ArrayList<Integer> OLD_INDEX_PAGE_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{11, 52, 31});

    private static final ArrayList<Integer> NEW_AUTO_EXERCISE_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{35, 85});

    private static final ArrayList<Integer> CTP_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{205, 225});

    private static final ArrayList<Integer> NEW_PERMISSION_TIP_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{220, 11});

    private static final ArrayList<Integer> SEARCH_QQ_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{9, 4, 73});

    private static final ArrayList<Integer> CHECK_PWD_STRENGTH_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{11, 9});

    private static final ArrayList<Integer> SERVER_SPEED_TEST_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{11, 220});

    private static final ArrayList<Integer> SERVER_SITE_ADD_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{85, 220});


    public String qsName;
    public int qsdm;

    /**
     * qsdm 工具类
     */
    public static final class BrokersUtil {

        /**
         * Private, so no instances can be created outside BrokersInfo; every check is static.
         */
        private BrokersUtil() {

        }

        public static boolean isBuglyProBrokers() {
            // Each check boxes CURRENT_QSDM to Integer and compares with equals, so the result
            // depends only on list membership; e.g. with id 85 this returns true.
            return BUGLY_PRO_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isBuglyProUploadLogBrokers() {
            return BUGLY_PRO_UPLOAD_LOG_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isCTPBrokers() {
            return CTP_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isChaidanSwitchOpenBrokers() {
            return CHAIDAN_SWITCH_OPEN_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isCheckPwdStrengthBrokers() {
            return CHECK_PWD_STRENGTH_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isDeIdentificationBrokers() {
            return DE_IDENTIFICATION_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isLimitedWareHouseBrokers() {
            return LIMITED_WARE_HOUSE_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isNewAutoExerciseBrokers() {
            return NEW_AUTO_EXERCISE_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isNewPermissionTipBrokers() {
            return NEW_PERMISSION_TIP_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isNotShowCalculationBrokers() {
            return NOT_SHOW_CALCULATION_BROKER_LIST.contains(CURRENT_QSDM);
        }


        /**
         * True means the id is in the list; e.g. id 63 gives true and id 11 gives false.
         */
        public static boolean isNotSupport_16_134_Brokers() {
            return NOT_SUPPORT_16_134_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isOrderResetUIBrokers() {
            return ORDER_RESET_UI_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isRequest_16_7_Brokers() {
            return REQUEST_16_7_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isSearchQqBrokers() {
            return SEARCH_QQ_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isServerSiteAddBrokers() {
            return SERVER_SITE_ADD_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isServerSpeedTestBrokers() {
            return SERVER_SPEED_TEST_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isShBondBrokers() {
            return SH_BOND_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isShowAssetAnalysisBrokers() {
            return SHOW_ASSET_ANALYSIS_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isShowLastLoginInfoBrokers() {
            return LAST_LOGIN_INFO_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isShowMoneyFlowBrokers() {
            return SHOW_MONEY_FLOW_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isShowOldIndexPageBrokers() {
            return OLD_INDEX_PAGE_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isSupportYKBLBrokers() {
            return YKBL_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isTimeRefreshPeriod10Brokers() {
            return TIME_REFRESH_PERIOD_10_BROKER_LIST.contains(CURRENT_QSDM);
        }


        public static boolean isZhhtBrokers() {
            // Delegates to the overload, passing the id read at class initialisation.
            return isZhhtBrokers(CURRENT_QSDM);
        }


        public static boolean isZhhtBrokers(int qsdm) {
            // Lets callers test any id, not only the current one; e.g. 3000 gives true whatever id
            // is configured.
            return ZHHT_BROKER_LIST.contains(qsdm);
        }
    }
}
