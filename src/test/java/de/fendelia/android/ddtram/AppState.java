package de.fendelia.android.ddtram;

import de.fendelia.android.ddtram.asynctasks.AsyncContactGeoDecoder;
import de.fendelia.android.ddtram.fragments.ChooseTripFragment;
import de.fendelia.android.ddtram.fragments.MonitorFragment;
import de.fendelia.android.ddtram.fragments.SearchFragment;
import de.fendelia.android.ddtram.fragments.TripresultFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app keeps screen state in static fields, which outlive one Robolectric test: this puts them
 * back as a freshly started process has them, and runs AsyncTasks at once on the calling thread
 * (their results still wait for the main looper).
 */
public class AppState {

    public static void reset() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Class<?> type : new Class<?>[] { ChooseTripFragment.class, TripresultFragment.class,
                SearchFragment.class, MonitorFragment.class, ImageCache.class, AsyncContactGeoDecoder.class }) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    Object value = null;
                    if (t == LinkedList.class) {
                        value = new LinkedList<Object>();
                    } else if (t == boolean.class) {
                        value = Boolean.FALSE;
                    } else if (t == int.class) {
                        value = Integer.valueOf(0);
                    } else if (t == long.class) {
                        value = Long.valueOf(0);
                    }
                    field.set(null, value);
                }
            }
        }
    }
}
