/*
 * Holds four strings; only usagePurpose can be reassigned, while the other three are fixed once
 * the object is built.
 */
package com.sellalia.common.bean

data class PersonalInfoItem(
    val type: String,
    val usageScenarios: String,
    var usagePurpose: String,
    val usageFrequency: String
)
