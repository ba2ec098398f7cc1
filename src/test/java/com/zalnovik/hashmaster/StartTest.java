/*
 * Checks what the launcher does on its first start: it shows three tabs with their fragments, the
 * summary text of one card on the third page, a request for the storage permission, the start of
 * the watcher service, and a start-for-result of settings from the menu. A second test saves the
 * state first, then asks for the third page, and expects its fragment to be added all the same.
 */
package com.zalnovik.hashmaster;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalnovik.hashmaster.services.FileStaticCheckService;
import com.zalnovik.hashmaster.ui.activity.MainActivity;
import com.zalnovik.hashmaster.ui.activity.SettingsActivity;
import com.zalnovik.hashmaster.ui.fragment.AdvancedFragment;
import com.zalnovik.hashmaster.ui.fragment.MD5CalFragment;
import com.zalnovik.hashmaster.ui.fragment.MD5CompareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends UiTestSupport {

    @Test
    public void launcherShowsTheThreeToolsAsksForStorageAndStartsTheWatcher() {
        // Unlike launch, no permission is granted here, so the launcher must ask and the request
        // can be checked below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Paging to index 2 makes the pager create the third page; idling lets that finish before
        // the fragments and the card on it are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("MD5", tabs.getTabAt(0).getText());
        assertEquals("Compare", tabs.getTabAt(1).getText());
        assertEquals("Advanced", tabs.getTabAt(2).getText());
        // The tags follow the form a FragmentPagerAdapter gives its pages: "android:switcher:",
        // then the pager id, then the position.
        assertTrue(main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0") instanceof MD5CalFragment);
        assertTrue(main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1") instanceof MD5CompareFragment);
        assertTrue(main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2") instanceof AdvancedFragment);

        TextView card = main.findViewById(R.id.siv_cal_fireware).findViewById(R.id.tv_summary);
        assertEquals("Hash the firmware packages in storage", card.getText().toString());

        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(FileStaticCheckService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aPageAskedForAfterTheStateIsSavedIsStillAdded() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // After saveInstanceState, the fragment manager refuses a plain commit. The test expects
        // the third page to be added anyway when it is asked for only at this point.
        launcher.pause().stop().saveInstanceState(new Bundle());
        ((ViewPager) launcher.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(launcher.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2") instanceof AdvancedFragment);
    }
}
