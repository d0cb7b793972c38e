/*
 * Sends each request type through the static VVOClient.request and casts the result to the
 * response type that request yields. Times are built for tomorrow at a fixed hour, so they lie in
 * the future on any day the test runs. The trip tests share helpers that read a route's first
 * departure and last arrival and check that its rides connect. One case feeds a handmade HTTP
 * reply straight to a response handler, to test parsing without the client.
 */
package de.fendelia.vvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fendelia.vvo.models.DepartureItem;
import de.fendelia.vvo.models.TramInformation;
import de.fendelia.vvo.models.TripRide;
import de.fendelia.vvo.models.TripRoute;
import de.fendelia.vvo.models.TripStation;
import de.fendelia.vvo.models.TripTicket;
import de.fendelia.vvo.models.VehicleType;
import de.fendelia.vvo.requests.EFAStationInformationRequest;
import de.fendelia.vvo.requests.EFAStationSearchRequest;
import de.fendelia.vvo.requests.EFATripRequest;
import de.fendelia.vvo.requests.VVODisturbancesRequest;
import de.fendelia.vvo.requests.VVOMobileAutocompleteRequest;
import de.fendelia.vvo.requests.VVOMobileCloseStationRequest;
import de.fendelia.vvo.requests.VVOMobileDepartureRequest;
import de.fendelia.vvo.requests.VVOMobileLocationResolveRequest;
import de.fendelia.vvo.requests.VVOMobileTripRequest;
import de.fendelia.vvo.responsehandling.EFAStationSearchResponseHandler;
import de.fendelia.vvo.responses.DepartureResponse;
import de.fendelia.vvo.responses.StationInformationResponse;
import de.fendelia.vvo.responses.StationSearchResponse;
import de.fendelia.vvo.responses.TripResponse;
import de.fendelia.vvo.responses.VVODisturbancesResponse;
import de.fendelia.vvo.responses.VVOMobileAutocompleteResponse;
import de.fendelia.vvo.responses.VVOMobileCloseStationResponse;
import de.fendelia.vvo.responses.VVOMobileLocationResolveResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/**
 * Every request type through VVOClient against the operator's server stand-in and its data
 * (stubs/vvo/network.txt).
 */
public class VVOClientTest {

	/**
	 * Stop ids used as request input and compared with the ids that are parsed back.
	 */
	private static final long POSTPLATZ = 33000007, ALBERTPLATZ = 33000263, NUERNBERGER_PLATZ = 33000016,
			BUEHLAU = 33000845, PILLNITZ = 33000401, RADEBEUL_OST = 33000500, KOERNERPLATZ = 33000146;

	/**
	 * Next day at the given hour and minute, with seconds and milliseconds set to zero, so results
	 * compare against an exact minute.
	 */
	private static Calendar tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void departuresFollowTheAskedTimeInOrder() throws Exception {
		Calendar from = tomorrowAt(8, 0);
		DepartureResponse response = (DepartureResponse) VVOClient.request(new VVOMobileDepartureRequest(ALBERTPLATZ,
				from));

		assertEquals(10, response.size());
		Set<String> lines = new HashSet<String>();
		// The first departure is compared with the asked time itself, so none may come before it,
		// and each later one is no earlier than the one before.
		Calendar previous = from;
		for (DepartureItem item : response) {
			assertFalse(item.getDate().before(previous));
			previous = item.getDate();
			assertEquals(VehicleType.STRASSENBAHN, item.getVehicleType());
			lines.add(item.getVehicleName() + " " + item.getVehicleDirection());
		}
		assertTrue(lines.contains("11 Bühlau Ullersdorfer Platz"));
		assertTrue(lines.contains("11 Postplatz"));
		assertTrue(lines.contains("3 Nürnberger Platz"));
		assertTrue(lines.contains("6 Schillerplatz"));

		// The funicular at Körnerplatz is not taken for a suspension railway.
		assertTrue(((DepartureResponse) VVOClient.request(new VVOMobileDepartureRequest(KOERNERPLATZ, from))).stream()
				.anyMatch(item -> item.getVehicleType() == VehicleType.STANDSEILBAHN));
	}

	@Test
	public void autocompleteFindsStationsByCity() throws Exception {
		VVOMobileAutocompleteResponse response = (VVOMobileAutocompleteResponse) VVOClient
				.request(new VVOMobileAutocompleteRequest("radebeul"));

		assertEquals(1, response.size());
		assertEquals("Radebeul Ost", response.get(0).getStationName());
		assertEquals("Radebeul", response.get(0).getCity());
		assertEquals(33000500, response.get(0).getVvoId());
	}

	@Test
	public void closeStationsComeNearestFirst() throws Exception {
		VVOMobileCloseStationResponse response = (VVOMobileCloseStationResponse) VVOClient
				.request(new VVOMobileCloseStationRequest(51.0631, 13.7464));

		// navCoords comes back in the NAV4 coordinate form, checked here only by its suffix.
		assertTrue(response.getNavCoords().endsWith(":NAV4"));
		assertEquals(ALBERTPLATZ, response.get(0).getVvoId());
		// The query point lies at Albertplatz, so that stop comes first at distance 0; each later
		// stop is no nearer than the one before and within 1500.
		assertEquals(0, response.get(0).getDistance());
		assertEquals(33000035, response.get(1).getVvoId());
		for (int i = 1; i < response.size(); i++) {
			assertTrue(response.get(i - 1).getDistance() <= response.get(i).getDistance());
			assertTrue(response.get(i).getDistance() <= 1500);
		}
	}

	@Test
	public void locationResolveGivesThePlaceAndItsStations() throws Exception {
		VVOMobileLocationResolveResponse response = (VVOMobileLocationResolveResponse) VVOClient
				.request(new VVOMobileLocationResolveRequest(13.755602, 51.045772));

		assertTrue(response.getVVOLocation().startsWith("coord:"));
		assertEquals("Straßburger Platz", response.get(0).getName());
		assertTrue(response.get(0).getDistance() > 0 && response.get(0).getDistance() < 1000);
	}

	@Test
	public void stationInformationListsTheServingLines() throws Exception {
		StationInformationResponse response = (StationInformationResponse) VVOClient
				.request(new EFAStationInformationRequest(ALBERTPLATZ));

		assertEquals("Dresden", response.getCity());
		assertEquals("Albertplatz", response.getName());
		assertEquals(ALBERTPLATZ, response.getId());
		// Six serving lines, all of them trams.
		assertEquals(6, response.getServingLines().size());
		for (TramInformation tram : response.getServingLines()) {
			assertEquals(VehicleType.STRASSENBAHN, tram.getType());
		}
	}

	@Test
	public void stationSearchOrdersByMatchQuality() throws Exception {
		StationSearchResponse response = (StationSearchResponse) VVOClient.request(new EFAStationSearchRequest(
				"Bahnhof"));

		assertEquals(3, response.size());
		assertEquals("Dresden, Bahnhof Neustadt", response.get(0).getName());
		// Quality falls from 900 for the first match to 800 for the third.
		assertEquals(900, response.get(0).getQuality());
		assertEquals(800, response.get(2).getQuality());

		// A name without a stop, such as a place, is no result.
		BasicHttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The first element has anyType loc and no stopID, so it is dropped; only the element with
		// a stopID is kept.
		reply.setEntity(new StringEntity("<itdRequest sessionID=\"1\"><itdOdvName><odvNameElem anyType=\"loc\">Dresden"
				+ "</odvNameElem><odvNameElem stopID=\"33000263\" matchQuality=\"900\">Dresden, Albertplatz"
				+ "</odvNameElem></itdOdvName></itdRequest>", "ISO-8859-1"));
		response = (StationSearchResponse) new EFAStationSearchResponseHandler().handleResponse(reply, 0);
		assertEquals(1, response.size());
		assertEquals("Dresden, Albertplatz", response.get(0).getName());
	}

	/**
	 * Checks that each ride starts where the one before ended, and not before it arrived.
	 */
	private static void assertRidesJoinUp(TripRoute route) {
		// Pairs of neighbouring rides are compared, so a route of a single ride passes unchecked.
		for (int i = 1; i < route.getRoute().size(); i++) {
			TripRide before = route.getRoute().get(i - 1), ride = route.getRoute().get(i);
			assertEquals(before.getEndStop().getId(), ride.getStartStop().getId());
			// A ride may leave at the very time the one before arrives; only an earlier departure
			// fails.
			assertFalse(ride.getStartStop().getDepartureTime().before(before.getEndStop().getArrivingTime()));
		}
	}

	private static Calendar departure(TripRoute route) {
		return route.getRoute().getFirst().getStartStop().getDepartureTime();
	}

	private static Calendar arrival(TripRoute route) {
		return route.getRoute().getLast().getEndStop().getArrivingTime();
	}

	@Test
	public void efaTripsChangeAndGoOnThroughTheSession() throws Exception {
		Calendar from = tomorrowAt(9, 30);
		TripResponse trips = (TripResponse) VVOClient.request(new EFATripRequest(new TripStation(NUERNBERGER_PLATZ),
				new TripStation(BUEHLAU), 3, from, EFATripRequest.DateSearchType.DEPARTURE));

		assertEquals(3, trips.size());
		for (TripRoute route : trips) {
			// Each of the three routes from Nürnberger Platz to Bühlau has one change, so two
			// rides, and stays in tariff zone 10.
			assertEquals(1, route.getChanges());
			assertEquals(2, route.getRoute().size());
			assertEquals(NUERNBERGER_PLATZ, route.getRoute().getFirst().getStartStop().getId());
			assertEquals(BUEHLAU, route.getRoute().getLast().getEndStop().getId());
			assertRidesJoinUp(route);
			assertFalse(departure(route).getTime().before(from.getTime()));
			assertEquals(List.of(10), route.getTicket().getTarifZones());
		}
		assertTrue(departure(trips.get(0)).before(departure(trips.get(1))));

		// Later and earlier pages pass only the first answer's session id and a count, so they
		// continue the same search.
		TripResponse later = (TripResponse) VVOClient.request(new EFATripRequest(trips.getSessionId(), 3,
				EFATripRequest.ExtendedTripType.LATER));
		assertEquals(3, later.size());
		assertTrue(departure(later.getFirst()).after(departure(trips.getLast())));

		TripResponse earlier = (TripResponse) VVOClient.request(new EFATripRequest(trips.getSessionId(), 3,
				EFATripRequest.ExtendedTripType.EARLIER));
		assertEquals(3, earlier.size());
		// The earlier page is compared with the later page by arrival.
		assertTrue(arrival(earlier.getLast()).before(arrival(later.getFirst())));

		// A trip into a second tariff zone costs the fare of two zones.
		TripTicket toRadebeul = ((TripResponse) VVOClient.request(new EFATripRequest(new TripStation(ALBERTPLATZ),
				new TripStation(RADEBEUL_OST)))).getFirst().getTicket();
		assertEquals(List.of(10, 20), toRadebeul.getTarifZones());
		// A trip through zones 10 and 20 costs 3.90 for an adult and 2.60 for a child.
		assertEquals(3.90f, toRadebeul.getFareAdult(), 0.001f);
		assertEquals(2.60f, toRadebeul.getFareChild(), 0.001f);
	}

	@Test
	public void efaArrivalSearchEndsBeforeTheTime() throws Exception {
		Calendar until = tomorrowAt(18, 0);
		TripResponse trips = (TripResponse) VVOClient.request(new EFATripRequest(new TripStation(ALBERTPLATZ),
				new TripStation(BUEHLAU), 2, until, EFATripRequest.DateSearchType.ARRIVAL));

		assertEquals(2, trips.size());
		assertEquals(0, trips.getLast().getChanges());
		// In an arrival search, the latest route arrives no later than 18:00, routes are ordered
		// by arrival, and the last one has no change.
		assertFalse(arrival(trips.getLast()).getTime().after(until.getTime()));
		assertTrue(arrival(trips.getFirst()).before(arrival(trips.getLast())));
		// The first ride of the first route lists three stops.
		assertEquals(3, trips.getFirst().getRoute().getFirst().getStops().size());
	}

	@Test
	public void efaTripFromCoordinatesWalksAndUnconnectedStationsHaveNone() throws Exception {
		// Beside Postplatz
		TripResponse trips = (TripResponse) VVOClient.request(new EFATripRequest(new TripStation(13.7335, 51.0507),
				new TripStation(ALBERTPLATZ)));

		// The first route opens with a walk to Postplatz, whose vehicle symbol is the empty
		// string.
		assertEquals(3, trips.size());
		TripRide walk = trips.getFirst().getRoute().getFirst();
		assertEquals(VehicleType.FUSSWEG, walk.getVehicle().getType());
		assertEquals("", walk.getVehicle().getSymbol());
		assertEquals(POSTPLATZ, walk.getEndStop().getId());
		assertRidesJoinUp(trips.getFirst());

		// Pillnitz has no connection to Albertplatz, so the answer is an empty response.
		assertTrue(((TripResponse) VVOClient.request(new EFATripRequest(new TripStation(PILLNITZ), new TripStation(
				ALBERTPLATZ)))).isEmpty());
	}

	@Test
	public void mobileTripEndsWithTheWalkToTheCoordinates() throws Exception {
		VVOMobileTripRequest request = new VVOMobileTripRequest(new TripStation(ALBERTPLATZ), new TripStation(
				"coord:4623218:501797:NAV4"));
		// The id set on the request must come back on the response, where it is checked.
		request.setRequestID(7);
		TripResponse trips = (TripResponse) VVOClient.request(request);

		assertEquals(7, trips.getRequestID());
		assertEquals(3, trips.size());
		TripRoute route = trips.getFirst();
		assertEquals("11", route.getRoute().getFirst().getVehicle().getSymbol());
		assertEquals(VehicleType.STRASSENBAHN, route.getRoute().getFirst().getVehicle().getType());
		// The route ends with a walk to the coordinate target, and the walk is not counted as a
		// change.
		assertEquals(VehicleType.FUSSWEG, route.getRoute().getLast().getVehicle().getType());
		assertEquals(0, route.getChanges());
		assertRidesJoinUp(route);
	}

	@Test
	public void disturbancesOfTheFeed() throws Exception {
		VVODisturbancesResponse response = (VVODisturbancesResponse) VVOClient.request(new VVODisturbancesRequest());

		assertEquals(3, response.getDisturbances().size());
		// The second disturbance's link starts with the plain http scheme.
		assertEquals("Fähre Pillnitz: Hochwasser", response.getDisturbances().get(1).getTitle());
		assertTrue(response.getDisturbances().get(1).getLink().startsWith("http://"));
	}

	@Test
	public void rawReplyIntoAFile() throws Exception {
		File file = File.createTempFile("feed", ".xml");
		try {
			// With a file argument, the raw reply is written to that file, which is read back as
			// UTF-8 and must begin with the XML declaration.
			VVOClient.request(new VVODisturbancesRequest(), file);
			String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			assertTrue(content.startsWith("<?xml"));
			assertTrue(content.contains("<title>Bauarbeiten Albertplatz</title>"));
		} finally {
			file.delete();
		}
	}
}
