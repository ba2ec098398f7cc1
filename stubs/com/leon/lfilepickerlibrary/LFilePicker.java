// Stand-in for the LFilePicker library, which no registry here serves: a small working file
// picker with only the builder members that HashMaster calls. PickerActivity is its screen.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public class LFilePicker {
    private Activity activity;
    private Fragment fragment;
    private int requestCode;
    private final Intent intent = new Intent();

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        intent.putExtra(PickerActivity.START_PATH, startPath);
        return this;
    }

    /** True lists and returns files; false returns the folder shown. */
    public LFilePicker withChooseMode(boolean chooseFiles) {
        intent.putExtra(PickerActivity.CHOOSE_FILES, chooseFiles);
        return this;
    }

    /** True lets several files be ticked; false keeps one. */
    public LFilePicker withMutilyMode(boolean multiple) {
        intent.putExtra(PickerActivity.MULTIPLE, multiple);
        return this;
    }

    public LFilePicker withTitle(String title) {
        intent.putExtra(PickerActivity.TITLE, title);
        return this;
    }

    /** The text shown when the folder lists nothing. */
    public LFilePicker withNotFoundBooks(String notFoundText) {
        intent.putExtra(PickerActivity.NOT_FOUND, notFoundText);
        return this;
    }

    /** The title bar's colour, as "#RRGGBB". */
    public LFilePicker withBackgroundColor(String color) {
        intent.putExtra(PickerActivity.BACKGROUND, color);
        return this;
    }

    /** Lists only files with these extensions, given without the dot. */
    public LFilePicker withFileFilter(String[] extensions) {
        intent.putExtra(PickerActivity.FILTER, extensions);
        return this;
    }

    /** Opens the picker; its result reaches the given fragment's or activity's onActivityResult. */
    public void start() {
        if (fragment != null) {
            fragment.startActivityForResult(intent.setClass(fragment.getActivity(), PickerActivity.class), requestCode);
        } else {
            activity.startActivityForResult(intent.setClass(activity, PickerActivity.class), requestCode);
        }
    }
}
