package com.sellalia.common.bean;

/**
 * Suitability (适当性) request: account, protocol index, the user's choice and risk answers.
 */
public class SdxInfo {
    public String zjzh;
    public String tradePwd;
    //协议序号
    public String ProtocalIndex;
    //交互结果
    public String mutualValue;
    //风险测评答案
    public String accRiskLevel;
}
