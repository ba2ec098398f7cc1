/*
 * Keeps stored file records current: on each start command, and then every ten minutes through
 * handler message 322, it reads every record from FileCheckDao and checks each file on disk. A
 * record whose path is missing or is not a regular file is deleted. A file whose size or
 * modification time differs from the record is hashed with MD5 on a pooled thread, and the new
 * hash and the current time are written back. checkFiles is the single entry point. It schedules
 * its own next run, and onDestroy removes any pending run.
 */
package com.zalnovik.hashmaster.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zalnovik.hashmaster.database.FileCheckDao;
import com.zalnovik.hashmaster.model.FileCheckBean;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Logger;
import com.zalnovik.hashmaster.util.ThreadHelper;

import java.io.File;
import java.util.ArrayList;

public class FileStaticCheckService extends Service {
    //每隔10分钟进行一次检测
    private FileCheckDao database;
    /**
     * Handler() binds to the looper of the thread that constructs the service, which is the main
     * thread here, so each delayed check runs there; the one message it reacts to, 322, re-enters
     * checkFiles.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 322){
                checkFiles();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it only runs through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("FileStaticCheckService","onCreate: 开启动态文件监测的服务");

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("FileStaticCheckService","onStartCommand: 执行检查服务");
        // Each start command runs a check at once instead of waiting for the first delayed
        // message.
        checkFiles();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 对要检测的文件进行检测
     */
    private void checkFiles() {
        if (database == null) {
            database = new FileCheckDao(this);
        }
        ArrayList<FileCheckBean> files = database.queryAll();
        // An empty table returns before the next delayed message is queued, so the ten-minute
        // cycle stops until the service is started again.
        if (files.size() == 0) {
            Logger.log("FileStaticCheckService", "onCreate: 没有检测到数据变更");
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            final FileCheckBean fileCheck = files.get(i);
            // isFileChanged may delete this record as a side effect, but the loop keeps walking
            // the list it already loaded.
            boolean isFileChanged = isFileChanged(fileCheck);
            if (isFileChanged) {
                Logger.log("FileStaticCheckService", "onCreate: 检查到数据发生变更");
                // Hashing runs off the main thread; the loop queues one task for each changed file
                // and does not wait for any of them.
                ThreadHelper.executePooled(new Runnable() {
                    @Override
                    public void run() {
                        String md5 = HashCalculator.hashFile(HashCalculator.MD5, new File(fileCheck.getFilePath()));
                        // An empty hash is not written, so the record keeps its old values.
                        if (TextUtils.isEmpty(md5)) return;
                        database.updateFileCheck(fileCheck.getFilePath(),md5, System.currentTimeMillis());
                    }
                });
            }
        }
        //10分钟进行一次检验
        handler.sendEmptyMessageDelayed(322,10 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("FileStaticCheckService","onDestroy: 终止服务");
        // A stopped service queues no more checks.
        handler.removeMessages(322);

    }
    
    /**
     * Returns true only when the file exists as a regular file and its length or lastModified
     * differs from the stored values. For example, a stored size of 1024 against a current length
     * of 2048 gives true. A missing path or a directory deletes the record and returns false.
     */
    private boolean isFileChanged(FileCheckBean fileCheck) {
        boolean isFileChanged = false;
        String filePath = fileCheck.getFilePath();
        File file = new File(filePath);

        if (!file.exists() || !file.isFile()) {
            //文件不存在，删除该记录
            database.deleteByFilePath(filePath);
            return false;
        }
        long fileSize = file.length();
        long lastModifyTime = file.lastModified();

        // Either difference alone is enough; a rewrite that keeps both the size and the timestamp
        // goes unseen.
        if (fileSize != fileCheck.getFileSize() || lastModifyTime != fileCheck.getModifyTime()) {
            //当前文件的大小和修改时间和保存时不一样
            isFileChanged = true;
        }
        return isFileChanged;
    }
}
