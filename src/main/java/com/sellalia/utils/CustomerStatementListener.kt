/*
 * Callback that CustomerStatementConfirm invokes once the statement step is done.
 */
package com.sellalia.utils

interface CustomerStatementListener {
    fun confirm()
}
