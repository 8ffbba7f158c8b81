/*
 * The log level chosen in UCConfig switches which JLog calls print.
 */
package com.xd.netanalyse.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UCConfigTest {

    /**
     * JLog's SHOW_ flags are static, so the level a test applies would carry into later tests;
     * re-applying the no-argument UCConfig puts that configuration back after each test.
     */
    @After
    public void tearDown() {
        new UCConfig().handleConfig();
    }

    @Test
    public void levelSwitchesLogOutput() {
        // At TEST level both the T and the E call print, so ShadowLog holds two entries under the
        // probe tag.
        new UCConfig(UCConfig.LogLevel.TEST).handleConfig();
        JLog.T("probe", "test line");
        JLog.E("probe", "error line");
        assertEquals(2, ShadowLog.getLogsForTag("probe").size());

        // setLogLevel returns the config, so RELEASE replaces the constructor's TEST level before
        // handleConfig runs; only the E line then reaches the log.
        new UCConfig(UCConfig.LogLevel.TEST).setLogLevel(UCConfig.LogLevel.RELEASE).handleConfig();
        JLog.T("release", "test line");
        JLog.E("release", "error line");
        assertEquals(1, ShadowLog.getLogsForTag("release").size());
        assertEquals("error line", ShadowLog.getLogsForTag("release").get(0).msg);
    }

    @Test
    public void debugShowsAllButTestLevel() {
        // DEBUG sets every SHOW_ flag except SHOW_TEST, so the T call below prints nothing.
        new UCConfig(UCConfig.LogLevel.DEBUG, false).handleConfig();
        assertFalse(JLog.SHOW_TEST);
        assertTrue(JLog.SHOW_DEBUG && JLog.SHOW_VERBOSE && JLog.SHOW_INFO && JLog.SHOW_WARN && JLog.SHOW_ERROR);
        JLog.T("debug", "test line");
        assertTrue(ShadowLog.getLogsForTag("debug").isEmpty());
    }
}
