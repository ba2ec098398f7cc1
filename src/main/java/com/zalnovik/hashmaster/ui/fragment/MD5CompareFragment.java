/*
 * Compares MD5 hashes in two modes, switched by the bottom CompareSectionView: a typed or pasted
 * hash against one picked file, or two picked files against each other. Picked files come back
 * through onActivityResult under request code 1000, 401 or 402. Each file is hashed off the main
 * thread, and the result is posted back to fill its row. In two-file mode, the shared state is the
 * pair of RecordInfo fields: recordId holds the file length and fileName holds the computed hash.
 * updateCompareResult reads both after every pick and every finished hash, and resetCompare clears
 * them so a new pair can be chosen.
 */
package com.zalnovik.hashmaster.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.model.RecordInfo;
import com.zalnovik.hashmaster.util.ClipboardHelper;
import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.TimeFormatUtils;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.PrefsHelper;
import com.zalnovik.hashmaster.util.ThreadHelper;
import com.zalnovik.hashmaster.util.ToastHelper;
import com.zalnovik.hashmaster.ui.view.CompareSectionView;
import com.zalnovik.hashmaster.ui.view.SymmetryItemView;

import java.io.File;
import java.util.ArrayList;

public class MD5CompareFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, CompareSectionView.OnButtonSelectedListener {
    private SymmetryItemView fileNameItem;
    private SymmetryItemView fileMd5Item;
    private SymmetryItemView compareMd5Item;
    private SymmetryItemView compareResultItem;
    private EditText md5Input;
    private Button chooseFileButton;
    private Button pasteButton;
    private Button cleanButton;
    private CardView compareResultCard;
    private CompareSectionView bottomSection;
    private View strCompareLayout;
    private View filesCompareLayout;
    private TextView chooseFirstFileText;
    private TextView chooseOtherFileText;
    private View firstFileView;
    private SymmetryItemView firstFileNameItem;
    private SymmetryItemView firstFilePathItem;
    private SymmetryItemView firstFileSizeItem;
    private SymmetryItemView firstFileTimeItem;
    private SymmetryItemView firstFileMd5Item;
    private View otherFileView;
    private SymmetryItemView otherFileNameItem;
    private SymmetryItemView otherFilePathItem;
    private SymmetryItemView otherFileSizeItem;
    private SymmetryItemView otherFileTimeItem;
    private SymmetryItemView otherFileMd5Item;
    private View fileCompareResultLayout;
    private SymmetryItemView compareFileResultItem;
    private Button compareAgainButton;
    /**
     * Starts true and is cleared the first time the long-press tip is shown, so the tip appears at
     * most once for each fragment instance, whatever the stored preference says.
     */
    private boolean snackbarTipPending = true;
    /**
     * Null until a file is picked for that side and null again after resetCompare. Once a file is
     * picked, recordId holds its length in bytes and fileName stays empty until its MD5 has been
     * posted back.
     */
    private RecordInfo firstFileRecord;
    private RecordInfo otherFileRecord;

    @Override
    protected View createView(LayoutInflater inflater) {
        // Only looks up views here. Listeners are attached later in onViewCreated, after the base
        // class has set the view up.
        View view = inflater.inflate(R.layout.fragment_md5_compare, null);
        fileNameItem = view.findViewById(R.id.siv_file_name);
        fileMd5Item = view.findViewById(R.id.siv_file_md5);
        compareMd5Item = view.findViewById(R.id.siv_compare_md5);
        compareResultItem = view.findViewById(R.id.siv_compare_result);
        md5Input = view.findViewById(R.id.et_md5);
        chooseFileButton = view.findViewById(R.id.btn_choice_file);
        pasteButton = view.findViewById(R.id.btn_paste);
        cleanButton = view.findViewById(R.id.btn_clean);
        compareResultCard = view.findViewById(R.id.cv_compare_result);
        bottomSection = view.findViewById(R.id.csv_buttom);
        strCompareLayout = view.findViewById(R.id.ll_str_compare);
        filesCompareLayout = view.findViewById(R.id.ll_files_compare);
        chooseFirstFileText = view.findViewById(R.id.tv_choice_first_file);
        chooseOtherFileText = view.findViewById(R.id.tv_choice_other_file);

        firstFileView = view.findViewById(R.id.ll_first_file_view);
        firstFileNameItem = view.findViewById(R.id.siv_first_file_name);
        firstFilePathItem = view.findViewById(R.id.siv_first_file_path);
        firstFileSizeItem = view.findViewById(R.id.siv_first_file_size);
        firstFileTimeItem = view.findViewById(R.id.siv_first_file_modefy_time);
        firstFileMd5Item = view.findViewById(R.id.siv_first_file_md5);

        otherFileView = view.findViewById(R.id.ll_other_file_view);
        otherFileNameItem = view.findViewById(R.id.siv_other_file_name);
        otherFilePathItem = view.findViewById(R.id.siv_other_file_path);
        otherFileSizeItem = view.findViewById(R.id.siv_other_file_size);
        otherFileTimeItem = view.findViewById(R.id.siv_other_file_modefy_time);
        otherFileMd5Item = view.findViewById(R.id.siv_other_file_md5);

        fileCompareResultLayout = view.findViewById(R.id.ll_file_compare_result);
        compareFileResultItem = view.findViewById(R.id.siv_compare_file_result);
        compareAgainButton = view.findViewById(R.id.btn_choice_compare_file_again);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }

    /**
     * The file rows get both a click listener (copy the hash) and a long-click listener (pick a
     * replacement); onLongClick returns true so that a long press does not also fire the copy.
     */
    private void bindListeners() {
        chooseFileButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        bottomSection.setOnButtonSelectedListener(this);
        chooseFirstFileText.setOnClickListener(this);
        chooseOtherFileText.setOnClickListener(this);
        compareAgainButton.setOnClickListener(this);
        firstFileView.setOnClickListener(this);
        otherFileView.setOnClickListener(this);
        firstFileView.setOnLongClickListener(this);
        otherFileView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choice_file:
                Logger.log("MD5CompareFragment", "onClick: 选择文件");
                // The input is trimmed before validation, so surrounding spaces from a paste
                // neither fail the length check nor count toward it.
                String md5Str = md5Input.getText().toString().trim();
                if (validateMd5Input(md5Str)) {
                    openSingleFilePicker();
                }
                break;
            case R.id.btn_paste:
                Logger.log("MD5CompareFragment", "onClick: 粘贴文本");
                String clipboardText = ClipboardHelper.getClipboardText();
                if (!TextUtils.isEmpty(clipboardText)) {
                    md5Input.setText(clipboardText);
                    // Puts the cursor after the pasted text. An empty or null clipboard leaves the
                    // current input untouched.
                    md5Input.setSelection(clipboardText.length());
                }
                break;
            case R.id.btn_clean:
                Logger.log("MD5CompareFragment", "onClick: 清除输入框");
                md5Input.setText("");
                break;
            case R.id.tv_choice_first_file:
                // Request codes 401 and 402 are what onActivityResult uses to route the chosen
                // file to the first or the other side.
                openFilePickerForCode(401);
                break;
            case R.id.ll_first_file_view:
                copyFileHash(firstFileRecord);
                break;
            case R.id.tv_choice_other_file:
                openFilePickerForCode(402);
                break;
            case R.id.ll_other_file_view:
                copyFileHash(otherFileRecord);
                break;
            case R.id.btn_choice_compare_file_again:
                resetCompare();
                break;
            default:
                break;
        }
    }

    /**
     * fileName is where the computed MD5 is stored, so this copies the hash, not a file name.
     * Until the hashing thread has posted its result, the user is only told to wait.
     */
    private void copyFileHash(RecordInfo recordInfo) {
        if (hasFileHash(recordInfo)) {
            ClipboardHelper.copyToClipboard(recordInfo.getFileName());
            ToastHelper.showShortRes(R.string.toast_copy_to_clipboard);
        } else {
            ToastHelper.showShortRes(R.string.toast_wait_for_calculating);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Replacing a file by long press is only allowed once that side's hash is known, so a pick
        // cannot start while the first hash of that side is still running.
        switch (v.getId()) {
            case R.id.ll_first_file_view:
                if (hasFileHash(firstFileRecord)) {
                    openFilePickerForCode(401);
                }
                break;
            case R.id.ll_other_file_view:
                if (hasFileHash(otherFileRecord)) {
                    openFilePickerForCode(402);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * True only after the background hash for that record has been stored with setFileName; a
     * record that exists but only has its size set gives false.
     */
    private boolean hasFileHash(RecordInfo recordInfo) {
        return recordInfo != null && !TextUtils.isEmpty(recordInfo.getFileName());
    }

    /**
     * Returns the two-file mode to its starting layout. Dropping both records also makes
     * updateCompareResult do nothing until two new files are picked.
     */
    private void resetCompare() {
        // 显示底部选择文件的提示
        chooseFirstFileText.setVisibility(View.VISIBLE);
        chooseOtherFileText.setVisibility(View.VISIBLE);

        // 隐藏底部选择的文件和结果view
        firstFileView.setVisibility(View.GONE);
        otherFileView.setVisibility(View.GONE);
        fileCompareResultLayout.setVisibility(View.GONE);

        firstFileRecord = null;
        otherFileRecord = null;
    }

    /**
     * Shows a toast and returns false on rejection. Only emptiness and a minimum length are
     * checked: 31 characters fail, while 32 or more pass, and the characters are not checked to be
     * hex.
     */
    private boolean validateMd5Input(String md5Str) {
        if (TextUtils.isEmpty(md5Str)) {
            ToastHelper.showShort(getString(R.string.fill_in_md5));
            return false;
        } else if (md5Str.length() < 32) {
            ToastHelper.showShort(getString(R.string.check_value_correct));
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拿到选择到的文件路径
        switch (requestCode) {
            // A null Intent means nothing was chosen, and the method returns without touching the
            // current comparison.
            case 1000:
                if (data == null) {
                    Logger.log("MD5CompareFragment", "onActivityResult: 没有选择文件");
                    return;
                }
                // Stores the directory sent back under "path" as the start path, presumably so the
                // next picker opens there.
                FileUtils.setStartPath(data.getStringExtra("path"));
                ArrayList<String> paths =
                        data.getStringArrayListExtra("paths");
                // Only the first entry of the returned list is used, even if the picker returned
                // more than one path.
                String filePath = paths.get(0);
                // Called before a new single-file comparison begins, so any hashing that
                // HashCalculator still has in progress is asked to stop first.
                HashCalculator.cancelHashing();
                compareWithFile(filePath);
                break;

            case 401:
                if (data == null) {
                    Logger.log("MD5CompareFragment", "onActivityResult: 没有选择文件");
                    return;
                }
                FileUtils.setStartPath(data.getStringExtra("path"));
                ArrayList<String> firstFilePaths =
                        data.getStringArrayListExtra("paths");
                String firstFilePath = firstFilePaths.get(0);

                showFirstFile(firstFilePath);
                break;
            case 402:
                if (data == null) {
                    Logger.log("MD5CompareFragment", "onActivityResult: 没有选择文件");
                    return;
                }
                FileUtils.setStartPath(data.getStringExtra("path"));
                ArrayList<String> otherFilePaths =
                        data.getStringArrayListExtra("paths");
                String otherFilePath = otherFilePaths.get(0);

                showOtherFile(otherFilePath);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the first-file card right away from File metadata. The MD5 row shows a waiting text
     * until a background thread finishes hashing.
     */
    private void showFirstFile(String path) {
        chooseFirstFileText.setVisibility(View.GONE);
        firstFileView.setVisibility(View.VISIBLE);
        final File file = new File(path);
        firstFileNameItem.setRightText(file.getName());
        firstFilePathItem.setRightText(file.getParent());
        // Length is shown as a raw byte count, so a 1 MiB file reads 1048576.
        firstFileSizeItem.setRightText(file.length() + "");
        String time = TimeFormatUtils.formatTime(file.lastModified());
        firstFileTimeItem.setRightText(time);
        firstFileMd5Item.setRightText(R.string.wait_for_calculating);
        // Starting a new record with only the length lets updateCompareResult report a size
        // mismatch at once, before either hash is done.
        firstFileRecord = new RecordInfo();
        firstFileRecord.setRecordId(file.length());
        // Runs before the hash starts, so if the other side is already picked, differing sizes
        // show straight away and equal sizes hide the old result.
        updateCompareResult();
        // Each pick gets its own plain Thread; only the UI changes are posted back to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String md5 = HashCalculator.hashFile(HashCalculator.MD5, file);
                // An empty hash result posts nothing, so the row keeps showing the waiting text
                // and the record never gets a hash.
                if (!TextUtils.isEmpty(md5)) {
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            firstFileMd5Item.setRightText(md5);
                            firstFileRecord.setFileName(md5);
                            updateCompareResult();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Does the same as showFirstFile for the second file, using the other-file views and
     * otherFileRecord.
     */
    private void showOtherFile(String path) {
        chooseOtherFileText.setVisibility(View.GONE);
        otherFileView.setVisibility(View.VISIBLE);
        final File file = new File(path);
        otherFileNameItem.setRightText(file.getName());
        otherFilePathItem.setRightText(file.getParent());
        otherFileSizeItem.setRightText(file.length() + "");
        String time = TimeFormatUtils.formatTime(file.lastModified());
        otherFileTimeItem.setRightText(time);
        otherFileMd5Item.setRightText(R.string.wait_for_calculating);
        otherFileRecord = new RecordInfo();
        otherFileRecord.setRecordId(file.length());
        updateCompareResult();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String md5 = HashCalculator.hashFile(HashCalculator.MD5, file);
                if (!TextUtils.isEmpty(md5)) {
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            otherFileMd5Item.setRightText(md5);
                            otherFileRecord.setFileName(md5);
                            updateCompareResult();
                        }
                    });
                }
            }
        }).start();
    }

    private void updateCompareResult() {
        // Does nothing until both sides have a record. After resetCompare both are null again, so
        // a single new pick shows no result. Nor once the fragment has left its activity, as a
        // hash that ends after that finds it.
        if (getActivity() != null && firstFileRecord != null && otherFileRecord != null) {
            // The button stays disabled while either hash is pending and is re-enabled only in the
            // both-hashes branch. A size mismatch shown early therefore still leaves it disabled.
            compareAgainButton.setEnabled(false);
            String firstMd5 = firstFileRecord.getFileName();
            String otherMd5 = otherFileRecord.getFileName();
            // Both hashes are ready, so the verdict comes from the hashes alone. Equal strings
            // show the same-result text in green, and anything else shows the different-result
            // text in red.
            if (!TextUtils.isEmpty(firstMd5) && !TextUtils.isEmpty(otherMd5)) {
                fileCompareResultLayout.setVisibility(View.VISIBLE);
                compareAgainButton.setEnabled(true);
                // A plain case-sensitive String.equals is enough here, because both values come
                // from the same HashCalculator.hashFile call.
                if (firstMd5.equals(otherMd5)) {
                    compareFileResultItem.setRightText(getString(R.string.same_result));
                    compareFileResultItem.setRightColor(Color.GREEN);
                } else {
                    compareFileResultItem.setRightText(getString(R.string.difference_result));
                    compareFileResultItem.setRightColor(Color.RED);
                }
                showSnackbarTip();
            } else {
                // At least one hash is still missing, so the sizes decide. For example, 1024
                // versus 2048 bytes shows the size-difference text in red at once, while equal
                // sizes hide the result until both hashes arrive.
                if (firstFileRecord.getRecordId() != otherFileRecord.getRecordId()) {
                    fileCompareResultLayout.setVisibility(View.VISIBLE);
                    compareFileResultItem.setRightText(getString(R.string.difference_size));
                    compareFileResultItem.setRightColor(Color.RED);
                } else {
                    fileCompareResultLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shown only after a full hash comparison. It needs both the stored preference (default true)
     * and the per-instance flag, and choosing the action turns the preference off for good.
     */
    private void showSnackbarTip() {
        if (PrefsHelper.getBoolean(AppContextHolder.getAppContext(),
                "show_snackbar_tip_file_compare", true)
                && snackbarTipPending) {
            // The flag is cleared before the Snackbar is shown, so later comparisons in this
            // fragment skip the tip even if the user dismisses it without choosing the action.
            snackbarTipPending = false;
            Snackbar.make(getView(), R.string.snackbar_tip_long_press_replace, Snackbar.LENGTH_LONG)
                    .setAction(R.string.snackbar_nologer_show, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writes the preference, which suppresses the tip for every later
                            // instance as well, not just this one.
                            PrefsHelper.putBoolean(AppContextHolder.getAppContext(),
                                    "show_snackbar_tip_file_compare", false);
                            Toast.makeText(getActivity(), R.string.toast_nologer_show,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).show();
        }
    }

    /**
     * Single-file mode: shows the result card, fills the file name and the expected hash, then
     * hashes the file in the background and shows the verdict once the hash arrives.
     */
    private void compareWithFile(String filePath) {
        // 显示比较结果的控件
        compareResultCard.setVisibility(View.VISIBLE);
        final File file = new File(filePath);
        // Read at pick time and captured by the background task, so edits to the input while
        // hashing runs do not change the value compared.
        final String compareMd5 = md5Input.getText().toString().trim();
        compareMd5Item.setRightText(compareMd5.toLowerCase());
        fileNameItem.setRightText(file.getName());
        fileMd5Item.setRightText(R.string.wait_for_calculating);
        // INVISIBLE keeps the result row's space in the layout while hiding the previous verdict
        // until the new hash is ready.
        compareResultItem.setRightTextVisibility(View.INVISIBLE);
        // Unlike the two-file mode, which starts a new Thread for each pick, this work is
        // submitted through ThreadHelper.executeSerial.
        ThreadHelper.executeSerial(new Runnable() {
            @Override
            public void run() {
                final String md5 = HashCalculator.hashFile(HashCalculator.MD5, file);
                if (!TextUtils.isEmpty(md5)) {
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            fileMd5Item.setRightText(md5);
                            compareResultItem.setRightTextVisibility(View.VISIBLE);
                            // The expected value is lowercased before comparing, so a hash typed
                            // or pasted in capitals still matches the lowercase hex string this
                            // comparison expects from hashFile.
                            if (compareMd5.toLowerCase().equals(md5)) {
                                Logger.log("MD5CompareFragment", "run: MD5值一致");
                                compareResultItem.setRightText(R.string.compare_result_identical);
                                compareResultItem.setRightColor(Color.GREEN);
                            } else {
                                Logger.log("MD5CompareFragment", "run: MD5值不一致");
                                compareResultItem.setRightText(R.string.compare_result_different);
                                compareResultItem.setRightColor(Color.RED);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onButtonSelected(boolean strSelected) {
        if (strSelected) {
            strCompareLayout.setVisibility(View.VISIBLE);
            filesCompareLayout.setVisibility(View.GONE);
        } else {
            strCompareLayout.setVisibility(View.GONE);
            filesCompareLayout.setVisibility(View.VISIBLE);
        }
    }
}
