package com.dalvomex.word.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTestSupport {

    @Test
    public void firstRunStoresTheUserBuildsTheLibraryAndOpensTheGame() {
        ActivityController<MainInitialWordsActivity> start =
                Robolectric.buildActivity(MainInitialWordsActivity.class).setup();
        MainInitialWordsActivity activity = start.get();
        waitFor(() -> nextStarted(activity) != null);

        assertFalse(activity.findViewById(R.id.btnClose).isEnabled());
        String progress = ((TextView) activity.findViewById(R.id.textWordDesc)).getText().toString();
        assertTrue(progress, progress.startsWith(activity.getString(R.string.text_process_wordlibrary_process) + "   24 / 24"));
        assertEquals(MainFragmentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, count("SELECT COUNT(1) FROM table_user WHERE i_id = 8 AND i_library_version = 10"));
        assertEquals(24, count("SELECT COUNT(1) FROM table_library"));
    }
}
