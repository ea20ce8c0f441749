// Stand-in for com.tencent.tddiag.protocol.UploadListener (Tencent TDDiag SDK, not served by Maven Central).
package com.tencent.tddiag.protocol;

/**
 * Progress of a log upload started by TDDiag.upload.
 */
public interface UploadListener {

    void onStart();

    void onSuccess();

    void onFailure(int code);

    void onProgress(int index);
}
