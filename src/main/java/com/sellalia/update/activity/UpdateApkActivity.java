/*
 * onCreate queues the download, and pollTask then checks it on the main looper. The check posts
 * itself again every POLL_MS until the status is successful or failed. On success the install
 * button is shown and the installer is opened. downloadId is shared by the polling, install and
 * leave steps. leave stops the polling first. It then either closes the task (forced update) or
 * drops the download and returns RESULT_CONTINUE.
 */
package com.sellalia.update.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.update.R;

/**
 * Downloads the new APK from "download_apk_url" with the system DownloadManager, shows the
 * progress and opens the package installer when it is done. Leaving an optional update returns
 * result code 100, which lets the caller go on with the login; leaving a forced update
 * ("isForceUpdata") closes the app.
 */
public class UpdateApkActivity extends FragmentActivity {

    /** Result code that tells the caller to go on as after a login. */
    private static final int RESULT_CONTINUE = 100;
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static final long POLL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadManager downloadManager;
    /**
     * Stays -1 until enqueue returns the id of the queued download.
     */
    private long downloadId = -1;
    private boolean isForceUpdate;
    private TextView statusView;
    private ProgressBar progressBar;
    private TextView installView;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollDownload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity_apk);
        statusView = findViewById(R.id.update_status);
        progressBar = findViewById(R.id.update_progress);
        installView = findViewById(R.id.update_install);
        TextView cancelView = findViewById(R.id.update_cancel);

        String url = getIntent().getStringExtra("download_apk_url");
        isForceUpdate = getIntent().getBooleanExtra("isForceUpdata", false);
        cancelView.setText(isForceUpdate ? "退出" : "取消");
        cancelView.setOnClickListener(v -> leave());
        installView.setOnClickListener(v -> install());

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_MIME);
        // The file goes to this app's external Downloads directory as update.apk.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        downloadId = downloadManager.enqueue(request);
        statusView.setText("正在下载新版本...");
        // The first check runs at once, and later checks follow at POLL_MS intervals.
        handler.post(pollTask);
    }

    private void pollDownload() {
        // If the query finds no row, the status stays pending and polling goes on.
        int status = DownloadManager.STATUS_PENDING;
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (total > 0) {
                    // The product is taken in long before dividing: 5,000,000 of 20,000,000 bytes
                    // gives 25. A total of 0 or less means the size is not known yet, and the bar
                    // is left as it is.
                    progressBar.setProgress((int) (done * 100 / total));
                }
            }
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            progressBar.setProgress(100);
            statusView.setText("下载完成");
            installView.setVisibility(View.VISIBLE);
            // The installer opens on its own once; the visible install button lets the user open
            // it again.
            install();
        } else if (status == DownloadManager.STATUS_FAILED) {
            statusView.setText("下载失败");
        } else {
            // Pending, running and paused downloads are all checked again after POLL_MS.
            handler.postDelayed(pollTask, POLL_MS);
        }
    }

    private void install() {
        Uri apk = downloadManager.getUriForDownloadedFile(downloadId);
        // Returns null until the download has finished, so tapping install earlier does nothing.
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, APK_MIME);
        // The read grant lets the installer open the content URI of the download.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void leave() {
        // Polling stops first, so no later check queries a download that has been removed.
        handler.removeCallbacks(pollTask);
        if (isForceUpdate) {
            // A forced update closes this activity and the ones below it in the task, and the
            // download is left in place.
            finishAffinity();
            return;
        }
        downloadManager.remove(downloadId);
        setResult(RESULT_CONTINUE);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel or exit button.
        leave();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending check, so no poll runs against a destroyed activity.
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }
}
