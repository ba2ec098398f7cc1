/*
 * A menu screen with four item views, each of which opens its own activity when tapped. createView
 * inflates the layout and keeps the four views in fields. onViewCreated then registers the
 * fragment itself as their click listener, and onClick picks the activity to start from the tapped
 * view's id. No state is kept beyond the view references.
 */
package com.zalnovik.hashmaster.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.ui.activity.BatchVideoModefyActivity;
import com.zalnovik.hashmaster.ui.activity.CalFirewareActivity;
import com.zalnovik.hashmaster.ui.activity.FileStaticCheckActivity;
import com.zalnovik.hashmaster.ui.activity.Md5ModefyActivity;
import com.zalnovik.hashmaster.ui.view.SimpleItemView;

public class AdvancedFragment extends BaseFragment implements View.OnClickListener {


    private SimpleItemView sivModefyVideo;
    private SimpleItemView sivCalFireware;
    private SimpleItemView sivModefyVideos;
    private SimpleItemView sivCalAnypath;

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated with no parent because BaseFragment.onCreateView passes only the inflater, and
        // the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_advanced, null);
        sivModefyVideo = view.findViewById(R.id.siv_modefy_video);
        sivCalFireware = view.findViewById(R.id.siv_cal_fireware);
        sivModefyVideos = view.findViewById(R.id.siv_modefy_videos);
        sivCalAnypath = view.findViewById(R.id.siv_cal_anypath);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after createView has filled the four fields, so none of them is null when the
        // listeners are attached.
        initListeners();
    }

    private void initListeners() {
        sivModefyVideo.setOnClickListener(this);
        sivCalFireware.setOnClickListener(this);
        sivModefyVideos.setOnClickListener(this);
        sivCalAnypath.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_modefy_video:
                startActivity(new Intent(getActivity(), Md5ModefyActivity.class));
                break;
            case R.id.siv_cal_fireware:
                startActivity(new Intent(getActivity(), CalFirewareActivity.class));
                break;
            case R.id.siv_modefy_videos:
                startActivity(new Intent(getActivity(), BatchVideoModefyActivity.class));
                break;
            case R.id.siv_cal_anypath:
                startActivity(new Intent(getActivity(), FileStaticCheckActivity.class));
                break;
            // An id that is not one of the four items starts nothing.
            default:
                break;

        }
    }
}
