/*
 * Runs one shared per-second countdown on a view, driven by an Rx interval. While it runs, the
 * view and the edit text are disabled and the view shows the remaining seconds. At zero both are
 * re-enabled and the view gets its fixed label back. The remaining count is mirrored into
 * maxAmountTimeRemain for other code to read.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object ObservableUtil {
    private var timeCountDisposable: Disposable? = null
    @JvmField
    var maxAmountTimeRemain = 0L

    @SuppressLint("CheckResult")
    @JvmStatic
    fun startCountdownTime(tv: View?, et: EditText?, seconds: Long) {

        // Only one countdown exists at a time; starting again cancels the previous timer, though
        // it does not re-enable views that timer disabled.
        timeCountDisposable?.dispose()
        if (seconds <= 0) return
        // tv must really be a TextView because it is cast. With seconds = 3, the interval emits 0,
        // 1 and 2, which map to 2, 1 and 0, and the views are restored on the last tick.
        timeCountDisposable = Observable.just(seconds)
            .flatMap {
                tv?.isEnabled = false
                et?.isEnabled = false
                RxTextView.text(tv as TextView).accept(seconds.toString() + "秒")
                return@flatMap Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                    .take(seconds)
            }.map { timeCount ->
                seconds - (timeCount + 1)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe { timeRemain ->
                maxAmountTimeRemain = timeRemain
                if (timeRemain == 0L) {
                    tv?.isEnabled = true
                    et?.isEnabled = true
                    RxTextView.text(tv as TextView).accept("获取验证码")
                } else {
                    RxTextView.text(tv as TextView).accept(maxAmountTimeRemain.toString() + "秒")
                }
            }
    }

    @JvmStatic
    fun timeCountDispose() {
        // Stops the timer and zeroes the remaining count, but leaves the views disabled and the
        // label unchanged.
        timeCountDisposable?.dispose()
        maxAmountTimeRemain = 0
    }
}
