package com.sellalia.common.bean;

/**
 * Request data of an information query on the quote server (GlobalNetProcess.sendInformation).
 */
public class InformationInfo {
}
