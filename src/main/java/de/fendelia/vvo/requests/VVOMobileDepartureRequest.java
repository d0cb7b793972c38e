package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responsehandling.VVOMobileDepartureResponseHandler;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class VVOMobileDepartureRequest extends IVVORequest {
    
    private static final String REQUEST_URI = "http://www.vvo-mobil.de/de/";
    private String _requestString;
    
    /**
     * Requests the current departures of a station
     * @param vvoId station id
     */
    public VVOMobileDepartureRequest(long vvoId) {
        // Without a time, t=1 is sent and the id goes in a query parameter.
        _requestString = "abfahrtsmonitor/abfahrten.do?t=1&id=" + vvoId;
    }

    /**
     * Requests the departures of a station from a given date/time on
     * @param vvoId station id
     * @param calendar date/time of the departures, sent as local time in seconds
     */
    public VVOMobileDepartureRequest(long vvoId, Calendar calendar) {
        // Seconds of local wall-clock time: the zone offset at that instant, including daylight
        // saving, is added to UTC millis. Example: 1000000000000 ms with a +3600000 offset gives
        // 1000003600.
        long time = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / 1000;
        _requestString = "abfahrtsmonitor/abfahrten.do/" + vvoId + "?t=" + time;
    }

    @Override
    public HttpUriRequest getHttpRequest() throws IOException {
        return new HttpGet(REQUEST_URI + _requestString);
    }

    @Override
    public IResponseHandler getResponseHandler() {
        return new VVOMobileDepartureResponseHandler();
    }

    @Override
    public String getUserAgent() {
        return "FahrInfoDresden/2.1 CFNetwork/548.0.4 Darwin/11.0.0";
    }

}
