package com.zalnovik.hashmaster.ui.activity;

import com.zalnovik.hashmaster.R;
import com.zalnovik.hashmaster.ui.fragment.SettingPreferencesFragment;

/**
 * Holds SettingPreferencesFragment, which sets RESULT_OK when the language changed.
 */
public class SettingsActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        initToolbar(R.id.toolbar, R.string.settings, true);
        replaceFragment(R.id.fl_content, new SettingPreferencesFragment());
    }
}
