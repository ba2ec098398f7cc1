/*
 * Lets the user pick video files, or one folder, and then appends a random UUID string to the end
 * of each listed file, which changes the file's bytes. Picker results arrive in onActivityResult,
 * which builds a list of ConfigItem entries and hands it to the adapter. In each entry the key is
 * the file name and the value is the absolute path. The start button then writes to every listed
 * file on a serial background thread. The filter checkbox limits both pickers and the folder scan
 * to the suffix list, and unticking it shows a warning dialog until the user dismisses it for
 * good.
 */
package com.zalnovik.hashmaster.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.model.ConfigItem;
import com.zalnovik.hashmaster.ui.adapter.VideoModifyAdapter;
import com.zalnovik.hashmaster.util.FileTypeIcons;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.PrefsHelper;
import com.zalnovik.hashmaster.util.ThreadHelper;
import com.zalnovik.hashmaster.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click listener for its three buttons and as the change listener for the filter
 * checkbox; bindListeners wires all four.
 */
public class BatchVideoModefyActivity extends BaseToolbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button btnChoiceDir;
    private Button btnChoiceFiles;
    private CheckBox cbVideoFilter;
    private RecyclerView rvBatchModify;
    private Button btnStart;

    /**
     * Files currently listed, rebuilt by each non-empty pick and passed to adapter.setItems; the
     * start button writes to a copy of it.
     */
    private ArrayList<ConfigItem> videoItems;
    private VideoModifyAdapter adapter;

    /**
     * 文件后缀
     */
    private String[] videoSuffixes = {"mp4", "avi", "wmv", "rm", "rmvb", "mpe",
            "mpeg", "mpg", "ts", "m4b", "m4p", "mp4", "mpeg4", "3gp", "3gpp", "mov",
            "qt", "f4v", "flv", "swf", "mkv"};
    /**
     * List view over videoSuffixes used for contains checks in loadDirectory; the check compares
     * exact strings, so a match depends on what getFileExtension returns.
     */
    private List<String> filterSuffixes;
    /**
     * Limits the tip snackbar to one showing per activity instance, in addition to the stored
     * preference.
     */
    private boolean showSnackbarTip = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_batch_video_modefy;
    }

    @Override
    protected void initViews() {
        initComponents();
    }

    private void initComponents() {
        setupToolbar();
        // findViews must run before bindListeners, because the listeners are set on the views it
        // looks up; it also creates the adapter.
        findViews();
        bindListeners();
        initData();
    }

    private void setupToolbar() {
        initToolbar(R.id.toolbar, R.string.batch_video_modefy, true);
    }

    private void findViews() {
        btnChoiceDir = findViewById(R.id.btn_choice_dir);
        btnChoiceFiles = findViewById(R.id.btn_choice_files);
        cbVideoFilter = findViewById(R.id.cb_video_filter);
        rvBatchModify = findViewById(R.id.rv_batch_modefy);
        btnStart = findViewById(R.id.btn_start_modefy);
        setupRecycler();
    }

    private void setupRecycler() {
        adapter = new VideoModifyAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvBatchModify.setLayoutManager(llm);
        rvBatchModify.setAdapter(adapter);
    }

    private void bindListeners() {
        btnChoiceDir.setOnClickListener(this);
        btnChoiceFiles.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        cbVideoFilter.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // videoItems starts empty, so the start button only shows a toast until a pick has added
        // files.
        videoItems = new ArrayList<>();
        filterSuffixes = Arrays.asList(videoSuffixes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choice_dir:
                openDirPicker();
                break;

            case R.id.btn_choice_files:
                openFilePicker();
                break;

            case R.id.btn_start_modefy:
                // With nothing listed, no snackbar is shown and no background work is queued.
                if (videoItems == null || videoItems.size() <= 0) {
                    ToastHelper.showShort(getString(R.string.no_files_to_modefy));
                    return;
                }

                // The tip is shown before the writes are queued, so it appears as soon as the
                // button is pressed.
                showSnackbarTip();
                startModify();
                break;
        }
    }

    private void openFilePicker() {
        // Request code 1240 tells onActivityResult that the result holds a "paths" list of several
        // chosen files.
        LFilePicker fileChoice = new LFilePicker()
                .withActivity(this)
                .withRequestCode(1240)
                .withStartPath(FileUtils.getStartPath())
                .withChooseMode(true)
                .withMutilyMode(true)
                .withTitle(getString(R.string.choice_to_modefy))
                .withNotFoundBooks(getString(R.string.choice_file))
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color));

        // The suffix filter is applied only if the box is ticked when the picker opens; ticking it
        // later does not change an open picker.
        if (cbVideoFilter.isChecked()) {
            Logger.log("BatchVideoModefyActivit", "getDirPath: 选中状态，需要过滤");
            fileChoice.withFileFilter(videoSuffixes);
        }

        fileChoice.start();
    }

    private void startModify() {
        // Writing runs off the main thread, on a copy of the list that a new pick can't change.
        // The adapter refresh is posted back to main because views may only be touched there.
        final ArrayList<ConfigItem> items = new ArrayList<>(videoItems);
        ThreadHelper.executeSerial(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    ConfigItem configItem = items.get(i);
                    // A fresh random UUID for each file means every file gets different appended
                    // text: 36 characters, which is 36 bytes.
                    String content = UUID.randomUUID().toString();
                    try {
                        // The second argument true opens the file in append mode, so the existing
                        // content stays and the UUID goes at the end.
                        FileOutputStream fileOutputStream = new FileOutputStream(new File(
                                configItem.getValue()), true);
                        fileOutputStream.write(content.getBytes());
                        fileOutputStream.close();
                        // enabled records the result for each item: true once its write closed,
                        // false for the item that failed. Processing stops at the first failure,
                        // and the list is refreshed to show how far it got.
                        configItem.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        configItem.setEnabled(false);
                        break;
                    }
                }

                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("BatchVideoModefyActivit", "run: 更新数据");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void openDirPicker() {
        // Request code 1230 marks a single-folder pick, whose "path" extra is read in
        // onActivityResult.
        LFilePicker dirChoice = new LFilePicker()
                .withActivity(this)
                .withRequestCode(1230)
                .withStartPath(FileUtils.getStartPath())
                .withChooseMode(false)
                .withMutilyMode(false)
                .withTitle(getString(R.string.choise_a_dir))
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color));

        if (cbVideoFilter.isChecked()) {
            dirChoice.withFileFilter(videoSuffixes);
        }

        dirChoice.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no Intent, nothing is loaded and the current list stays as it
        // was.
        if (data == null) {
            Logger.log("BatchVideoModefyActivit", "onActivityResult: 没有选择文件或文件夹");
            return;
        }

        String path = data.getStringExtra("path");
        // The returned "path" becomes the start folder of the next picker, for both request codes.
        FileUtils.setStartPath(path);
        // Any hashing in progress is cancelled before the list is replaced.
        HashCalculator.cancelHashing();

        switch (requestCode) {
            case 1240:
                List<String> filePaths = data.getStringArrayListExtra("paths");

                loadFiles(filePaths);
                break;

            case 1230:
                loadDirectory(data.getStringExtra("path"));
                break;
        }
    }

    private void showSnackbarTip() {
        // The preference defaults to true, so the tip shows until the user taps its action once.
        boolean showSnackbar = PrefsHelper.getBoolean(BatchVideoModefyActivity.this, "snackbar_click_to_open", true);

        if (showSnackbar && showSnackbarTip) {
            Snackbar.make(rvBatchModify, R.string.click_to_open, Snackbar.LENGTH_LONG).setAction(R.string.get_it, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastHelper.showShortRes(R.string.snackbar_nologer_show);
                    // Storing false makes the tip stay hidden in every later instance of this
                    // activity, not just this one.
                    PrefsHelper.putBoolean(BatchVideoModefyActivity.this, "snackbar_click_to_open", false);
                }
            }).show();

            showSnackbarTip = false;
        }
    }

    private void loadFiles(List<String> paths) {
        // An empty pick keeps the old list, and a non-empty one replaces it. Chosen entries that
        // are not plain files are skipped, so a pick of only folders ends with an empty list.
        if (paths.size() > 0) {
            videoItems.clear();
        }
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            if (file.isFile()) {
                ConfigItem configItem = new ConfigItem();
                configItem.setKey(file.getName());
                configItem.setValue(file.getAbsolutePath());
                videoItems.add(configItem);
            }
        }
        adapter.setItems(videoItems);
    }

    /**
     * 加载文件夹
     */
    private void loadDirectory(String dirPath) {
        File file = new File(dirPath);
        // A path that is not a directory leaves the list and the adapter untouched.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // A folder that can't be listed leaves the list as it was.
            if (files == null) {
                return;
            }
            // The list is cleared as soon as the folder has any entries, even if none of them
            // pass. For example, a folder holding only two subfolders leaves the list empty.
            if (files.length > 0) {
                videoItems.clear();
            }
            for (int i = 0; i < files.length; i++) {
                File videoFile = files[i];
                if (videoFile.isFile()) {
                    // The checkbox is read again at scan time, so the suffix check here does not
                    // depend on the filter given to the picker.
                    if (cbVideoFilter.isChecked()) {
                        String extension = FileTypeIcons.getFileExtension(videoFile.getName());
                        // Files with no extension are dropped while filtering and are kept only
                        // when the box is unticked.
                        if (extension != null) {
                            if (!filterSuffixes.contains(extension)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }

                    ConfigItem configItem = new ConfigItem();
                    configItem.setKey(videoFile.getName());
                    configItem.setValue(videoFile.getAbsolutePath());
                    videoItems.add(configItem);
                }
            }
            adapter.setItems(videoItems);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only unticking triggers the warning; ticking the box again does nothing.
        if (!isChecked) {
            showFilterWarning();
        }
    }

    private void showFilterWarning() {
        // The preference defaults to true. The dialog can't be cancelled, so its single button,
        // which stores false, is the only way to close it.
        boolean showTip = PrefsHelper.getBoolean(this, "dialog_modify_tips", true);
        if (showTip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.dialog_tip_modify);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.get_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrefsHelper.putBoolean(BatchVideoModefyActivity.this, "dialog_modify_tips", false);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
