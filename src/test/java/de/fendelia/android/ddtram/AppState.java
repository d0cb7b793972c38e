package de.fendelia.android.ddtram;

import de.fendelia.android.ddtram.asynctasks.AsyncContactGeoDecoder;
import de.fendelia.android.ddtram.fragments.ChooseTripFragment;
import de.fendelia.android.ddtram.fragments.MonitorFragment;
import de.fendelia.android.ddtram.fragments.SearchFragment;
import de.fendelia.android.ddtram.fragments.TripresultFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app keeps screen state in static fields, which outlive one Robolectric test: this puts them
 * back as a freshly started process has them, and runs AsyncTasks at once on the calling thread
 * (their results still wait for the main looper).
 */
public class AppState {

    /** Every connection fails, as offline: sockets are sent to a SOCKS proxy whose host is unknown. */
    public static final ProxySelector OFFLINE = new ProxySelector() {
        public List<Proxy> select(URI uri) {
            return List.of(new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("offline", 1080)));
        }

        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    /**
     * Holds the AsyncTasks started from now on, as a slow network does, until the returned
     * Runnable runs them.
     */
    public static Runnable holdTasks() {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return () -> {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            held.forEach(Runnable::run);
        };
    }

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
