/*
 * Computes MD5 hashes for typed text, for picked files or for the files directly inside a picked
 * folder, and lists the file results. Text is hashed on every edit inside a dialog. For files,
 * onActivityResult turns the picker result into ScanResult rows, then startCalculation copies them
 * into pendingSet and hashes them one at a time. Each hash runs off the main thread, and its
 * completion runs on the main thread, where it removes the entry and starts the next. A Timer
 * refreshes the list every 500 ms so progress written by the worker shows, and it stops when the
 * set empties or the fragment is destroyed.
 */
package com.zalnovik.hashmaster.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.model.ScanResult;
import com.zalnovik.hashmaster.ui.adapter.Md5Adapter;
import com.zalnovik.hashmaster.ui.view.SimpleItemView;
import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.ClipboardHelper;
import com.zalnovik.hashmaster.util.FileTypeIcons;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.PrefsHelper;
import com.zalnovik.hashmaster.util.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MD5CalFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private EditText etStr;
    private Button btnStr;
    private Button btnChoiceFiles;
    private TextView tvStrResult;
    private View cardsView;
    private View resultView;
    private RecyclerView resultList;
    private Button btnChoiceDir;
    /**
     * The rows shown by the adapter. They are cleared and refilled on each new pick, and the
     * worker thread updates them in place.
     */
    private ArrayList<ScanResult> results;
    /**
     * Entries not yet hashed. Insertion order is kept, so files are hashed in the order they were
     * added. The field is null until the first calculation.
     */
    private LinkedHashSet<ScanResult> pendingSet;
    /**
     * Non-null only while a calculation is running.
     */
    private Timer updateTimer;
    private Md5Adapter resultAdapter;
    private Button btnCopyStrResult;
    /**
     * Replaced on each showStrDialog call, after which etStr, tvStrResult and btnCopyStrResult
     * point to the newest dialog's views.
     */
    private AlertDialog strDialog;
    private SimpleItemView sivCalStr;
    private SimpleItemView sivCalFiles;
    private SimpleItemView sivCalDir;
    /**
     * Limits the copy tip to once per fragment instance, in addition to the saved preference.
     */
    private boolean showSnackbarTip = true;


    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_md5_cal, null);
        btnStr = view.findViewById(R.id.btn_str);
        btnChoiceFiles = view.findViewById(R.id.btn_choice_files);
        btnChoiceDir = view.findViewById(R.id.btn_choice_dir);
        resultList = view.findViewById(R.id.rv_md5_result);
        sivCalStr = view.findViewById(R.id.siv_cal_str);
        sivCalFiles = view.findViewById(R.id.siv_cal_files);
        sivCalDir = view.findViewById(R.id.siv_cal_dir);
        cardsView = view.findViewById(R.id.ll_cal_view_one);
        resultView = view.findViewById(R.id.ll_cal_view_two);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        setupAdapter();
    }

    /**
     * The adapter holds the same list object as results, so clearing or adding rows shows after
     * notifyDataSetChanged without creating a new adapter.
     */
    private void setupAdapter() {
        results = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        resultList.setLayoutManager(linearLayoutManager);
        resultAdapter = new Md5Adapter(results, getActivity());
        resultList.setAdapter(resultAdapter);
    }

    private void bindListeners() {
        btnStr.setOnClickListener(this);
        btnChoiceFiles.setOnClickListener(this);
        btnChoiceDir.setOnClickListener(this);
        sivCalStr.setOnClickListener(this);
        sivCalFiles.setOnClickListener(this);
        sivCalDir.setOnClickListener(this);
    }


    /**
     * The card item and the button for each action share one case. The copy button lives in the
     * string dialog and reaches this method because showStrDialog registers this fragment as its
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choice_dir:
            case R.id.siv_cal_dir:
                Logger.log("MD5CalFragment", "onClick: 获取文件夹路径");
                openDirPicker();
                break;

            case R.id.btn_choice_files:
            case R.id.siv_cal_files:
                Logger.log("MD5CalFragment", "onClick: 多选文件并计算MD5值");
                openFilePicker();
                break;

            case R.id.btn_copy_str_result:
                Logger.log("MD5CalFragment", "onClick: 复制字符串计算结果");
                copyResult();
                break;

            case R.id.btn_str:
            case R.id.siv_cal_str:
                Logger.log("MD5CalFragment", "onClick: 计算字符串的MD5");
                showStrDialog();
                break;
        }
    }

    /**
     * Copies the hash currently shown rather than computing it again. An empty result, as when the
     * text field is empty, leaves the dialog open and shows a toast instead.
     */
    private void copyResult() {
        String result = tvStrResult.getText().toString();
        if(!TextUtils.isEmpty(result)){
            ClipboardHelper.copyToClipboard(result);
            Toast.makeText(getActivity(), R.string.toast_copy_to_clipboard, Toast.LENGTH_SHORT).show();
            strDialog.dismiss();
        }else{
            Toast.makeText(getActivity(), R.string.toast_no_result_yet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a fresh dialog. Its views are looked up only after show(), and then this
     * fragment is attached as their text watcher and click listener.
     */
    private void showStrDialog() {
        strDialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_cal_str, null);
        strDialog.setView(view);
        strDialog.show();

        etStr = view.findViewById(R.id.et_str);
        tvStrResult = view.findViewById(R.id.tv_str_result);
        btnCopyStrResult = view.findViewById(R.id.btn_copy_str_result);

        etStr.addTextChangedListener(this);
        btnCopyStrResult.setOnClickListener(this);

        showSoftKeyboard();
    }

    private void showSoftKeyboard() {
        // Focus and the keyboard are requested 200 ms after show() instead of right away, on the
        // main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the focus and keyboard calls
                // are posted to the main thread.
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        //开启软键盘
                        etStr.setFocusable(true);
                        etStr.setFocusableInTouchMode(true);
                        etStr.requestFocus();
                        InputMethodManager imm = (InputMethodManager) etStr.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etStr, 0);
                    }
                });
            }
        }, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data means the picker was left without a choice, so the screen and any running
        // calculation stay as they are.
        if(data==null){
            Logger.log("MD5CalFragment", "onActivityResult: 没有选择文件或文件夹");
            return;
        }
        switchToResultView();

        ArrayList<String> listPaths = null;
        String path = data.getStringExtra("path");
        // The next picker opens at this path.
        FileUtils.setStartPath(path);

        // Stops the hash in progress before its rows are replaced.
        HashCalculator.cancelHashing();

        switch (requestCode) {
            case 1000: //单选或多选文件
                // The multi-select and single-file pickers both use code 1000, so either one
                // arrives here as a path list.
                listPaths = data.getStringArrayListExtra("paths");
                clearResults();
                addFilesFromPaths(listPaths);
                break;

            case 1100://选中文件夹
                // Only direct children that are plain files are hashed. Subdirectories are
                // skipped, not descended into. A folder that can't be listed gives no files.
                File dir = new File(path);
                // A path that is not a directory leaves the old rows in place and starts nothing.
                if(dir.isDirectory()){
                    ArrayList<File> fileList = new ArrayList<>();
                    File[] files = dir.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if(files[i].isFile()){
                            //如果是文件就放入计算集合中
                            fileList.add(files[i]);
                        }
                    }

                    clearResults();
                    calculateFiles(fileList);
                }
                break;
        }
    }

    /**
     * pendingSet is cleared in place rather than dropped because a completion already posted for
     * the old pick checks that same object.
     */
    private void clearResults() {
        results.clear();
        if(pendingSet!=null){
            pendingSet.clear();
        }
    }

    /**
     * Swaps the card menu for the result list on the first pick. Later calls find the cards hidden
     * and do nothing.
     */
    private void switchToResultView() {
        if(cardsView.getVisibility()==View.VISIBLE){
            cardsView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }
    }


    private void addFilesFromPaths(List<String> listPaths) {
        ArrayList<File> fileList = new ArrayList<>();
        for (int i = 0; i < listPaths.size(); i++) {
            fileList.add(new File(listPaths.get(i)));
        }
        calculateFiles(fileList);
    }

    private void calculateFiles(ArrayList<File> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            File file = fileList.get(i);
            ScanResult scanResult = new ScanResult();
            scanResult.setName(file.getName());
            // The parentPath field receives the file size in bytes as text, for example "1024" for
            // a 1 KB file. The status field receives the icon chosen from the file name.
            scanResult.setParentPath(file.length() + "");
            scanResult.setMd5(getString(R.string.calculating));
            scanResult.setFilePath(file.getAbsolutePath());
            scanResult.setStatus(FileTypeIcons.getIconForFile(file.getName()));
            results.add(scanResult);
        }
        // Notified even when fileList is empty, so the cleared rows disappear.
        resultAdapter.notifyDataSetChanged();

        // With no files, only the toast shows, and neither the timer nor the hash chain is
        // started.
        if(fileList.size()==0){
            Toast.makeText(getActivity(), R.string.toast_no_find_dir, Toast.LENGTH_SHORT).show();
        }else
            {
                showCopyTip();
                startCalculation();
        }
    }

    private void showCopyTip() {
        // The tip shows only if both the saved preference and this instance's flag allow it. Its
        // action turns the preference off, so later instances skip the tip too.
        if(PrefsHelper.getBoolean(AppContextHolder.getAppContext(), "show_snackbar_tip", true) && showSnackbarTip){
            showSnackbarTip = false;
            Snackbar.make(getView(), R.string.snackbar_tip_copy_by_itemclick, Snackbar.LENGTH_LONG)
                    .setAction(R.string.snackbar_nologer_show, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsHelper.putBoolean(AppContextHolder.getAppContext(), "show_snackbar_tip", false);
                            Toast.makeText(getActivity(), R.string.toast_nologer_show, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .show();
        }
    }

    private void startCalculation() {
        // Called after every row of the pick is in results, so each one enters the queue. The
        // timer starts before the first hash, so progress shows from the beginning.
        pendingSet = new LinkedHashSet<>();
        pendingSet.addAll(results);
        startUpdateTimer();
        calculateNext(pendingSet);
    }

    /**
     * Cancelling first means only one refresh timer stays alive when a new pick restarts the
     * calculation.
     */
    private void startUpdateTimer() {
        if (updateTimer != null) {
            Logger.log("MD5CalFragment", "startUpdateAdapter: 临时终止任务！！！");
            //timer != null：说明原来的定时器任务依然存在，需要先取消后，再开启新的定时器
            updateTimer.cancel();
        }
        updateTimer = new Timer();
        // A delay of 0 and a period of 500 ms refresh the list at once and then twice a second
        // until stopUpdateTimer. The timer thread can't touch views, so each refresh is posted to
        // the main thread.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        resultAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, 0, 500);
    }

    /**
     * Takes only the first entry. For example, with files A, B and C, A is hashed and its
     * completion removes A and calls again with B and C left, and so on until the set is empty,
     * which stops the timer.
     */
    private void calculateNext(LinkedHashSet<ScanResult> pendingSet) {
        Iterator<ScanResult> it = pendingSet.iterator();
        if (it.hasNext()) {
            ScanResult scanResult = it.next();
            File file = new File(scanResult.getFilePath());

            //在新线程中计算MD5
            ThreadHelper.executeSerial(new Runnable() {
                @Override
                public void run() {
                    Logger.log("MD5CalFragment", "run: " + file.getName());
                    // The listener writes progress into the row from the worker thread. No refresh
                    // is posted per callback, so the 500 ms timer is what makes the progress
                    // visible.
                    String result = HashCalculator.hashFileWithProgress(HashCalculator.MD5, file, new HashCalculator.ProgressListener() {
                        @Override
                        public void onProgress(long progress) {
                            scanResult.setProgress(progress);
                        }
                    });

                    // An empty result ends this worker without removing the entry or posting the
                    // next step.
                    if(TextUtils.isEmpty(result)){
                        Logger.log("MD5CalFragment", "中止线程中的任务");
                        return;
                    }

                    scanResult.setMd5(result);

                    //主线程中更新列表中的ITEM
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Removal and the next step both run on the main thread, so pendingSet
                            // is only changed there. A set cleared or replaced by a new pick
                            // meanwhile no longer holds this entry, and its chain ends here.
                            if (!pendingSet.contains(scanResult)) return;
                            // Removes through the iterator taken before the hash, which points at
                            // the entry just hashed.
                            it.remove();
                            resultAdapter.notifyDataSetChanged();
                            // Passes the field, so the next step works on whichever set is
                            // current.
                            calculateNext(MD5CalFragment.this.pendingSet);
                        }
                    });
                }
            });
        } else {
            // Reached once the last entry has been removed.
            stopUpdateTimer();
        }
    }

    /**
     * Setting the field to null tells startUpdateTimer and later stops that no timer is running.
     */
    private void stopUpdateTimer() {
        if (updateTimer != null) {
            Logger.log("MD5CalFragment", "getMd5: 取消定时任务");
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Logger.log("MD5CalFragment", "beforeTextChanged: " + s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Hashes the whole text on every edit, so the shown value always matches the field. An
        // emptied field clears the result, which also makes copyResult refuse to copy.
        if (!TextUtils.isEmpty(s)) {
            String res = HashCalculator.hashString(HashCalculator.MD5, s.toString());
            tvStrResult.setText(res);
            Logger.log("MD5CalFragment", "onTextChanged: " + res);
        } else {
            tvStrResult.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the refresh timer so it stops posting adapter updates after the fragment is
        // destroyed, and the hash chain so it stops at the current file.
        stopUpdateTimer();
        HashCalculator.cancelHashing();
    }
}
