package com.zalnovik.hashmaster.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * A screen whose layout holds a Toolbar that serves as its action bar.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    /**
     * With showBack, the toolbar gets a back arrow that closes the screen.
     */
    protected void initToolbar(int toolbarId, int titleRes, boolean showBack) {
        Toolbar toolbar = findViewById(toolbarId);
        toolbar.setTitle(titleRes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
