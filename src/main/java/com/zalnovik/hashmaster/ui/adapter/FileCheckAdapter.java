/*
 * Shows file-check records in a RecyclerView, grouped under directory headers. setFiles sorts the
 * list by parent path, so rows from one directory are adjacent, tells the callback whether any
 * rows exist, and refreshes the list. Binding shows a header only where the parent path changes
 * from the previous row, hides the card of collapsed rows, and hashes any row without an MD5 in
 * the background. The hash is stored in the bean and the database, and the row is updated on the
 * main thread. The arrow collapses or expands a run of same-directory rows, and the delete icon
 * passes the directory to the item listener.
 */
package com.zalnovik.hashmaster.ui.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.database.FileCheckDao;
import com.zalnovik.hashmaster.model.FileCheckBean;
import com.zalnovik.hashmaster.ui.view.SymmetryItemView;
import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.ThreadHelper;
import com.zalnovik.hashmaster.util.TimeFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileCheckAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is used by reference, so setFiles sorts the caller's own list in place.
     */
    private ArrayList<FileCheckBean> files = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * Created lazily on the hashing thread the first time a row needs an MD5.
     */
    private FileCheckDao database;
    /**
     * setFiles calls this without a null check, so setCallback must come first.
     */
    private FileCheckCallback callback;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileCheckHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Unlike setFiles, this does not sort, so headers group correctly only if the given rows that
     * share a parent path are already adjacent.
     */
    public FileCheckAdapter(ArrayList<FileCheckBean> files) {
        this.files = files;
    }

    public FileCheckHolder createItemHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the item's XML root are not applied.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.rv_file_check_item, null);
        return new FileCheckHolder(itemView);
    }

    public void bindItem(final FileCheckHolder holder, final int position) {
        final FileCheckBean fileCheck = files.get(position);
        final String parentPath = fileCheck.getParentPath();
        // A header shows on the first row and wherever the parent path differs from the row above;
        // for paths A, A, B, headers appear at rows 0 and 2.
        if (position == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.filePathView.setText(parentPath);
        } else {
            FileCheckBean lastItem = files.get(position - 1);
            if (!lastItem.getParentPath().equals(files.get(position).getParentPath())) {
                //与上一个item的文件目录不同
                holder.titleView.setVisibility(View.VISIBLE);
                holder.filePathView.setText(parentPath);
            } else {
                // Must be set explicitly because a recycled holder may still have its header
                // visible.
                holder.titleView.setVisibility(View.GONE);
            }
        }
        // A collapsed row hides its card, and its arrow points up.
        if (fileCheck.isCollapsed()) {
            holder.itemCard.setVisibility(View.GONE);
            holder.showIcon.setImageResource(R.mipmap.arrow_up);
        } else {
            holder.itemCard.setVisibility(View.VISIBLE);
            holder.showIcon.setImageResource(R.mipmap.arrow_down);
        }

        holder.firstFileNameView.setRightText(fileCheck.getFileName());
        // An empty MD5 means the hash has not been computed yet; the row shows the placeholder
        // text until the background task finishes.
        if (TextUtils.isEmpty(fileCheck.getMd5())) {
            holder.lastCheckTimeView.setRightText(R.string.calculating);
            holder.fileMd5View.setRightText(R.string.calculating);
            ThreadHelper.executeSerial(new Runnable() {
                @Override
                public void run() {
                    final String md5 = HashCalculator.hashFile(HashCalculator.MD5, new File(fileCheck.getFilePath()));
                    // On an empty hash nothing is stored and the row keeps the placeholder; the
                    // next bind tries again because the MD5 is still empty.
                    if (TextUtils.isEmpty(md5)) return;
                    if (database == null) {
                        database = new FileCheckDao(AppContextHolder.getAppContext());
                    }
                    // Setting the hash on the bean lets later binds take the else branch instead
                    // of hashing again.
                    fileCheck.setMd5(md5);
                    fileCheck.setLastCheckTime(System.currentTimeMillis());
                    database.updateFileCheck(fileCheck.getFilePath(),md5, System.currentTimeMillis());
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // A holder reused for another row meanwhile is left alone: this row's
                            // next bind shows the stored md5.
                            int shown = holder.getAdapterPosition();
                            if (shown == RecyclerView.NO_POSITION || files.get(shown) != fileCheck) return;
                            holder.fileMd5View.setRightText(md5);
                            holder.lastCheckTimeView.setRightText(TimeFormatUtils.formatTime(System.currentTimeMillis()));
                        }
                    });
                }
            });
        } else {
            holder.lastCheckTimeView.setRightText(TimeFormatUtils.formatTime(fileCheck.getLastCheckTime()));
            holder.fileMd5View.setRightText(fileCheck.getMd5());
        }
        holder.showIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card's current visibility chooses the direction: a visible card collapses, a
                // hidden one expands.
                if (holder.itemCard.getVisibility() == View.VISIBLE) {
                    //点击收起同文件目录下所有项目
                    setCollapsedFromPosition(position, true);
                } else {
                    setCollapsedFromPosition(position, false);
                }

            }

            // Walks forward from the clicked index and stops at the first row with a different
            // parent path; rows above it are left as they are. With rows 0–2 in A and row 3 in B,
            // a click on row 1 changes rows 1 and 2.
            private void setCollapsedFromPosition(int index,boolean collapsed) {
                //index:点击项目的下标值
                for (int i = index;i < files.size();i++){
                    FileCheckBean fileCheck = files.get(i);
                    if (fileCheck.getParentPath().equals(parentPath)) {
                        fileCheck.setCollapsed(collapsed);
                    }else{
                        break;
                    }
                }
                // Every row is rebound so cards and arrows follow the new flags.
                notifyDataSetChanged();
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // position is the one captured at bind time, so the row that reaches the
                    // listener is the one at that position at the time of the click.
                    itemClickListener.onItemClick(files.get(position).getParentPath());
                }
            }
        });
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFiles(ArrayList<FileCheckBean> files) {
        this.files = files;
        if (files.size() > 0){
            // The callback runs before sorting and before the refresh.
            callback.onCheckStateChanged(true);
            //按照文件路径进行排序
            Collections.sort(this.files, new Comparator<FileCheckBean>() {
                @Override
                public int compare(FileCheckBean o1, FileCheckBean o2) {
                    return compareByParentPath(o1,o2);
                }

                public  int compareByParentPath(FileCheckBean file1, FileCheckBean file2){
                    // Arguments are swapped, so the sort is descending: a parent path of /b comes
                    // before /a.
                    return file2.getParentPath().compareTo(file1.getParentPath());
                }
            });
        }else{
            callback.onCheckStateChanged(false);
        }
        notifyDataSetChanged();
    }

    public void setCallback(FileCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return files == null? 0 : files.size();
    }

    /**
     * Caches the item's views once so binding does no lookups.
     */
    static class FileCheckHolder extends RecyclerView.ViewHolder {
        private final SymmetryItemView fileMd5View;
        private final SymmetryItemView firstFileNameView;
        private final View titleView;
        private final ImageView showIcon;
        private final View deleteView;
        private final CardView itemCard;
        private final TextView filePathView;
        private final SymmetryItemView lastCheckTimeView;

        public FileCheckHolder(View itemView) {
            super(itemView);
            filePathView = itemView.findViewById(R.id.tv_file_path);
            firstFileNameView = itemView.findViewById(R.id.siv_first_file_name);
            fileMd5View = itemView.findViewById(R.id.siv_file_md5);
            lastCheckTimeView = itemView.findViewById(R.id.siv_last_check_time);
            titleView = itemView.findViewById(R.id.ll_title_view);
            showIcon = itemView.findViewById(R.id.iv_show);
            itemCard = itemView.findViewById(R.id.cv_item_view);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Gets the parent path of the row whose delete icon was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(String parentPath);
    }
    /**
     * true when setFiles gets a non-empty list, false when it gets an empty one.
     */
    public interface FileCheckCallback{
        void onCheckStateChanged(boolean hasFiles);
    }
}
