/*
 * Robolectric tests of the point search screen opened from the main screen. They cover filtering
 * favourites with the match highlighted, debounced autocomplete and its error report, contacts
 * with photos, and geocoding contacts before a trip. A ContentProvider registered under the
 * contacts authority and a Geocoder shadow supply the host's data. setUp stores two favourite
 * stations and opens MainActivity with location off and contacts on. openSearch starts
 * SearchActivity from a chooser button and returnResult feeds its finished result back, so each
 * pick travels the app's own launch, pick and return path. await polls the main looper because
 * autocomplete answers arrive from another thread.
 */
package de.fendelia.android.ddtram.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.fendelia.android.ddtram.AppState;
import de.fendelia.android.ddtram.ImageCache;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.activities.MainActivity;
import de.fendelia.android.ddtram.activities.SearchActivity;
import de.fendelia.android.ddtram.activities.TripResultActivity;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.AutocompleteStationPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;
import de.fendelia.android.ddtram.vvo.models.StationPoint;
import de.fendelia.vvo.models.TripRoute;
import de.fendelia.vvo.models.VehicleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Point search, autocomplete and contacts as the app joins them. The host's part is a contacts
 * provider with three contacts and a platform geocoder that places one address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchAndContactsTest.PlatformGeocoder.class)
public class SearchAndContactsTest {

    /**
     * Postal addresses in the comma-separated form the provider splits: street, then postcode and
     * town, then an optional country. The third has no country part, and neither geocoder places
     * it.
     */
    private static final String ANNA = "Bautzner Straße 100, 01099 Dresden, Deutschland";
    private static final String BERND = "Am Markt 5, 01067 Dresden, Deutschland";
    private static final String CARL = "Nirgendwo 1, 99999 Irgendwo";

    /** The platform geocoder knows Bernd's address only; others fail as without a service. */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Names other than the second address throw IOException, as a missing geocoder service
         * does. That address yields one Address with fixed coordinates, which a test compares
         * against. maxResults is not used.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            if (!name.equals(BERND)) {
                throw new IOException("Service not Available");
            }
            Address address = new Address(Locale.GERMANY);
            address.setLatitude(51.0513);
            address.setLongitude(13.7392);
            List<Address> list = new ArrayList<Address>();
            list.add(address);
            return list;
        }
    }

    /** The contacts and their postal addresses; Anna has a photo. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows of id, display name and address. A row's index is its id minus 1, which the Data
         * query relies on.
         */
        private static final Object[][] PEOPLE = { { 1L, "Anna", ANNA }, { 2L, "Bernd", BERND }, { 3L, "Carl", CARL } };

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts table: id and display name of all three rows, whatever the projection
            // or selection asks for.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME });
                for (Object[] person : PEOPLE) {
                    cursor.addRow(new Object[] { person[0], person[1] });
                }
                return cursor;
            }
            // args[0] is the contact id. The address splits on ", " and its second part on a
            // space, so "A, 12345 Town, Land" gives the row { "Town", "12345", "A", null, "Land"
            // }, and null when there is no third part. The caller's projection must list these
            // five columns in this order.
            if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(projection);
                String[] address = ((String) PEOPLE[Integer.parseInt(args[0]) - 1][2]).split(", ");
                String[] town = address[1].split(" ");
                cursor.addRow(new Object[] { town[1], town[0], address[0], null, address.length > 2 ? address[2] : null });
                return cursor;
            }
            // Only contact 1 has a photo: an 8x8 ARGB bitmap compressed to PNG and returned as the
            // single column of one row.
            if (uri.getPath().equals("/contacts/1/photo")) {
                Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, png);
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] { png.toByteArray() });
                return cursor;
            }
            // Any other URI gets no cursor.
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Favourite stations stored in setUp, in this order; the first search screen lists them in it.
     */
    private static final StationPoint POSTPLATZ = new StationPoint("Postplatz", "Dresden", 33000007);
    private static final StationPoint HAUPTBAHNHOF = new StationPoint("Hauptbahnhof", "Dresden", 33000028);

    private MainActivity _main;
    /**
     * Controller of the latest search screen, kept so a test can tear it down before opening
     * another.
     */
    private ActivityController<SearchActivity> _search;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Registered under ContactsContract.AUTHORITY, so the app's contacts queries reach the
        // Contacts provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Written with commit before setupActivity, so the main screen starts with location off
        // and contacts on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_location", false).putBoolean("use_contacts", true).commit();
        FavoritesDatasource favourites = new FavoritesDatasource(RuntimeEnvironment.getApplication());
        favourites.open();
        favourites.addFavoritePoint(POSTPLATZ);
        favourites.addFavoritePoint(HAUPTBAHNHOF);
        favourites.close();
        _main = Robolectric.setupActivity(MainActivity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for the autocomplete timer's thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds. A condition still false after that fails
        // the test at the final assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match, or null.
     * The tests use it to reach the SearchView inside the decor view.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the search screen from the given button of the chooser. */
    private SearchActivity openSearch(int button) {
        // Asserts that the click started SearchActivity, then builds it from that same intent.
        _main.findViewById(button).performClick();
        Intent intent = shadowOf(_main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        _search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        idle();
        return _search.get();
    }

    /** Hands the search screen's result back to the chooser, as the host does when it finishes. */
    private void returnResult(SearchActivity search) {
        // The result code and intent come from the search screen's shadow. Pairing them with the
        // queued for-result intent also removes that intent from the queue.
        assertTrue(search.isFinishing());
        shadowOf(_main).receiveResult(shadowOf(_main).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /**
     * Titles of all adapter items, each cast to AbstractPoint; works for the search list and the
     * spinners alike.
     */
    private static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AbstractPoint) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void searchFiltersHighlightsAutocompletesAndHandsThePickBack() throws Exception {
        SearchActivity search = openSearch(R.id.buttonSearchDeparture);
        ListView list = (ListView) search.findViewById(R.id.listSearchResults);
        // Before any typing the favourites appear in stored order.
        assertEquals(List.of("Postplatz", "Hauptbahnhof"), titles(list));

        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        // "po" filters locally. The single colour span covers characters 0 to 2, exactly the typed
        // prefix.
        searchView.setQuery("po", false);
        assertEquals(List.of("Postplatz"), titles(list));
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textStationTitle);
        Spanned styled = (Spanned) title.getText();
        ForegroundColorSpan[] spans = styled.getSpans(0, styled.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, styled.getSpanStart(spans[0]));
        assertEquals(2, styled.getSpanEnd(spans[0]));

        // Quick typing sends one request, after the pause.
        ShadowLog.clear();
        searchView.setQuery("alb", false);
        searchView.setQuery("albe", false);
        searchView.setQuery("albert", false);
        await(() -> titles(list).contains("Albertplatz"));
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith("Albertplatz, Dresden")).count());

        // An empty query shows the favourites again, by name.
        searchView.setQuery("", false);
        // With an empty query the favourites come back sorted by name, unlike the stored order at
        // the start.
        assertEquals(List.of("Hauptbahnhof", "Postplatz"), titles(list));

        // Fewer than three letters filter only, so no request outlives the test.
        searchView.setQuery("al", false);
        // The earlier autocomplete result still matches "al", so it stays in the list as item 0,
        // and it has the autocomplete type.
        AbstractPoint albertplatz = (AbstractPoint) list.getAdapter().getItem(0);
        assertTrue(albertplatz instanceof AutocompleteStationPoint);
        // A tap finishes the search screen. Returned, the pick becomes item 0 of the now visible
        // departure spinner.
        list.performItemClick(null, 0, 0);
        returnResult(search);
        Spinner departure = (Spinner) _main.findViewById(R.id.spinnerDeparture);
        assertEquals(View.VISIBLE, departure.getVisibility());
        assertEquals(albertplatz, departure.getAdapter().getItem(0));

        // The next search screen lists a favourite added since.
        _search.pause().stop().destroy();
        FavoritesDatasource favourites = new FavoritesDatasource(_main);
        favourites.open();
        favourites.addFavoritePoint(new StationPoint("Schillerplatz", "Dresden", 33000144));
        favourites.close();
        search = openSearch(R.id.buttonSearchDeparture);
        assertTrue(titles((ListView) search.findViewById(R.id.listSearchResults)).contains("Schillerplatz"));
    }

    @Test
    public void aQueryAfterAFailedOrDuringARunningRequestIsAnswered() throws Exception {
        SearchActivity search = openSearch(R.id.buttonSearchDeparture);
        ListView list = (ListView) search.findViewById(R.id.listSearchResults);
        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        ProxySelector online = ProxySelector.getDefault();
        // AppState.OFFLINE is set as the default ProxySelector only for this request. Restoring it
        // in finally keeps later requests working even if await fails.
        ProxySelector.setDefault(AppState.OFFLINE);
        try {
            searchView.setQuery("wal", false);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            ProxySelector.setDefault(online);
        }
        assertEquals(search.getString(R.string.vvo_request_unknown_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The error alert's positive button starts an activity that wraps a mail intent in
        // EXTRA_INTENT, and the subject is checked on that mail intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("DD Tram error report, version 14", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // After the failure a new query is still sent and answered.
        searchView.setQuery("wald", false);
        await(() -> titles(list).contains("Waldschlößchen"));

        // Text typed while a request is under way is asked for too.
        searchView.setQuery("alb", false);
        // Gives the "alb" request time to start before the next query is typed.
        Thread.sleep(1000);
        searchView.setQuery("radeb", false);
        await(() -> titles(list).contains("Radebeul Ost"));
    }

    /** Searches by a name's first two letters, which filter without an autocomplete request. */
    private SearchActivity searchContact(String name) {
        SearchActivity search = openSearch(R.id.buttonArrivalSearch);
        find(search.getWindow().getDecorView(), SearchView.class).setQuery(name, false);
        return search;
    }

    @Test
    public void contactsAreGeocodedBeforeATripToThem() throws Exception {
        SearchActivity search = searchContact("an");
        ListView list = (ListView) search.findViewById(R.id.listSearchResults);
        assertEquals(List.of("Anna"), titles(list));
        assertEquals(ANNA, ((AbstractPoint) list.getAdapter().getItem(0)).getSubtitle());
        // Building the row starts loading contact 1's photo. After idling, ImageCache holds it.
        list.getAdapter().getView(0, null, list);
        idle();
        assertNotNull(ImageCache.getInstance().getImage(search, 1, null));

        // The platform geocoder fails for Anna, so the web geocoder places her.
        list.performItemClick(null, 0, 0);
        returnResult(search);
        // The placed contact becomes item 0 of the arrival spinner, with coordinates compared to a
        // 1e-9 tolerance.
        ContactPoint anna = (ContactPoint) ((Spinner) _main.findViewById(R.id.spinnerFavorites)).getAdapter().getItem(0);
        assertEquals(51.064, anna.getLatitude(), 1e-9);
        assertEquals(13.772, anna.getLongitude(), 1e-9);
        assertTrue(_main.findViewById(R.id.buttonTripRequest).isEnabled());

        _main.findViewById(R.id.buttonTripRequest).performClick();
        // Without donating, a trip request only raises the pro-feature alert and starts nothing.
        assertEquals(_main.getString(R.string.alertProFeatureOnlyTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, shadowOf(_main).getNextStartedActivity());

        GoogleBilling.getInstance(_main).setDonate(true);
        _main.findViewById(R.id.buttonTripRequest).performClick();
        Intent trip = shadowOf(_main).getNextStartedActivity();
        // The "arrival" extra equals the placed contact point.
        assertEquals(anna, trip.getParcelableExtra("arrival"));
        TripResultActivity results = Robolectric.buildActivity(TripResultActivity.class, trip).setup().get();
        idle();
        android.widget.ExpandableListView routes = (android.widget.ExpandableListView) results
                .findViewById(R.id.listTripResults);
        TripRoute route = (TripRoute) routes.getExpandableListAdapter().getGroup(0);
        // The first route ends with a footpath leg, starting from the stop with the checked id.
        assertEquals(VehicleType.FUSSWEG, route.getRoute().getLast().getVehicle().getType());
        assertEquals(33000121, route.getRoute().getLast().getStartStop().getId());

        // With the setting never stored, a contact picked as start is the trip's departure.
        PreferenceManager.getDefaultSharedPreferences(_main).edit().remove("use_contacts").commit();
        search = openSearch(R.id.buttonSearchDeparture);
        // "be" matches one contact, which becomes the departure once picked and returned.
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("be", false);
        ((ListView) search.findViewById(R.id.listSearchResults)).performItemClick(null, 0, 0);
        returnResult(search);
        _main.findViewById(R.id.buttonTripRequest).performClick();
        trip = shadowOf(_main).getNextStartedActivity();
        assertEquals("Bernd", trip.<AbstractPoint>getParcelableExtra("departure").getTitle());
    }

    @Test
    public void thePlatformGeocoderPlacesAndAnUnknownAddressLeavesTheLists() throws Exception {
        SearchActivity search = searchContact("be");
        ((ListView) search.findViewById(R.id.listSearchResults)).performItemClick(null, 0, 0);
        returnResult(search);
        Spinner arrival = (Spinner) _main.findViewById(R.id.spinnerFavorites);
        // This contact is placed by the shadow geocoder, so its latitude is exactly the shadow's.
        assertEquals(51.0513, ((ContactPoint) arrival.getAdapter().getItem(0)).getLatitude(), 1e-9);

        search = searchContact("ca");
        ((ListView) search.findViewById(R.id.listSearchResults)).performItemClick(null, 0, 0);
        returnResult(search);
        // A contact neither geocoder places leaves the trip button disabled and raises the
        // could-not-decode alert.
        assertFalse(_main.findViewById(R.id.buttonTripRequest).isEnabled());
        assertEquals(_main.getString(R.string.alertCouldNotDecodeContactAddressTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The neutral button drops that contact, so the previously placed one is item 0 again and
        // trips can be requested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Bernd", ((AbstractPoint) arrival.getAdapter().getItem(0)).getTitle());
        assertTrue(_main.findViewById(R.id.buttonTripRequest).isEnabled());

        // With location on and no fix yet there is no departure; the unplaceable contact leaves all the same.
        AppState.reset();
        // Location on and a fresh main screen with no fix yet, so there is no departure when the
        // unplaceable contact returns.
        PreferenceManager.getDefaultSharedPreferences(_main).edit().putBoolean("use_location", true).commit();
        _main = Robolectric.setupActivity(MainActivity.class);
        search = searchContact("ca");
        ((ListView) search.findViewById(R.id.listSearchResults)).performItemClick(null, 0, 0);
        returnResult(search);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Read again from the new main screen; dismissing the alert must have removed the contact
        // from the arrival list.
        arrival = (Spinner) _main.findViewById(R.id.spinnerFavorites);
        assertFalse(titles(arrival).contains("Carl"));
    }
}
