package com.zalnovik.hashmaster.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leon.lfilepickerlibrary.a_2;
import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.util.FileUtils;

/**
 * Base for the tool fragments. Subclasses build their view in createView and open the pickers
 * below. Picker results arrive through onActivityResult, which subclasses override.
 */
public abstract class BaseFragment extends Fragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Only the inflater is passed on, so subclasses never see the container or the saved
        // state.
        return createView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * 1000 is the number that MD5CalFragment.onActivityResult handles as a file selection.
     */
    protected void openFilePicker(){
        new a_2()
                .a(this)
                .a(1000)
                .d(FileUtils.getStartPath())
                .b(true)
                .a(true)
                .a(getString(R.string.filepicker_files_title))
                .c(getString(R.string.filepicker_files_no_found))
                .b(getString(R.string.filepicker_title_bg_color))
                .a();
    }

    protected void openDirPicker(){
        // 1100 is the number that MD5CalFragment.onActivityResult handles as a directory
        // selection.
        new a_2()
                .a(this)
                .a(1100)
                .d(FileUtils.getStartPath())
                .b(false)
                .a(false)
                .a(getString(R.string.filepicker_dir_title))
                .c(getString(R.string.filepicker_dir_no_found))
                .b(getString(R.string.filepicker_title_bg_color))
                .a();
    }

    protected void openSingleFilePicker(){
        // This uses the same 1000 as openFilePicker, so a receiver cannot tell single from
        // multiple selection by request code alone.
        new a_2()
                .a(this)
                .a(1000)
                .d(FileUtils.getStartPath())
                .b(true)
                .a(false)
                .a(getString(R.string.filepicker_singlefile_title))
                .b(getString(R.string.filepicker_title_bg_color))
                .a();
    }

    /**
     * The caller picks the code, so it should not reuse 1000 or 1100 if the subclass already
     * treats those as file or directory results.
     */
    protected void openFilePickerForCode(int requestCode){
        new a_2()
                .a(this)
                .a(requestCode)
                .d(FileUtils.getStartPath())
                .b(true)
                .a(false)
                .a(getString(R.string.filepicker_singlefile_title))
                .b(getString(R.string.filepicker_title_bg_color))
                .a();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    protected abstract View createView(LayoutInflater inflater);
}
