/*
 * Stand-in for the operator's servers, which cannot be reached here: the mobile site and the RSS
 * feed (port 80), the EFA server (port 8080) and the web geocoder (port 80), all on 127.0.0.1.
 * stubs/hosts points the code's host names at this machine (-Djdk.net.hosts.file). Every answer
 * is computed from the request and the data file stubs/vvo/network.txt, in the formats the
 * library's parsers read. Surefire starts it once per test JVM as a JUnit run listener; a second
 * start finds the ports taken and leaves the running server alone.
 *
 * NAV4 coordinates are this stand-in's own plane, in metres:
 * x = 4570000 + (longitude - 13) * 70000, y = (latitude - 46.54) * 111000.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class VVOServer extends RunListener {

	private static final String DATA_FILE = "stubs/vvo/network.txt";
	/** Walking speed in metres a minute, and the least minutes between two rides of a change. */
	private static final int WALK_SPEED = 80;
	private static final int CHANGE_MINUTES = 2;
	/** Close stations are those within this many metres, at most MAX_CLOSE of them. */
	private static final int CLOSE_RADIUS = 1500;
	private static final int MAX_CLOSE = 10;
	private static final int DEPARTURES_PER_PAGE = 10;
	private static final String[] MONTHS = { "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli",
			"August", "September", "Oktober", "November", "Dezember" };
	private static final String[] DAYS = { "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag",
			"Sonntag" };
	/**
	 * Per vehicle word of the data file: the EFA trip code, the EFA serving line motType and the
	 * product name.
	 */
	private static final Map<String, Object[]> TYPES = new HashMap<String, Object[]>();
	static {
		TYPES.put("zug", new Object[] { 6, 0, "Zug" });
		TYPES.put("s-bahn", new Object[] { 2, 1, "S-Bahn" });
		TYPES.put("tram", new Object[] { 4, 4, "Straßenbahn" });
		TYPES.put("bus", new Object[] { 3, 5, "Bus" });
		TYPES.put("standseilbahn", new Object[] { 9, 9, "Standseilbahn" });
		TYPES.put("faehre", new Object[] { 10, 10, "Fähre" });
	}

	static class Station {
		long id;
		String city, name;
		double lat, lon;
		int zone;
	}

	/** One direction of a line: its stops in order and the minutes from the first stop. */
	static class Variant {
		String type, number, direction;
		int headway, first;
		Station[] stops;
		int[] minutes;

		int indexOf(Station s) {
			for (int i = 0; i < stops.length; i++) {
				if (stops[i] == s) {
					return i;
				}
			}
			return -1;
		}

		/** The first departure at stop k at or after t, in minutes. */
		long next(int k, long t) {
			return first + headway * Math.floorDiv(t - minutes[k] - first + headway - 1, headway) + minutes[k];
		}

		/** The last arrival at stop k at or before t, in minutes. */
		long previous(int k, long t) {
			return first + headway * Math.floorDiv(t - minutes[k] - first, headway) + minutes[k];
		}
	}

	/** A ride from stop index from to stop index to, or a walk when variant is null. */
	static class Leg {
		Variant variant;
		int from, to;
		long dep, arr;
		Station station;
		double lat, lon;
	}

	/** A start or end of a trip: a station, or coordinates with the nearest station and the walk to it. */
	static class Place {
		Station station;
		boolean coordinate;
		double lat, lon;
		int walk;
	}

	static class Session {
		Place origin, destination;
		List<List<Leg>> trips;
	}

	private final Map<Long, Station> _stations = new LinkedHashMap<Long, Station>();
	private final List<Variant> _variants = new ArrayList<Variant>();
	private final List<String[]> _disturbances = new ArrayList<String[]>();
	private final List<String[]> _addresses = new ArrayList<String[]>();
	private final Map<Integer, String[]> _fares = new HashMap<Integer, String[]>();
	private final Map<String, Session> _sessions = new HashMap<String, Session>();
	private int _sessionCount = 0;

	@Override
	public void testRunStarted(Description description) throws Exception {
		start();
	}

	/**
	 * Starts both ports unless they are taken already.
	 */
	public void start() throws IOException {
		load();
		try {
			HttpServer mobile = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			mobile.createContext("/", this::handleMobile);
			HttpServer efa = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			efa.createContext("/", this::handleEFA);
			mobile.start();
			efa.start();
		} catch (BindException e) {
			// already running in this JVM or another one
		}
	}

	private void load() throws IOException {
		for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			if (f[0].equals("station")) {
				Station s = new Station();
				s.id = Long.parseLong(f[1]);
				s.city = f[2];
				s.name = f[3];
				s.lat = Double.parseDouble(f[4]);
				s.lon = Double.parseDouble(f[5]);
				s.zone = Integer.parseInt(f[6]);
				_stations.put(s.id, s);
			} else if (f[0].equals("line")) {
				String[] stops = f[5].split(",");
				Variant forth = new Variant(), back = new Variant();
				for (Variant v : new Variant[] { forth, back }) {
					v.type = f[1];
					v.number = f[2];
					v.headway = Integer.parseInt(f[3]);
					v.first = Integer.parseInt(f[4]);
					v.stops = new Station[stops.length];
					v.minutes = new int[stops.length];
				}
				int total = Integer.parseInt(stops[stops.length - 1].split(":")[1]);
				for (int i = 0; i < stops.length; i++) {
					String[] stop = stops[i].split(":");
					int j = stops.length - 1 - i;
					forth.stops[i] = back.stops[j] = _stations.get(Long.parseLong(stop[0]));
					forth.minutes[i] = Integer.parseInt(stop[1]);
					back.minutes[j] = total - forth.minutes[i];
				}
				forth.direction = forth.stops[stops.length - 1].name;
				back.direction = back.stops[stops.length - 1].name;
				_variants.add(forth);
				_variants.add(back);
			} else if (f[0].equals("disturbance")) {
				_disturbances.add(new String[] { f[1], f[2], f[3] });
			} else if (f[0].equals("address")) {
				_addresses.add(new String[] { f[1], f[2], f[3] });
			} else if (f[0].equals("fare")) {
				_fares.put(Integer.parseInt(f[1]), new String[] { f[2], f[3] });
			}
		}
	}

	// ---------------------------------------------------------------- port 80

	private void handleMobile(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			if (path.startsWith("/de/abfahrtsmonitor/abfahrten.do")) {
				LocalDateTime time;
				String id;
				if (path.startsWith("/de/abfahrtsmonitor/abfahrten.do/")) {
					id = path.substring(path.lastIndexOf('/') + 1);
					time = LocalDateTime.ofEpochSecond(Long.parseLong(query.get("t")), 0, ZoneOffset.UTC);
				} else {
					id = query.get("id");
					time = LocalDateTime.now();
				}
				send(ex, 200, "text/html", departurePage(parseStation(id), time), StandardCharsets.UTF_8);
			} else if (path.equals("/de/autocomplete/index.do")) {
				send(ex, 200, "application/json", autocomplete(query.get("term")), StandardCharsets.UTF_8);
			} else if (path.equals("/de/autocomplete/geolocation.do")) {
				send(ex, 200, "application/json", geolocation(query.get("id")), StandardCharsets.UTF_8);
			} else if (path.equals("/de/verbindungsauskunft/verbindungen.do")) {
				LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(query.get("t"))),
						ZoneId.systemDefault());
				send(ex, 200, "text/html",
						connectionsPage(mobilePlace(query.get("startid")), mobilePlace(query.get("zielid")), time),
						StandardCharsets.UTF_8);
			} else if (path.equals("/de/rss/fahrplanaenderungen.xml")) {
				send(ex, 200, "application/rss+xml", feed(), StandardCharsets.UTF_8);
			} else if (path.equals("/maps/api/geocode/json")) {
				send(ex, 200, "application/json", geocode(query.get("address")), StandardCharsets.UTF_8);
			} else {
				send(ex, 404, "text/plain", "Not Found", StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", e.toString(), StandardCharsets.UTF_8);
		}
	}

	private Station parseStation(String id) {
		try {
			return _stations.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The next departures at a station from the given local time, as the mobile departure monitor
	 * page lists them. An unknown station gets a page without the departure list.
	 */
	private String departurePage(Station station, LocalDateTime time) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<title>Abfahrtsmonitor</title></head><body>\n<div data-role=\"content\">\n");
		if (station == null) {
			sb.append("<ul data-role=\"listview\"><li data-role=\"list-divider\"><p>Haltestelle nicht gefunden</p>"
					+ "</li></ul>\n</div></body></html>\n");
			return sb.toString();
		}
		long t = minutes(time);
		List<Object[]> departures = new ArrayList<Object[]>();
		for (Variant v : _variants) {
			int k = v.indexOf(station);
			if (k < 0 || k == v.stops.length - 1) {
				continue;
			}
			long dep = v.next(k, t);
			for (int i = 0; i < DEPARTURES_PER_PAGE; i++, dep += v.headway) {
				departures.add(new Object[] { dep, v });
			}
		}
		departures.sort(Comparator.comparingLong((Object[] d) -> (Long) d[0]));
		sb.append("<ul data-role=\"listview\">\n<li data-role=\"list-divider\"><p>").append(station.name)
				.append("</p></li>\n<li data-role=\"list-divider\"><p>").append(germanDate(time))
				.append("</p></li>\n");
		for (Object[] d : departures.subList(0, Math.min(DEPARTURES_PER_PAGE, departures.size()))) {
			LocalDateTime dep = time((Long) d[0]);
			Variant v = (Variant) d[1];
			sb.append("<li><a href=\"#\"><img src=\"/img/pikto_").append(v.type).append(".png\" alt=\"\"/>")
					.append("<div><div class=\"ui-block-a\"><p><strong>").append(v.number)
					.append("</strong></p><p>").append(v.direction).append("</p></div>")
					.append("<div class=\"ui-block-b\"><p><strong>").append(clock(dep)).append(" Uhr</strong></p><p>")
					.append(String.format("%02d.%02d.%04d", dep.getDayOfMonth(), dep.getMonthValue(), dep.getYear()))
					.append("</p></div></div></a></li>\n");
		}
		sb.append("</ul>\n</div></body></html>\n");
		return sb.toString();
	}

	/**
	 * Stations whose name or city holds the term, ignoring case, as "s|id|city|name".
	 */
	private String autocomplete(String term) {
		List<String> entries = new ArrayList<String>();
		String t = term == null ? "" : term.toLowerCase(Locale.GERMAN);
		for (Station s : _stations.values()) {
			if (s.name.toLowerCase(Locale.GERMAN).contains(t) || s.city.toLowerCase(Locale.GERMAN).contains(t)) {
				entries.add("s|" + s.id + "|" + s.city + "|" + s.name);
			}
		}
		return jsonArray(entries);
	}

	/**
	 * The NAV4 coordinates of "longitude-latitude", then the close stations as "id|name|metres",
	 * nearest first.
	 */
	private String geolocation(String id) {
		int split = 1;
		while (id.charAt(split) != '-' || id.charAt(split - 1) == 'E') {
			split++;
		}
		double lon = Double.parseDouble(id.substring(0, split));
		double lat = Double.parseDouble(id.substring(split + 1));
		List<String> entries = new ArrayList<String>();
		entries.add("coord:" + Math.round(4570000 + (lon - 13) * 70000) + ":" + Math.round((lat - 46.54) * 111000)
				+ ":NAV4");
		List<Station> close = new ArrayList<Station>();
		for (Station s : _stations.values()) {
			if (distance(lat, lon, s) <= CLOSE_RADIUS) {
				close.add(s);
			}
		}
		close.sort(Comparator.comparingDouble((Station s) -> distance(lat, lon, s)));
		for (Station s : close.subList(0, Math.min(MAX_CLOSE, close.size()))) {
			entries.add(s.id + "|" + s.name + "|" + Math.round(distance(lat, lon, s)));
		}
		return jsonArray(entries);
	}

	/** A station id or "coord:x:y:NAV4". */
	private Place mobilePlace(String id) {
		if (id != null && id.endsWith(":NAV4")) {
			String[] f = id.split(":");
			return place(46.54 + Double.parseDouble(f[2]) / 111000, 13 + (Double.parseDouble(f[1]) - 4570000) / 70000);
		}
		return place(parseStation(id));
	}

	/**
	 * The routes from the given time as the mobile connections page lists them: per route its
	 * duration and changes, per ride the pictogram (none for a walk), line and direction, and the
	 * start and end stop with id, date and time.
	 */
	private String connectionsPage(Place origin, Place destination, LocalDateTime time) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<title>Verbindungen</title></head><body>\n<div data-role=\"content\">\n<ul data-role=\"listview\">\n"
				+ "<li data-role=\"list-divider\"><p>").append(germanDate(time)).append("</p></li>\n");
		for (List<Leg> trip : trips(origin, destination, minutes(time), true, 3)) {
			sb.append("<li class=\"route\"><p class=\"summary\"><strong>").append(duration(trip))
					.append("</strong> ").append(changes(trip)).append(" Umstiege</p>\n");
			for (Leg leg : trip) {
				sb.append("<div class=\"ride\">");
				if (leg.variant != null) {
					sb.append("<img src=\"/img/pikto_").append(leg.variant.type).append(".png\" alt=\"\"/>")
							.append("<p class=\"vehicle\"><strong>").append(leg.variant.number).append("</strong> ")
							.append(leg.variant.direction).append("</p>");
				} else {
					sb.append("<p class=\"vehicle\"><strong></strong> Fußweg</p>");
				}
				Station start = leg.variant != null ? leg.variant.stops[leg.from] : leg.from == 0 ? leg.station : null;
				Station end = leg.variant != null ? leg.variant.stops[leg.to] : leg.from == 1 ? leg.station : null;
				sb.append(mobileStop("start", start, leg.dep)).append(mobileStop("end", end, leg.arr)).append("</div>\n");
			}
			sb.append("</li>\n");
		}
		sb.append("</ul>\n</div></body></html>\n");
		return sb.toString();
	}

	private String mobileStop(String cls, Station s, long minutes) {
		LocalDateTime t = time(minutes);
		return "<p class=\"" + cls + "\" data-id=\"" + (s == null ? -1 : s.id) + "\"><strong>"
				+ String.format("%02d.%02d.%04d ", t.getDayOfMonth(), t.getMonthValue(), t.getYear()) + clock(t)
				+ "</strong> " + (s == null ? "" : s.name) + "</p>";
	}

	private String feed() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n"
				+ "<title>Fahrplanänderungen</title><link>http://www.vvo-online.de/</link>"
				+ "<description>Aktuelle Meldungen</description>\n");
		for (String[] d : _disturbances) {
			sb.append("<item><title>").append(xml(d[0])).append("</title><link>").append(xml(d[1]))
					.append("</link><description>").append(xml(d[2])).append("</description></item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	/**
	 * results[0].geometry.location of the data file's address that equals the query or begins
	 * with it, ignoring case; no results otherwise.
	 */
	private String geocode(String address) {
		// A missing or blank address gives ZERO_RESULTS here, where Google's geocoding service
		// answers INVALID_REQUEST.
		String a = address == null ? "" : address.trim().toLowerCase(Locale.GERMAN);
		for (String[] place : _addresses) {
			// This matches only a case-blind prefix of a data file address, and each result holds
			// only formatted_address and geometry.location, whereas Google's geocoder resolves
			// free text and also returns fields such as address_components and place_id.
			if (!a.isEmpty() && place[0].toLowerCase(Locale.GERMAN).startsWith(a)) {
				return "{\"results\":[{\"formatted_address\":\"" + place[0] + "\",\"geometry\":{\"location\":"
						+ "{\"lat\":" + place[1] + ",\"lng\":" + place[2] + "}}}],\"status\":\"OK\"}";
			}
		}
		return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
	}

	// ---------------------------------------------------------------- port 8080

	private void handleEFA(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = parseQuery(
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
					StandardCharsets.ISO_8859_1);
			if (path.equals("/standard/XML_DM_REQUEST") && "stopID".equals(form.get("type_dm"))) {
				send(ex, 200, "text/xml", stationInformation(parseStation(form.get("name_dm"))),
						StandardCharsets.ISO_8859_1);
			} else if (path.equals("/standard/XML_DM_REQUEST")) {
				send(ex, 200, "text/xml", stationSearch(form.get("name_dm")), StandardCharsets.ISO_8859_1);
			} else if (path.equals("/standard/XML_TRIP_REQUEST2")) {
				send(ex, 200, "text/xml", trip(form), StandardCharsets.ISO_8859_1);
			} else {
				send(ex, 404, "text/plain", "Not Found", StandardCharsets.ISO_8859_1);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", e.toString(), StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * The station's place and name and the lines that serve it, one per line and direction.
	 */
	private String stationInformation(Station s) {
		StringBuilder sb = new StringBuilder(efaHead("0")).append("<itdDepartureMonitorRequest>\n<itdOdv type=\"stop\">");
		if (s != null) {
			sb.append("<itdOdvPlace><odvPlaceElem>").append(xml(s.city)).append("</odvPlaceElem></itdOdvPlace>")
					.append("<itdOdvName><odvNameElem stopID=\"").append(s.id).append("\">").append(xml(s.name))
					.append("</odvNameElem></itdOdvName>");
		}
		sb.append("</itdOdv>\n<itdServingLines>\n");
		for (Variant v : _variants) {
			int k = s == null ? -1 : v.indexOf(s);
			if (k >= 0 && k < v.stops.length - 1) {
				sb.append("<itdServingLine motType=\"").append(TYPES.get(v.type)[1]).append("\" destID=\"")
						.append(v.stops[v.stops.length - 1].id).append("\" symbol=\"").append(xml(v.number))
						.append("\" direction=\"").append(xml(v.direction)).append("\"/>\n");
			}
		}
		return sb.append("</itdServingLines>\n</itdDepartureMonitorRequest>\n</itdRequest>\n").toString();
	}

	/**
	 * Stations whose name holds the searched name, ignoring case, with a match quality: 1000 for
	 * the same name, 900 for a name that begins with it, 800 otherwise.
	 */
	private String stationSearch(String name) {
		String n = name == null ? "" : name.trim().toLowerCase(Locale.GERMAN);
		StringBuilder sb = new StringBuilder(efaHead("0"))
				.append("<itdDepartureMonitorRequest>\n<itdOdv type=\"any\"><itdOdvName>\n");
		for (Station s : _stations.values()) {
			String sn = s.name.toLowerCase(Locale.GERMAN);
			if (!n.isEmpty() && sn.contains(n)) {
				int quality = sn.equals(n) ? 1000 : sn.startsWith(n) ? 900 : 800;
				sb.append("<odvNameElem stopID=\"").append(s.id).append("\" matchQuality=\"").append(quality)
						.append("\">").append(xml(s.city + ", " + s.name)).append("</odvNameElem>\n");
			}
		}
		return sb.append("</itdOdvName></itdOdv>\n</itdDepartureMonitorRequest>\n</itdRequest>\n").toString();
	}

	/**
	 * A new trip search, or with command=tripNext / tripPrev the later / earlier routes of the
	 * session's last answer.
	 */
	private String trip(Map<String, String> form) {
		int count = Integer.parseInt(form.getOrDefault("calcNumberOfTrips", "3"));
		String command = form.get("command");
		String sessionId = form.getOrDefault("sessionID", "0");
		Session session;
		List<List<Leg>> trips;
		synchronized (_sessions) {
			session = _sessions.get(sessionId);
			if (command != null && session != null) {
				if (command.equals("tripNext")) {
					List<Leg> last = session.trips.get(session.trips.size() - 1);
					trips = trips(session.origin, session.destination, last.get(0).dep + 1, true, count);
				} else {
					List<Leg> first = session.trips.get(0);
					trips = trips(session.origin, session.destination, first.get(first.size() - 1).arr - 1, false,
							count);
				}
			} else if (command != null) {
				trips = new ArrayList<List<Leg>>();
			} else {
				session = new Session();
				session.origin = efaPlace(form.get("type_origin"), form.get("name_origin"));
				session.destination = efaPlace(form.get("type_destination"), form.get("name_destination"));
				sessionId = "VVO" + (++_sessionCount);
				_sessions.put(sessionId, session);
				LocalDateTime time = LocalDateTime.now();
				if (form.containsKey("itdDateYear")) {
					time = LocalDateTime.of(Integer.parseInt(form.get("itdDateYear")),
							Integer.parseInt(form.get("itdDateMonth")), Integer.parseInt(form.get("itdDateDay")),
							Integer.parseInt(form.get("itdTimeHour")), Integer.parseInt(form.get("itdTimeMinute")));
				}
				trips = trips(session.origin, session.destination, minutes(time),
						!"arr".equals(form.get("itdTripDateTimeDepArr")), count);
			}
			if (session != null && !trips.isEmpty()) {
				session.trips = trips;
			}
		}
		StringBuilder sb = new StringBuilder(efaHead(sessionId)).append("<itdTripRequest requestID=\"1\">\n<itdItinerary>\n<itdRouteList>\n");
		for (List<Leg> trip : trips) {
			sb.append("<itdRoute publicDuration=\"").append(duration(trip)).append("\" changes=\"")
					.append(changes(trip)).append("\">\n");
			for (Leg leg : trip) {
				sb.append("<itdPartialRoute timeMinute=\"").append(leg.arr - leg.dep).append("\">\n");
				if (leg.variant != null) {
					Variant v = leg.variant;
					sb.append(efaPoint(v.stops[leg.from], 0, 0, leg.dep)).append(efaPoint(v.stops[leg.to], 0, 0, leg.arr))
							.append("<itdMeansOfTransport name=\"").append(xml(TYPES.get(v.type)[2] + " " + v.number))
							.append("\" productName=\"").append(xml((String) TYPES.get(v.type)[2])).append("\" symbol=\"")
							.append(xml(v.number)).append("\" destination=\"").append(xml(v.direction))
							.append("\" type=\"").append(TYPES.get(v.type)[0]).append("\"/>\n<itdStopSeq>\n");
					for (int i = leg.from; i <= leg.to; i++) {
						Station s = v.stops[i];
						long at = leg.dep + v.minutes[i] - v.minutes[leg.from];
						sb.append("<itdPoint stopID=\"").append(s.id).append("\" name=\"").append(xml(s.city + " " + s.name))
								.append("\" x=\"").append(micro(s.lon)).append("\" y=\"").append(micro(s.lat)).append("\">")
								.append(efaTime(at)).append(efaTime(at)).append("</itdPoint>\n");
					}
					sb.append("</itdStopSeq>\n<itdPathCoordinates><itdCoordinateBaseElemList>\n");
					for (int i = leg.from; i <= leg.to; i++) {
						sb.append("<itdCoordinateBaseElem><x>").append(micro(v.stops[i].lon)).append("</x><y>")
								.append(micro(v.stops[i].lat)).append("</y></itdCoordinateBaseElem>\n");
					}
					sb.append("</itdCoordinateBaseElemList></itdPathCoordinates>\n");
				} else {
					Station s = leg.station;
					sb.append(leg.from == 0 ? efaPoint(s, 0, 0, leg.dep) : efaPoint(null, leg.lat, leg.lon, leg.dep))
							.append(leg.from == 1 ? efaPoint(s, 0, 0, leg.arr) : efaPoint(null, leg.lat, leg.lon, leg.arr))
							.append("<itdMeansOfTransport name=\"Fussweg\" productName=\"Fussweg\" symbol=\"\" destination=\"\" type=\"100\"/>\n");
				}
				sb.append("</itdPartialRoute>\n");
			}
			sb.append(fare(trip)).append("</itdRoute>\n");
		}
		return sb.append("</itdRouteList>\n</itdItinerary>\n</itdTripRequest>\n</itdRequest>\n").toString();
	}

	/**
	 * The single ticket for the tariff zones of the trip's stops, in the order the trip enters them:
	 * one zoneElem per zone.
	 */
	private String fare(List<Leg> trip) {
		Set<Integer> zones = new LinkedHashSet<Integer>();
		for (Leg leg : trip) {
			for (int i = leg.from; leg.variant != null && i <= leg.to; i++) {
				zones.add(leg.variant.stops[i].zone);
			}
		}
		String[] fare = _fares.get(zones.size());
		StringBuilder sb = new StringBuilder("<itdFare><itdSingleTicket fareAdult=\"").append(fare[0])
				.append("\" fareChild=\"").append(fare[1]).append("\"><itdTariffzones>");
		for (int zone : zones) {
			sb.append("<zoneElem>").append(zone).append("</zoneElem>");
		}
		return sb.append("</itdTariffzones></itdSingleTicket></itdFare>\n").toString();
	}

	/** stopID, or coordinates "lon*100000:lat*100000:WGS84[...]:..." */
	private Place efaPlace(String type, String name) {
		if ("coord".equals(type)) {
			String[] f = name.split(":");
			return place(Double.parseDouble(f[1]) / 100000, Double.parseDouble(f[0]) / 100000);
		}
		return place(parseStation(name));
	}

	/** A trip's start or end point; without a station it is a place by its coordinates. */
	private String efaPoint(Station s, double lat, double lon, long minutes) {
		return "<itdPoint stopID=\"" + (s == null ? -1 : s.id) + "\" nameWO=\"" + (s == null ? "" : xml(s.name))
				+ "\" locality=\"" + (s == null ? "" : xml(s.city)) + "\" x=\"" + micro(s == null ? lon : s.lon)
				+ "\" y=\"" + micro(s == null ? lat : s.lat) + "\">\n" + efaTime(minutes)
				+ efaTime(minutes).replace("itdDateTime>", "itdDateTimeTarget>") + "</itdPoint>\n";
	}

	private String efaTime(long minutes) {
		LocalDateTime t = time(minutes);
		return "<itdDateTime><itdDate day=\"" + t.getDayOfMonth() + "\" month=\"" + t.getMonthValue() + "\" year=\""
				+ t.getYear() + "\"/><itdTime hour=\"" + t.getHour() + "\" minute=\"" + t.getMinute()
				+ "\"/></itdDateTime>";
	}

	private String efaHead(String sessionId) {
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<itdRequest version=\"9.0\" language=\"de\" sessionID=\""
				+ sessionId + "\">\n";
	}

	// ---------------------------------------------------------------- trip planning

	private Place place(Station s) {
		Place p = new Place();
		p.station = s;
		return p;
	}

	/** Coordinates, with the nearest station and the minutes to walk there. */
	private Place place(double lat, double lon) {
		Place p = new Place();
		p.coordinate = true;
		p.lat = lat;
		p.lon = lon;
		for (Station s : _stations.values()) {
			if (p.station == null || distance(lat, lon, s) < distance(lat, lon, p.station)) {
				p.station = s;
			}
		}
		p.walk = (int) Math.ceil(distance(lat, lon, p.station) / WALK_SPEED);
		return p;
	}

	/**
	 * Up to count trips, a direct line where one serves both stations, else with one change. A
	 * departure search gives the earliest arrivals of the trips leaving at t or later, each one
	 * leaving after the one before; an arrival search gives the latest departures of the trips
	 * arriving at t or earlier, in time order.
	 */
	private List<List<Leg>> trips(Place origin, Place destination, long t, boolean departure, int count) {
		List<List<Leg>> trips = new ArrayList<List<Leg>>();
		if (origin.station == null || destination.station == null || origin.station == destination.station) {
			return trips;
		}
		List<Leg[]> patterns = patterns(origin.station, destination.station);
		for (int n = 0; n < count && !patterns.isEmpty(); n++) {
			List<Leg> best = null;
			for (Leg[] pattern : patterns) {
				List<Leg> trip = departure ? forward(pattern, t + origin.walk) : backward(pattern, t - destination.walk);
				if (best == null || compare(trip, best, departure) < 0) {
					best = trip;
				}
			}
			trips.add(best);
			t = departure ? best.get(0).dep - origin.walk + 1 : best.get(best.size() - 1).arr + destination.walk - 1;
		}
		if (!departure) {
			Collections.reverse(trips);
		}
		for (List<Leg> trip : trips) {
			walks(trip, origin, destination);
		}
		return trips;
	}

	/**
	 * Below 0 when trip a is the better one: for a departure search the earlier arrival, then fewer
	 * changes, then the later departure; for an arrival search the later departure, then fewer
	 * changes, then the earlier arrival.
	 */
	private static int compare(List<Leg> a, List<Leg> b, boolean departure) {
		long arrival = a.get(a.size() - 1).arr - b.get(b.size() - 1).arr;
		long leaving = b.get(0).dep - a.get(0).dep;
		long c = departure ? arrival : leaving;
		if (c == 0) {
			c = a.size() - b.size();
		}
		if (c == 0) {
			c = departure ? leaving : arrival;
		}
		return Long.signum(c);
	}

	/** The ways from one station to another with at most one change, as legs without times. */
	private List<Leg[]> patterns(Station from, Station to) {
		List<Leg[]> patterns = new ArrayList<Leg[]>();
		for (Variant v1 : _variants) {
			int i = v1.indexOf(from);
			if (i < 0) {
				continue;
			}
			int direct = v1.indexOf(to);
			if (direct > i) {
				patterns.add(new Leg[] { leg(v1, i, direct) });
				continue;
			}
			for (int j = i + 1; j < v1.stops.length; j++) {
				for (Variant v2 : _variants) {
					int k = v2.indexOf(v1.stops[j]), l = v2.indexOf(to);
					if (!v2.number.equals(v1.number) && k >= 0 && l > k) {
						patterns.add(new Leg[] { leg(v1, i, j), leg(v2, k, l) });
					}
				}
			}
		}
		return patterns;
	}

	private static Leg leg(Variant v, int from, int to) {
		Leg leg = new Leg();
		leg.variant = v;
		leg.from = from;
		leg.to = to;
		return leg;
	}

	private static List<Leg> forward(Leg[] pattern, long t) {
		List<Leg> trip = new ArrayList<Leg>();
		for (Leg p : pattern) {
			Leg leg = leg(p.variant, p.from, p.to);
			leg.dep = p.variant.next(p.from, t);
			leg.arr = leg.dep + p.variant.minutes[p.to] - p.variant.minutes[p.from];
			trip.add(leg);
			t = leg.arr + CHANGE_MINUTES;
		}
		return trip;
	}

	private static List<Leg> backward(Leg[] pattern, long t) {
		List<Leg> trip = new ArrayList<Leg>();
		for (int i = pattern.length - 1; i >= 0; i--) {
			Leg p = pattern[i];
			Leg leg = leg(p.variant, p.from, p.to);
			leg.arr = p.variant.previous(p.to, t);
			leg.dep = leg.arr - p.variant.minutes[p.to] + p.variant.minutes[p.from];
			trip.add(0, leg);
			t = leg.dep - CHANGE_MINUTES;
		}
		return trip;
	}

	/** Adds the walks from a start and to an end given by coordinates. */
	private static void walks(List<Leg> trip, Place origin, Place destination) {
		if (origin.coordinate) {
			Leg walk = new Leg();
			walk.station = origin.station;
			walk.from = 1;
			walk.lat = origin.lat;
			walk.lon = origin.lon;
			walk.arr = trip.get(0).dep;
			walk.dep = walk.arr - origin.walk;
			trip.add(0, walk);
		}
		if (destination.coordinate) {
			Leg walk = new Leg();
			walk.station = destination.station;
			walk.from = 0;
			walk.lat = destination.lat;
			walk.lon = destination.lon;
			walk.dep = trip.get(trip.size() - 1).arr;
			walk.arr = walk.dep + destination.walk;
			trip.add(walk);
		}
	}

	private static int changes(List<Leg> trip) {
		int rides = 0;
		for (Leg leg : trip) {
			if (leg.variant != null) {
				rides++;
			}
		}
		return Math.max(0, rides - 1);
	}

	private static String duration(List<Leg> trip) {
		long d = trip.get(trip.size() - 1).arr - trip.get(0).dep;
		return String.format("%02d:%02d", d / 60, d % 60);
	}

	// ---------------------------------------------------------------- helpers

	/** Metres between a point and a station. */
	private static double distance(double lat, double lon, Station s) {
		double x = Math.toRadians(s.lon - lon) * Math.cos(Math.toRadians((s.lat + lat) / 2));
		double y = Math.toRadians(s.lat - lat);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	private static long minutes(LocalDateTime time) {
		return time.toEpochSecond(ZoneOffset.UTC) / 60;
	}

	private static LocalDateTime time(long minutes) {
		return LocalDateTime.ofEpochSecond(minutes * 60, 0, ZoneOffset.UTC);
	}

	private static String clock(LocalDateTime t) {
		return String.format("%02d:%02d", t.getHour(), t.getMinute());
	}

	private static String germanDate(LocalDateTime t) {
		return DAYS[t.getDayOfWeek().getValue() - 1] + ", " + t.getDayOfMonth() + ". " + MONTHS[t.getMonthValue() - 1]
				+ " " + t.getYear();
	}

	private static long micro(double degrees) {
		return Math.round(degrees * 1000000);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String jsonArray(List<String> entries) {
		StringBuilder sb = new StringBuilder("[");
		for (String e : entries) {
			sb.append(sb.length() > 1 ? "," : "").append('"').append(e.replace("\\", "\\\\").replace("\"", "\\\""))
					.append('"');
		}
		return sb.append(']').toString();
	}

	private static Map<String, String> parseQuery(String query, Charset charset) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, String body, Charset charset)
			throws IOException {
		byte[] bytes = body.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=" + charset.name());
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
