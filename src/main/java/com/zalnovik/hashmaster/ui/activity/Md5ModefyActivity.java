package com.zalnovik.hashmaster.ui.activity;

import android.content.Intent;
import android.view.View;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.ui.view.SymmetryItemView;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.ThreadHelper;
import com.zalnovik.hashmaster.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Lets the user pick one file and shows its md5. Modifying appends a random UUID string to the
 * file, as the batch screen does, and shows the new md5.
 */
public class Md5ModefyActivity extends BaseToolbarActivity implements View.OnClickListener {
    private SymmetryItemView fileNameItem;
    private SymmetryItemView fileMd5Item;
    private File chosenFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_md5_modefy;
    }

    @Override
    protected void initViews() {
        initToolbar(R.id.toolbar, R.string.md5_modefy, true);
        fileNameItem = findViewById(R.id.siv_file_name);
        fileMd5Item = findViewById(R.id.siv_file_md5);
        findViewById(R.id.btn_choice_file).setOnClickListener(this);
        findViewById(R.id.btn_start_modefy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choice_file:
                // Request code 1250 must match onActivityResult.
                new LFilePicker()
                        .withActivity(this)
                        .withRequestCode(1250)
                        .withStartPath(FileUtils.getStartPath())
                        .withChooseMode(true)
                        .withMutilyMode(false)
                        .withTitle(getString(R.string.choice_to_modefy))
                        .withNotFoundBooks(getString(R.string.filepicker_files_no_found))
                        .withBackgroundColor(getString(R.string.filepicker_title_bg_color))
                        .start();
                break;

            case R.id.btn_start_modefy:
                if (chosenFile == null) {
                    ToastHelper.showShort(getString(R.string.no_files_to_modefy));
                    return;
                }
                modify(chosenFile);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent means the picker closed without a choice.
        if (requestCode != 1250 || data == null) {
            Logger.log("Md5ModefyActivity", "onActivityResult: 没有选择文件");
            return;
        }
        FileUtils.setStartPath(data.getStringExtra("path"));
        chosenFile = new File(data.getStringArrayListExtra("paths").get(0));
        fileNameItem.setRightText(chosenFile.getName());
        showMd5(chosenFile);
    }

    private void modify(final File file) {
        ThreadHelper.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    // Appending keeps the file's own bytes and changes its md5.
                    FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                    fileOutputStream.write(UUID.randomUUID().toString().getBytes());
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        showMd5(file);
    }

    /**
     * Hashes on the serial executor, so a hash queued after a modify reads the new content.
     */
    private void showMd5(final File file) {
        fileMd5Item.setRightText(R.string.calculating);
        ThreadHelper.executeSerial(new Runnable() {
            @Override
            public void run() {
                final String md5 = HashCalculator.hashFile(HashCalculator.MD5, file);
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        fileMd5Item.setRightText(md5);
                    }
                });
            }
        });
    }
}
