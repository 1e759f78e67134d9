package com.obrilor.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSPreference.PrefID;
import com.zhadui.jl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The settings screen preselects the stored definition by its label in code_rate and the stored
 * download count n at index n - 1 of stream_codecs; a fresh install stores the defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingListsTest {

    @Test
    public void theListsHoldTheStoredDefaults() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String rate = FSPreference.getInstance().getString(PrefID.PREF_PRIOR_CODERATE_WHEN_DOWNLOAD);
        assertTrue(Arrays.asList(res.getStringArray(R.array.code_rate)).contains(rate));
        String count = FSPreference.getInstance().getString(PrefID.PREF_NUM_OF_DOWNLOAD_MEANWHILE);
        assertEquals(count, res.getStringArray(R.array.stream_codecs)[Integer.parseInt(count) - 1]);
    }
}
