/*
 * Callback for a progress dialog flow: success, failure, and handing back the DialogUtils in use.
 */
package com.sellalia.utils

interface ProgressDialogClickListener {
    fun onSuccess()
    fun onFail()
    fun onReturnDialogUtils(dialog: DialogUtils)
}
