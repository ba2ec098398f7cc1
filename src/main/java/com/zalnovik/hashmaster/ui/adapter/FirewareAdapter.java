/*
 * Lists AccountInfo items and, on a tap, reports an MD5 to the listener. In this code, appName
 * fills the file-name row and packageName the date row. iconUrl holds the computed MD5, and label
 * is the path of the file to hash. A tap on an item that already has a hash calls onMd5Exists at
 * once. Otherwise it calls onHashStart, hashes on a new thread, keeps any non-empty result in
 * iconUrl and posts onHashResult to the main looper.
 */
package com.zalnovik.hashmaster.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.model.AccountInfo;
import com.zalnovik.hashmaster.ui.view.SymmetryItemView;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Logger;

import java.io.File;
import java.util.List;

public class FirewareAdapter extends RecyclerView.Adapter {
    private List<AccountInfo> items;
    private FirewareListener listener;
    /**
     * Bound to the main looper explicitly, so results are posted to the UI thread whichever thread
     * built the adapter.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FirewareHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Items are used by reference; hashes written by taps go into the caller's objects.
     */
    public FirewareAdapter(List<AccountInfo> items) {
        this.items = items;
    }

    /**
     * 创建视图持有者
     */
    public FirewareHolder createItemHolder(ViewGroup parent, int viewType) {
        //取出视图
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.rv_fireware_item, parent, false);
        return new FirewareHolder(itemView);
    }

    /**
     * 向视图持有者填充数据
     */
    public void bindItem(FirewareHolder holder, int position) {
        final AccountInfo item = items.get(position);
        holder.fileNameView.setRightText(item.getAppName());
        holder.modifyDateView.setRightText(item.getPackageName());
        // Without a stored hash the MD5 row is hidden rather than shown empty.
        if (TextUtils.isEmpty(item.getIconUrl())) {
            holder.md5ResultView.setVisibility(View.GONE);
        }else{
            holder.md5ResultView.setRightText(item.getIconUrl());
            holder.md5ResultView.setVisibility(View.VISIBLE);
        }

        final String filePath = item.getLabel();
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both parts must hold for the shortcut; with no listener a tap hashes again and
                // stores the result, but reports nothing.
                if (!TextUtils.isEmpty(item.getIconUrl()) && listener != null) {
                    //如果已经计算过md5值，直接返回
                    listener.onMd5Exists(item.getIconUrl());
                } else {
                    //开始计算hash
                    if (listener != null) {
                        listener.onHashStart();
                    }
                    final File file = new File(filePath);
                    // Each such tap starts its own thread; repeated taps before a result arrives
                    // hash the same file more than once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String md5 = HashCalculator.hashFile(HashCalculator.MD5, file);
                            // A blank hash is not stored, but onHashResult follows onHashStart
                            // all the same.
                            if (!TextUtils.isEmpty(md5)) {
                                // The list is not notified, so the MD5 row shows the new value
                                // only on a later bind.
                                item.setIconUrl(md5);
                            }
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onHashResult(md5);
                                    }
                                });
                            }

                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the count on each call.
        int itemCount = 0;
        if (items != null && items.size() > 0) {
            itemCount = items.size();
            Logger.log("FirewareRvAdapter","getItemCount: " + items.size());
        } else {
            itemCount = 0;
        }
        return itemCount;
    }

    public void setListener(FirewareListener listener) {
        this.listener = listener;
    }

    static class FirewareHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final SymmetryItemView fileNameView;
        private final SymmetryItemView modifyDateView;
        private final SymmetryItemView md5ResultView;

        public FirewareHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            fileNameView = itemView.findViewById(R.id.siv_file_name);
            modifyDateView = itemView.findViewById(R.id.siv_modefy_date);
            md5ResultView = itemView.findViewById(R.id.siv_md5_result);
        }
    }

    /**
     * Either onMd5Exists alone, or onHashStart followed by onHashResult on the main thread; the
     * result may be empty.
     */
    public interface FirewareListener {
        void onMd5Exists(String md5);

        void onHashResult(String md5);

        void onHashStart();
    }
}
