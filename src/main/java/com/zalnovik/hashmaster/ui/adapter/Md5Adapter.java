/*
 * Shows scan results as cards with the name, the size, a progress bar, the MD5 and a status icon.
 * Each holder gets one click listener when it is created. The listener copies the item's MD5 to
 * the clipboard once it is 32 characters long and shows a wait toast otherwise. The size shown is
 * read from the item's parentPath, parsed as a byte count.
 */
package com.zalnovik.hashmaster.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.model.ScanResult;
import com.zalnovik.hashmaster.ui.view.ProgressCardView;
import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.ClipboardHelper;

import java.util.List;

public class Md5Adapter extends RecyclerView.Adapter {
    private List<ScanResult> items;
    /**
     * Used only to load the name and size format strings while binding.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((Md5Holder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The list is kept by reference, so rows show whatever its items hold at bind time.
     */
    public Md5Adapter(List<ScanResult> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public Md5Holder createItemHolder(ViewGroup parent, int viewType) {
        //取出视图
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.rv_md5_item, parent, false);
        final Md5Holder holder = new Md5Holder(itemView);
        // The listener is set once per holder. getAdapterPosition reads the holder's current item
        // at click time, so recycled holders copy the right md5; while the list is changing it
        // has no position, and the click is ignored.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position again at click time instead of one captured at bind time.
                if (items != null && items.size() > 0 && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    String md5 = items.get(holder.getAdapterPosition()).getMd5();
                    // A hex MD5 digest is 32 characters, so any other length is taken as a hash
                    // still being calculated.
                    if (md5.length() == 32) {
                        ClipboardHelper.copyToClipboard(md5);
                        Toast.makeText(view.getContext(), R.string.toast_copy_to_clipboard, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(view.getContext(), R.string.toast_wait_for_calculating, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return holder;
    }

    public void bindItem(final Md5Holder viewHolder, int position) {
        // Guards binding against a null or empty list.
        if (items != null && items.size() > 0) {
            final ScanResult scanResultItem = items.get(position);
            String name = context.getString(R.string.rv_file_name);
            String sizeStr = context.getString(R.string.rv_file_size);
            // parentPath must hold a decimal byte count; a non-numeric value makes parseLong throw
            // NumberFormatException. The count is then formatted as a readable size.
            String size = Formatter.formatFileSize(AppContextHolder.getAppContext(), Long.parseLong(scanResultItem.getParentPath()));
            // The resource strings are format templates, each filled with one value.
            viewHolder.fileNameView.setText(String.format(name, scanResultItem.getName()));
            viewHolder.fileSizeView.setText(String.format(sizeStr, size));
            // Progress is stored as a percentage and the card takes a fraction; 45 becomes 0.45.
            viewHolder.progressCard.setProgress(scanResultItem.getProgress() / 100f);
            viewHolder.md5View.setText("md5:" + scanResultItem.getMd5());
            // The status is used directly as a drawable resource id.
            viewHolder.fileIcon.setImageResource(scanResultItem.getStatus());
        }
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    /**
     * Caches the card's views, including the root view that gets the click listener.
     */
    static class Md5Holder extends RecyclerView.ViewHolder {
        private final TextView fileNameView;
        private final TextView fileSizeView;
        private final TextView md5View;
        private final View rootView;
        private final ImageView fileIcon;
        private final ProgressCardView progressCard;

        public Md5Holder(View itemView) {
            super(itemView);
            rootView = itemView;
            progressCard = itemView.findViewById(R.id.pcv);
            fileIcon = itemView.findViewById(R.id.iv_file_type);
            fileNameView = itemView.findViewById(R.id.tv_file_name);
            fileSizeView = itemView.findViewById(R.id.tv_file_size);
            md5View = itemView.findViewById(R.id.tv_md5_result);
        }
    }
}
