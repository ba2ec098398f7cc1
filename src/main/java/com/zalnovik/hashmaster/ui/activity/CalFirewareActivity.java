/*
 * When the activity opens, a new thread scans the top level of AppConfig.externalStoragePath for
 * files over 50 MB and under 3 GB that FileUtils.hasExtension accepts as "zip". The UI thread then
 * sorts those files largest first and lists each one with its name, last-modified time and path. A
 * progress dialog covers the scan, and if nothing matches, a dialog offers only an exit. The
 * adapter calls back through FirewareListener to show and dismiss a progress dialog around each
 * hash and to copy an md5 that already exists to the clipboard.
 */
package com.zalnovik.hashmaster.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.app.AppConfig;
import com.zalnovik.hashmaster.model.AccountInfo;
import com.zalnovik.hashmaster.ui.adapter.FirewareAdapter;
import com.zalnovik.hashmaster.util.ClipboardHelper;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.TimeFormatUtils;
import com.zalnovik.hashmaster.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CalFirewareActivity extends BaseToolbarActivity implements FirewareAdapter.FirewareListener {
    /**
     * Set to null before each scan and replaced by the worker thread's result, which the UI-thread
     * runnable then reads.
     */
    private ArrayList<File> firewareFiles;
    /**
     * The list passed to the adapter's constructor; items are added to it directly and shown with
     * notifyDataSetChanged.
     */
    private ArrayList<AccountInfo> fileItems;

    private RecyclerView recyclerView;
    private FirewareAdapter adapter;
    /**
     * showProgress overwrites this field every time it is called, so dismiss always acts on the
     * most recently created dialog.
     */
    private ProgressDialog progressDialog;
    private TextView resultTip;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cal_fireware;
    }

    @Override
    protected void initViews() {
        initToolbar(R.id.toolbar, R.string.cal_fireware, true);
        findViews();
        bindListeners();
        showSearching();

        // The scan starts only after the progress dialog is showing, so the dialog covers the
        // whole search.
        searchFirmware(AppConfig.externalStoragePath);
    }

    private void showSearching() {
        showProgress(getString(R.string.search_fireware));
    }

    private void findViews() {
        resultTip = findViewById(R.id.tv_result_tip);
        setupRecycler();
    }

    private void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    private void setupRecycler() {
        fileItems = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_fireware_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        adapter = new FirewareAdapter(fileItems);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        adapter.setListener(this);
    }

    private void searchFirmware(final String dirPath) {
        firewareFiles = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                firewareFiles = calFireware(dirPath);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Two or more matches are sorted, and a single match needs no sort. No
                        // match at all leads to the exit dialog instead of a list.
                        if (firewareFiles.size() >= 2) {
                            Collections.sort(firewareFiles, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    return compareBySize(o1, o2);
                                }

                                // 按文件大小降序
                                public int compareBySize(File f1, File f2) {
                                    // The sign of the long difference is returned instead of
                                    // casting it to int, because sizes near 3 GB would overflow an
                                    // int. Example: f1 at 100 MB and f2 at 200 MB give a positive
                                    // dif, so the result is 1 and f2 sorts first.
                                    long dif = f2.length() - f1.length();
                                    return dif > 0 ? 1 : (dif < 0 ? -1 : 0);
                                }
                            });

                            for (int i = 0; i < firewareFiles.size(); i++) {
                                addFileItem(firewareFiles.get(i));
                            }

                            resultTip.setVisibility(View.VISIBLE);
                        } else if (firewareFiles.size() == 1) {
                            Logger.log("CalFirewareActivity", "run: 恰好找到一个疑似固件包");
                            addFileItem(firewareFiles.get(0));
                            resultTip.setVisibility(View.VISIBLE);
                        } else {
                            // The dialog can't be cancelled and its only button finishes the
                            // activity.
                            showNotFoundDialog();
                        }
                        Logger.log("CalFirewareActivity", "run: " + fileItems.size());
                        // Runs in every branch; when nothing matched, it shows the still-empty
                        // list behind the dialog.
                        adapter.notifyDataSetChanged();
                    }

                    // AccountInfo fields are reused for display: appName holds the file name,
                    // packageName the formatted modification time and label the absolute path.
                    private void addFileItem(File file) {
                        AccountInfo item = new AccountInfo();
                        item.setAppName(file.getName());
                        item.setPackageName(TimeFormatUtils.formatTime(file.lastModified()));
                        item.setLabel(file.getAbsolutePath());
                        fileItems.add(item);
                    }
                });
            }

            private ArrayList<File> calFireware(String path) {
                // Assigns the shared field as well as returning it, so firewareFiles is non-null
                // once the scan finishes.
                firewareFiles = new ArrayList<>();
                File file = new File(path);

                File[] files = file.listFiles();
                // Only files directly in path are checked. Subfolders are not scanned. A path that
                // can't be listed gives no files.
                for (int i = 0; files != null && i < files.length; i++) {
                    File tempFile = files[i];
                    if (tempFile.isFile()) {
                        // Size bounds are exclusive: more than 52,428,800 bytes and less than
                        // 3,221,225,472 bytes. The L suffix makes the last multiplication long,
                        // because 3 GB does not fit in an int.
                        if (tempFile.length() > 50 * 1024 * 1024L && tempFile.length() < 3 * 1024 * 1024 * 1024L) {// 大于50mb
                            if (FileUtils.hasExtension(tempFile, "zip")) {
                                Logger.log("CalFirewareActivity", "calFireware: " + tempFile.getName());
                                firewareFiles.add(tempFile);
                            }
                        }

                    }
                }

                progressDialog.dismiss();
                return firewareFiles;
            }
        }).start();
    }

    private void showNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.fireware_not_found));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onHashStart() {
        // Each calculation creates a new progress dialog, which onHashResult dismisses.
        showProgress(getString(R.string.dialog_caling));
    }

    @Override
    public void onHashResult(String md5) {
        // Closes the dialog that onHashStart opened, then redraws the list.
        progressDialog.dismiss();
        adapter.notifyDataSetChanged();
        // A blank md5 means the file could not be hashed, so there is nothing to copy.
        if (!TextUtils.isEmpty(md5)) {
            ToastHelper.showShort(getString(R.string.click_to_copy_result));
        }
    }

    @Override
    public void onMd5Exists(String md5) {
        // Called when a hash is already known, so the stored value is copied without
        // recalculating.
        ClipboardHelper.copyToClipboard(md5);
        ToastHelper.showShortRes(R.string.toast_copy_to_clipboard);
    }
}
