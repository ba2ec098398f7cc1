/*
 * A shared base for the app's fragments that hands view creation to an abstract createView and
 * offers helpers that open the LFilePicker screen with a start path, a title and a color. Each
 * picker is started through this fragment, so the chosen paths come back to the subclass's
 * onActivityResult under the request code set here. Subclasses tell file picks from folder picks
 * by that code. The start path comes from FileUtils, which a subclass can update after each pick.
 */
package com.zalnovik.hashmaster.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.util.FileUtils;

public abstract class BaseFragment extends Fragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return createView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * A multi-select file pick under request code 1000, which MD5CalFragment reads as a list from
     * the "paths" extra.
     */
    protected void openFilePicker(){
        new LFilePicker()
                .withFragment(this)
                .withRequestCode(1000)
                .withStartPath(FileUtils.getStartPath())
                .withChooseMode(true)
                .withMutilyMode(true)
                .withTitle(getString(R.string.filepicker_files_title))
                .withNotFoundBooks(getString(R.string.filepicker_files_no_found))
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color))
                .start();
    }

    /**
     * Choose mode false, single mode, and the folder title and empty text together set up a
     * one-folder pick under code 1100, which MD5CalFragment reads from the "path" extra.
     */
    protected void openDirPicker(){
        new LFilePicker()
                .withFragment(this)
                .withRequestCode(1100)
                .withStartPath(FileUtils.getStartPath())
                .withChooseMode(false)
                .withMutilyMode(false)
                .withTitle(getString(R.string.filepicker_dir_title))
                .withNotFoundBooks(getString(R.string.filepicker_dir_no_found))
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color))
                .start();
    }

    /**
     * A single-file pick that shares code 1000 with openFilePicker, so its result is handled the
     * same way as a multi-select. Unlike the other two helpers, it sets no empty-list text.
     */
    protected void openSingleFilePicker(){
        new LFilePicker()
                .withFragment(this)
                .withRequestCode(1000)
                .withStartPath(FileUtils.getStartPath())
                .withChooseMode(true)
                .withMutilyMode(false)
                .withTitle(getString(R.string.filepicker_singlefile_title))
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color))
                .start();
    }

    /**
     * The same single-file pick as openSingleFilePicker, but with a request code chosen by the
     * caller so a subclass can tell this result apart in onActivityResult.
     */
    protected void openFilePickerForCode(int requestCode){
        new LFilePicker()
                .withFragment(this)
                .withRequestCode(requestCode)
                .withStartPath(FileUtils.getStartPath())
                .withChooseMode(true)
                .withMutilyMode(false)
                .withTitle(getString(R.string.filepicker_singlefile_title))
                .withBackgroundColor(getString(R.string.filepicker_title_bg_color))
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    protected abstract View createView(LayoutInflater inflater);
}
