// Stand-in for com.tencent.tddiag.protocol.LoggerAdapter (Tencent TDDiag SDK, not served by Maven Central).
package com.tencent.tddiag.protocol;

/**
 * A log writer, as TDLog.getLogImpl() returns it.
 */
public interface LoggerAdapter {

    void i(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);
}
