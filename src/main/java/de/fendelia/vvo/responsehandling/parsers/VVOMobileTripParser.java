package de.fendelia.vvo.responsehandling.parsers;

import de.fendelia.vvo.models.TripRide;
import de.fendelia.vvo.models.TripRoute;
import de.fendelia.vvo.models.TripStop;
import de.fendelia.vvo.models.TripVehicle;
import de.fendelia.vvo.models.VehicleType;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads the routes of a connections page: one li.route per route, its summary holding the
 * duration and the number of changes, and one div.ride per ride with the vehicle and the start and
 * end stop. A ride without a pictogram is a walk.
 */
public class VVOMobileTripParser
{
	private long _time;
	private List<TripRoute> _routes = new ArrayList<TripRoute>();
	
	public void parse(InputStream in) throws IOException
	{
		_time = new Date().getTime();
		
		// The stream is decoded as UTF-8 whatever charset the page declares.
		Document doc = Jsoup.parse(in, "UTF-8", "");
		
		for (Element r : doc.select("li.route"))
		{
			TripRoute route = new TripRoute();
			Element summary = r.select("p.summary").get(0);
			route.setDuration(summary.select("strong").get(0).ownText());
			// The summary reads like "0 Umstiege": the first word is the number of changes.
			route.setChanges(Integer.parseInt(summary.ownText().trim().split(" ")[0]));
			
			for (Element e : r.select("div.ride"))
			{
				TripVehicle vehicle = new TripVehicle();
				Elements img = e.select("img[src*=pikto]");
				vehicle.setType(img.isEmpty() ? VehicleType.FUSSWEG : VehicleType.getType(img.get(0).attr("src")));
				Element line = e.select("p.vehicle").get(0);
				vehicle.setSymbol(line.select("strong").get(0).ownText());
				vehicle.setName(vehicle.getSymbol());
				vehicle.setDestination(line.ownText());
				
				TripRide ride = new TripRide();
				ride.setVehicle(vehicle);
				ride.setStartStop(parseStop(e.select("p.start").get(0)));
				ride.setEndStop(parseStop(e.select("p.end").get(0)));
				ride.setDuration((int) ((ride.getEndStop().getArrivingTime().getTimeInMillis() - ride.getStartStop()
						.getDepartureTime().getTimeInMillis()) / 60000));
				route.addRide(ride);
			}
			_routes.add(route);
		}
		
		_time = new Date().getTime() - _time;
	}
	
	/**
	 * A stop: its id in data-id, then "DD.MM.YYYY HH:MM" in strong and the name. The time is both
	 * its arrival and departure.
	 */
	private TripStop parseStop(Element e) throws IOException
	{
		TripStop stop = new TripStop();
		stop.setId(Long.parseLong(e.attr("data-id")));
		stop.setName(e.ownText());
		Calendar time = Calendar.getInstance();
		try
		{
			time.setTime(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(e.select("strong").get(0).ownText()));
		}
		catch (ParseException ex)
		{
			throw new IOException(ex);
		}
		stop.setArrivingTime(time);
		stop.setDepartureTime(time);
		return stop;
	}
	
	public List<TripRoute> getRoutes()
	{
		return _routes;
	}
}
