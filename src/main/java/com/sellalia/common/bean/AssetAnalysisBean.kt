/*
 * Holds seven mutable String properties, each initialized non-null, with no computation or
 * validation of their contents.
 */
package com.sellalia.common.bean

class AssetAnalysisBean {
    var fundDate: String = ""
    var deposite: String = ""
    var lastTotalMoney: String = ""
    var totalMoney: String = ""
    var rightFrozenMoney: String = ""
    var outMoney: String = ""
    var inMoney: String = ""
}
