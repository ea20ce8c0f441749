/*
 * Checks whether the app process may be instrumented or traced, and if so shows a warning dialog.
 * detectFrida runs only for one configured qsId value. It starts a background thread that probes a
 * fixed local port. The callback runs on that same thread, where it also scans `ps` output and
 * reads /proc/self/status. Only the resulting dialog is posted to the UI thread.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;

import com.sellalia.common.app.QlMobileApp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

/**
 * <p>描述：frida检测</p>
 */
public class FridaModule {

    private interface Callback {
        void onFridaPortChecked(boolean isOpen);
    }

    /**
     * 检测进程
     */
    private boolean checkForFridaIndicators() {
        // A `ps` line matches if it contains any of these names anywhere, and the scan returns
        // true on the first match.
        List<String> knownFridaProcesses = Arrays.asList("frida-agent", "gum-js-loop", "re.frida", "FridaGadget", "libfrida-gadget.so");
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String fridaProcess : knownFridaProcesses) {
                    if (line.contains(fridaProcess)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            L.e(e.getMessage());
        } finally {
            if (process != null) {
                // The finally block destroys the child process even after an early return from
                // inside the loop.
                process.destroy();
            }
        }
        return false;
    }

    /**
     * 检测调试
     */
    private boolean checkTracerPid() {
        // The kernel's TracerPid field is nonzero while another process is tracing this one.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // "TracerPid:" is 10 characters long, so substring(10) keeps only the number;
                    // a parse failure is caught below and reported as false.
                    int tracerPid = Integer.parseInt(line.substring(10).trim());
                    if (tracerPid != 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return false;
    }

    /**
     * 检测端口
     */
    private void isFridaPortOpen(Callback callback) {
        new Thread(() -> {
            boolean isOpen = false;
            Socket socket = null;
            try {
                socket = new Socket();
                // The connect attempt waits at most 100 ms. Any IOException, whether a refusal or
                // a timeout, leaves isOpen false.
                socket.connect(new InetSocketAddress("localhost", 27042), 100);
                isOpen = true;
            } catch (IOException e) {
                L.e(e.getMessage());
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        L.e(e.getMessage());
                    }
                }
            }
            // The callback runs on this worker thread, not the caller's thread.
            callback.onFridaPortChecked(isOpen);
        }).start();
    }

    /**
     * Frida server检测
     */
    private boolean isFridaServerRunning() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("frida-server")) {
                    return true;
                }
            }
        } catch (IOException e) {
            L.e(e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    private void showAlert(Context context, String title, String msg) {
        // With trun set to true and no callback, the warning shows only a confirm button, and that
        // button just dismisses the dialog.
        new DialogUtils(context, title, msg, null, true)
                .show();
    }

    public void detectFrida(Activity activity) {
        if (QlMobileApp.getInstance().mConfigInfo.getQsId() == 0x55) {
            isFridaPortOpen(isFridaPortOpen -> {
                // The checks short-circuit left to right, so a running server skips the rest.
                // Because this runs on the worker thread, the blocking `ps` calls stay off the UI
                // thread.
                if (isFridaServerRunning() || isFridaPortOpen || checkTracerPid() || checkForFridaIndicators()) {
                    // A Dialog has to be created and shown on the UI thread, so the alert is
                    // posted back through the activity.
                    activity.runOnUiThread(
                            () -> showAlert(activity, "危险提示", "程序存在入侵风险，请勿在任一页面输入证券资金账号、密码、身份证等重要信息！！！")
                    );
                }
            });
        }
    }
}
