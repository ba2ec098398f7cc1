package com.zalnovik.hashmaster;

import android.support.design.widget.TabLayout;
import com.zalnovik.hashmaster.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        TabLayout t = a.findViewById(R.id.tab_layout);
        assertEquals(3, t.getTabCount());
        assertEquals("Compare", t.getTabAt(1).getText().toString());
    }
}
