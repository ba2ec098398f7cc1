/*
 * Keeps a database-backed list of watched files, with one FileCheckBean for each plain file in
 * every folder the user adds, and shows it through FileCheckAdapter. loadMonitoredFiles reads all
 * records on the serial background thread, deletes those whose file no longer exists, and swaps
 * the rest into monitoredFiles on the main thread. Updating and removing both end by calling it
 * again. Adding a folder that is already watched first drops its old records, then inserts fresh
 * ones with an empty md5 and a check time of zero. The adapter reports item clicks, which offer to
 * stop watching by parent path, and whether it has data, which toggles the empty tip.
 */
package com.zalnovik.hashmaster.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.database.FileCheckDao;
import com.zalnovik.hashmaster.model.FileCheckBean;
import com.zalnovik.hashmaster.ui.adapter.FileCheckAdapter;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.ThreadHelper;
import com.zalnovik.hashmaster.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FileStaticCheckActivity extends BaseToolbarActivity implements FileCheckAdapter.FileCheckCallback, FileCheckAdapter.ItemClickListener {
    private RecyclerView recyclerView;
    private FileCheckAdapter adapter;
    /**
     * The same list object that is given to the adapter's constructor; it is refilled in place
     * with clear and addAll and is never reassigned afterwards.
     */
    private ArrayList<FileCheckBean> monitoredFiles;

    /**
     * Created in loadMonitoredFiles, which initViews calls on the main thread before any menu or
     * picker result can use it.
     */
    private FileCheckDao database;
    private TextView emptyTipView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_static_check;
    }

    @Override
    protected void initViews() {
        initComponents();
        // Must follow initComponents, because the posted update uses monitoredFiles and the
        // adapter, both created in setupRecycler.
        loadMonitoredFiles();
    }

    private void initComponents() {
        emptyTipView = findViewById(R.id.tv_empty_tip);

        setupToolbar();
        setupRecycler();
        bindAdapterListeners();
    }

    private void loadMonitoredFiles() {
        // Any hashing in progress is cancelled before the list is reloaded.
        HashCalculator.cancelHashing();

        if (database == null) {
            database = new FileCheckDao(FileStaticCheckActivity.this);
        }

        ThreadHelper.executeSerial(new Runnable() {
            @Override
            public void run() {
                // The list from the database replaces the in-memory one on the main thread, where
                // the adapter uses it; this thread only builds it.
                final ArrayList<FileCheckBean> records = database.queryAll();
                if (records != null && records.size() > 0) {
                    Iterator<FileCheckBean> iter = records.iterator();
                    while (iter.hasNext()) {
                        FileCheckBean fileCheck = iter.next();

                        // A record whose file has been deleted is removed from both the database
                        // and the result. iter.remove is used because removing straight from the
                        // list while iterating would throw ConcurrentModificationException.
                        if (!(new File(fileCheck.getFilePath()).exists())) {
                            database.deleteByFilePath(fileCheck.getFilePath());
                            iter.remove();
                        }
                    }
                }

                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("FileStaticCheckActivity", "run: " + monitoredFiles.size());
                        monitoredFiles.clear();
                        Logger.log("FileStaticCheckActivity", "run: " + monitoredFiles.size());
                        monitoredFiles.addAll(records);
                        // Only the adapter needs a check here, since the list is refilled in place
                        // whether or not the adapter is present.
                        if (adapter != null) {
                            adapter.setFiles(monitoredFiles);
                        }
                    }
                });
            }
        });
    }

    private void setupRecycler() {
        recyclerView = findViewById(R.id.rv_files_check);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        monitoredFiles = new ArrayList<>();
        adapter = new FileCheckAdapter(monitoredFiles);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_static_check_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 返回
            case android.R.id.home:
                finish();
                break;

            case R.id.add_path:
                openPathPicker();

                break;

            case R.id.update:
                // Rescanning is offered only when something is being watched; otherwise a toast
                // explains that there is nothing to update.
                if (monitoredFiles != null && monitoredFiles.size() > 0) {
                    rescanFiles();// 重新扫描update
                } else {
                    ToastHelper.showShort(getString(R.string.no_need_to_update));
                }
                break;
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running hash so it does not keep working after the screen is gone.
        HashCalculator.cancelHashing();
    }

    private void bindAdapterListeners() {
        adapter.setItemClickListener(this);
        adapter.setCallback(this);
    }

    private void rescanFiles() {

        // 异步线程
        ThreadHelper.executeSerial(new Runnable() {
            @Override
            public void run() {
                // 数据库的所有内容md5值清空
                database.clearMd5s();

                // loadMonitoredFiles is only called once clearMd5s has returned, so the reload
                // reads records whose md5 values are already cleared.
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        loadMonitoredFiles();// 强制刷新界面
                    }
                });
            }
        });
    }

    private void setupToolbar() {
        initToolbar(R.id.toolbar, R.string.file_static_check, true);
    }

    private void openPathPicker() {
        // Request code 1111 marks a folder pick; onActivityResult reads only its "path" extra.
        new LFilePicker()
                .withActivity(this)
                .withRequestCode(1111)
                .withStartPath(FileUtils.getStartPath())
                .withChooseMode(false)
                .withMutilyMode(true)
                .withTitle(getString(R.string.add_monitor_dir_path))
                .withNotFoundBooks(getString(R.string.filepicker_dir_no_found))
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color))
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                // A cancelled picker returns no Intent and leaves both the list and the database
                // unchanged.
                if (data == null) {
                    Logger.log("FileStaticCheckActivity", "onActivityResult: 没有选择文件或文件夹");
                    break;
                }

                String dirPath = data.getStringExtra("path");
                FileUtils.setStartPath(dirPath);
                HashCalculator.cancelHashing();
                File dirFile = new File(dirPath);
                // A chosen path that is not a directory is ignored.
                if (dirFile.isDirectory()) {
                    // 检查是否监控过

                    if (database.existsByParentPath(dirPath)) {
                        database.deleteByParentPath(dirPath);// 删除文件夹所有记录
                        // Stepping i back after remove keeps the element that moved into slot i
                        // from being skipped. Example: with [A, B, C], where A and B are in
                        // dirPath, A is removed at 0 and i returns to 0, so B is checked next.
                        for (int i = 0; i < monitoredFiles.size(); i++) {
                            FileCheckBean fileCheck = monitoredFiles.get(i);
                            if (fileCheck.getParentPath().equals(dirPath)) {
                                monitoredFiles.remove(i);
                                i--;
                            }
                        }
                        adapter.setFiles(monitoredFiles);
                    }
                    File[] files = dirFile.listFiles();
                    // For an already watched folder that is now empty or can't be listed, its old
                    // entries stay removed and nothing new is added.
                    if (files == null || files.length == 0) {
                        break;
                    }

                    final ArrayList<FileCheckBean> newFiles = new ArrayList<>();
                    for (int i = 0; i < files.length; i++) {
                        // Only plain files directly in the folder are added; subfolders are not
                        // scanned.
                        if (files[i].isFile()) {
                            FileCheckBean fileCheck = new FileCheckBean();
                            fileCheck.setFileName(files[i].getName());
                            fileCheck.setFilePath(files[i].getAbsolutePath());
                            fileCheck.setParentPath(files[i].getParent());
                            // New records start with an empty md5 and a last check time of 0,
                            // since no hash has been computed for them yet.
                            fileCheck.setMd5("");
                            fileCheck.setFileSize(files[i].length());
                            fileCheck.setModifyTime(files[i].lastModified());
                            fileCheck.setLastCheckTime(0L);// 初始值
                            newFiles.add(fileCheck);
                        }
                    }

                    // 文件到内存
                    monitoredFiles.addAll(newFiles);
                    // 异步插入
                    ThreadHelper.executeSerial(new Runnable() {
                        @Override
                        public void run() {
                            // The records are inserted after the in-memory list has already been
                            // updated, so the screen shows them before they are stored.
                            database.insertAll(newFiles);
                        }
                    });

                    // 直接刷新列表显示
                    if (newFiles.size() > 0) {
                        adapter.setFiles(monitoredFiles);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(String path) {
        // The clicked path is handed to the removal dialog, which deletes records by parent path.
        showRemoveDialog(path);
    }

    private void showRemoveDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.remove_monitor);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteByParentPath returns the number of records removed, and the toast shows
                // only when that is above zero. The list is reloaded either way.
                if (database.deleteByParentPath(path) > 0) {
                    ToastHelper.showShort(getString(R.string.delete_successful));
                }

                dialog.dismiss();

                loadMonitoredFiles();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onCheckStateChanged(boolean hasData) {
        // The adapter reports whether it has data, and the empty tip is shown only when it has
        // none.
        if (hasData) {
            emptyTipView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }
}
