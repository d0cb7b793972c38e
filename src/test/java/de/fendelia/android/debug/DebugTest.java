/*
 * Checks that Debug writes through android.util.Log under one application tag, puts the caller's
 * tag in front of each message, and drops messages below the set level. MODE_OFF stops all output.
 */
package de.fendelia.android.debug;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    @After
    public void allLevels() {
        // The level is static state kept between tests, so it is reset to MODE_ALL after each one.
        Debug.setLoggingLevel(Level.MODE_ALL);
    }

    @Test
    public void logsWhatTheLevelAllowsUnderTheApplicationTag() {
        Debug.setApplicationTag("DDTram");
        Debug.setLoggingLevel(Level.MODE_WARNING);

        Debug.e("Helper", "broken");
        Debug.w("Helper", "careful");
        Debug.i("Helper", "hidden");
        Debug.d("Helper", "hidden");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DDTram");
        // Of four calls at MODE_WARNING, only the error and the warning pass, in the order they
        // were called.
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        // The message is the caller's tag, a colon, a space and then the text.
        assertEquals("Helper: broken", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);

        Debug.setLoggingLevel(Level.MODE_OFF);
        Debug.e("Helper", "off");
        // At MODE_OFF even an error adds nothing.
        assertEquals(2, ShadowLog.getLogsForTag("DDTram").size());
    }
}
