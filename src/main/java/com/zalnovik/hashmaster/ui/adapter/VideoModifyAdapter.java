/*
 * Lists ConfigItem entries, with the key as the name and the enabled flag shown as green success
 * text or red not-yet text. Tapping a row parses the item's value as a URI and asks the system to
 * open it as an MP4 video. A toast appears when the launch fails. setItems replaces the whole list
 * and refreshes it.
 */
package com.zalnovik.hashmaster.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.model.ConfigItem;
import com.zalnovik.hashmaster.ui.view.SymmetryItemView;
import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.ToastHelper;

import java.util.ArrayList;

public class VideoModifyAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so the count is 0 before setItems; a later null list also gives 0 through
     * getItemCount.
     */
    private ArrayList<ConfigItem> items = new ArrayList<>();
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoModifyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The list is used by reference, and every row is rebound.
     */
    public void setItems(ArrayList<ConfigItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public VideoModifyHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.rv_video_modefy_item, parent, false);
        return new VideoModifyHolder(itemView);
    }

    public void bindItem(VideoModifyHolder holder, int position) {
        final ConfigItem item = items.get(position);
        holder.fileNameView.setRightText(item.getKey());
        // Both branches set text and colour, so a recycled holder never keeps the other state's
        // colour.
        if (item.isEnabled()) {
            holder.resultView.setRightText(AppContextHolder.getAppContext().getString(R.string.modefy_successful));
            holder.resultView.setRightColor(Color.GREEN);
        } else {
            holder.resultView.setRightText(AppContextHolder.getAppContext().getString(R.string.not_modefy_yet));
            holder.resultView.setRightColor(Color.RED);
        }
        //设置对根布局的点击事件监听器，实现点击节点后打开视频文件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value must be a URI string that a video player can open.
                Uri uri = Uri.parse(item.getValue());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                // Required because the launch uses the application context, which is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no app can handle the intent, or the launch fails, the user gets a short
                // toast and the exception goes no further.
                try {
                    AppContextHolder.getAppContext().startActivity(intent);
                } catch (Exception e) {
                    ToastHelper.showShort(AppContextHolder.getAppContext().getString(R.string.can_not_open));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the two labelled rows and the root, which gets the click listener.
     */
    static class VideoModifyHolder extends RecyclerView.ViewHolder {
        private  final SymmetryItemView fileNameView;
        private  final SymmetryItemView resultView;
        private View rootView;

        public VideoModifyHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            fileNameView = itemView.findViewById(R.id.siv_file_name);
            resultView = itemView.findViewById(R.id.siv_modefy_result);
        }
    }
}
