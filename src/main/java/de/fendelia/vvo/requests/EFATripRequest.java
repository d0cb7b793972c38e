/*
 * Builds POST requests to the trip endpoint, either for a new trip search between two points or
 * for earlier or later trips following an earlier search. Each end of a new search is either a
 * stop id or a WGS84 coordinate, and the main constructor picks one of four prepareRequest
 * overloads from the two TripStation.isID values. Every overload rebuilds _content from scratch,
 * so the last prepareRequest call fixes the body. getHttpRequest sends _content unchanged, and
 * toString prints it.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.models.TripStation;
import de.fendelia.vvo.responsehandling.EFATripResponseHandler;
import de.fendelia.vvo.responsehandling.IResponseHandler;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class EFATripRequest extends IVVORequest {

    public static final String REQUEST_URI = "http://efa.vvo-online.de:8080/standard/XML_TRIP_REQUEST2";
    /**
     * Complete form-encoded body; assigned, not appended to, by each constructor and each
     * prepareRequest overload.
     */
    private String _content;

    /**
     * LATER maps to command=tripNext and EARLIER to tripPrev in the session-based constructor.
     */
    public enum ExtendedTripType {
        EARLIER, LATER
    };

    /**
     * ARRIVAL sends itdTripDateTimeDepArr=arr; DEPARTURE sends dep.
     */
    public enum DateSearchType {
        DEPARTURE, ARRIVAL
    };

    public EFATripRequest(TripStation srcStation, TripStation dstStation) {
        // Defaults to 3 trips with no date or time parameters in the body.
        this(srcStation, dstStation, 3, null, null);
    }

    public EFATripRequest(TripStation srcStation, TripStation dstStation, int amount) {
        this(srcStation, dstStation, amount, null, null);
    }

    public EFATripRequest(TripStation srcStation, TripStation dstStation, int amount, Calendar cal, DateSearchType st) {
        // Four cases: id to id, id to coordinate, coordinate to id, coordinate to coordinate; a
        // coordinate is passed as longitude first, then latitude.
        if (srcStation.isID()) {
            if (dstStation.isID()) {
                prepareRequest(srcStation.getId(), dstStation.getId(), amount, cal, st);
            } else {
                prepareRequest(srcStation.getId(), dstStation.getLongitude(),
                        dstStation.getLatitude(), amount, cal, st);
            }
        } else {
            if (dstStation.isID()) {
                prepareRequest(srcStation.getLongitude(), srcStation.getLatitude(),
                        dstStation.getId(), amount, cal, st);
            } else {
                prepareRequest(srcStation.getLongitude(), srcStation.getLatitude(),
                        dstStation.getLongitude(), dstStation.getLatitude(), amount, cal, st);
            }
        }
    }

    /**
     * Same as the full overload without the date block.
     */
    public void prepareRequest(double srcLongitude, double srcLatitude,
            double dstLongitude, double dstLatitude, int amount) {
        prepareRequest(srcLongitude, srcLatitude, dstLongitude, dstLatitude, amount, null, null);
    }

    public void prepareRequest(double srcLongitude, double srcLatitude,
            double dstLongitude, double dstLatitude, int amount, Calendar cal, DateSearchType st) {
        // Each overload starts the body with the same three parameters, which also drops any
        // earlier content.
        _content = "sessionID=0&calcNumberOfTrips=" + amount + "&language=de&";

        // The date block is written only when both the calendar and the search type are given; if
        // either is null, neither the date nor dep/arr is sent.
        if (cal != null && st != null) {
            // Calendar.MONTH counts from 0, hence the +1: March gives 2 and is sent as 3. Fields
            // are not zero-padded, so 9:05 is sent as itdTimeHour=9 and itdTimeMinute=5.
            _content += "itdDateYear=" + cal.get(Calendar.YEAR) + "&itdDateMonth="
                    + (cal.get(Calendar.MONTH) + 1) + "&itdDateDay="
                    + cal.get(Calendar.DAY_OF_MONTH) + "&itdTimeHour="
                    + cal.get(Calendar.HOUR_OF_DAY) + "&itdTimeMinute="
                    + cal.get(Calendar.MINUTE) + "&itdTripDateTimeDepArr="
                    + (st == DateSearchType.ARRIVAL ? "arr" : "dep") + "&";
        }

        // Degrees are multiplied by 100000 and cast to long, which truncates toward zero:
        // 13.755602 becomes 1375560. The brackets are already written as %5B and %5D because the
        // body is sent without further encoding.
        _content += "coordOutputFormat=WGS84&name_origin=" + (long)(srcLongitude * 100000)
                + ":" + (long)(srcLatitude * 100000) + ":WGS84%5Bggzhtxx%5D:FIGPSLocation&"
                + "type_origin=coord&" + "name_destination=" + (long)(dstLongitude * 100000)
                + ":" + (long)(dstLatitude * 100000) + ":WGS84%5Bggzhtxx%5D:FIGPSLocation&"
                + "type_destination=coord&" + "changeSpeed=normal";
    }

    /**
     * Stop id as origin and coordinate as destination, without the date block.
     */
    public void prepareRequest(long srcId, double dstLongitude, double dstLatitude, int amount) {
        prepareRequest(srcId, dstLongitude, dstLatitude, amount, null, null);
    }

    public void prepareRequest(long srcId, double dstLongitude, double dstLatitude, int amount, Calendar cal, DateSearchType st) {
        _content = "sessionID=0&calcNumberOfTrips=" + amount + "&language=de&";

        if (cal != null && st != null) {
            _content += "itdDateYear=" + cal.get(Calendar.YEAR) + "&itdDateMonth="
                    + (cal.get(Calendar.MONTH) + 1) + "&itdDateDay="
                    + cal.get(Calendar.DAY_OF_MONTH) + "&itdTimeHour="
                    + cal.get(Calendar.HOUR_OF_DAY) + "&itdTimeMinute="
                    + cal.get(Calendar.MINUTE) + "&itdTripDateTimeDepArr="
                    + (st == DateSearchType.ARRIVAL ? "arr" : "dep") + "&";
        }

        // A stop id is sent as the plain number with type_origin=stopID instead of the coordinate
        // string.
        _content += "coordOutputFormat=WGS84&name_origin=" + srcId + "&" + "type_origin=stopID&"
                + "name_destination=" + (long)(dstLongitude * 100000) + ":"
                + (long)(dstLatitude * 100000) + ":WGS84%5Bggzhtxx%5D:FIGPSLocation&"
                + "type_destination=coord&" + "changeSpeed=normal";
    }

    /**
     * Coordinate as origin and stop id as destination, without the date block.
     */
    public void prepareRequest(double srcLongitude, double srcLatitude, long dstId, int amount) {
        prepareRequest(srcLongitude, srcLatitude, dstId, amount, null, null);
    }

    public void prepareRequest(double srcLongitude, double srcLatitude, long dstId, int amount, Calendar cal, DateSearchType st) {
        _content = "sessionID=0&calcNumberOfTrips=" + amount + "&language=de&";

        if (cal != null && st != null) {
            _content += "itdDateYear=" + cal.get(Calendar.YEAR) + "&itdDateMonth="
                    + (cal.get(Calendar.MONTH) + 1) + "&itdDateDay="
                    + cal.get(Calendar.DAY_OF_MONTH) + "&itdTimeHour="
                    + cal.get(Calendar.HOUR_OF_DAY) + "&itdTimeMinute="
                    + cal.get(Calendar.MINUTE) + "&itdTripDateTimeDepArr="
                    + (st == DateSearchType.ARRIVAL ? "arr" : "dep") + "&";
        }

        _content += "coordOutputFormat=WGS84&name_origin=" + (long)(srcLongitude * 100000) + ":"
                + (long)(srcLatitude * 100000) + ":WGS84%5Bggzhtxx%5D:FIGPSLocation&"
                + "type_origin=coord&" + "name_destination=" + dstId + "&"
                + "type_destination=stopID&" + "changeSpeed=normal";
        System.out.println(_content);
    }

    /**
     * Both ends are stop ids, so no coordinate is scaled.
     */
    public void prepareRequest(long srcId, long dstId, int amount, Calendar cal, DateSearchType st) {
        _content = "sessionID=0&calcNumberOfTrips=" + amount + "&language=de&";

        if (cal != null && st != null) {
            _content += "itdDateYear=" + cal.get(Calendar.YEAR) + "&itdDateMonth="
                    + (cal.get(Calendar.MONTH) + 1) + "&itdDateDay="
                    + cal.get(Calendar.DAY_OF_MONTH) + "&itdTimeHour="
                    + cal.get(Calendar.HOUR_OF_DAY) + "&itdTimeMinute="
                    + cal.get(Calendar.MINUTE) + "&itdTripDateTimeDepArr="
                    + (st == DateSearchType.ARRIVAL ? "arr" : "dep") + "&";
        }

        // Both ends use type stopID; coordOutputFormat is still sent, as in the other overloads.
        _content += "coordOutputFormat=WGS84&name_origin=" + srcId + "&" + "type_origin=stopID&"
                + "name_destination=" + dstId + "&" + "type_destination=stopID&"
                + "changeSpeed=normal";
    }

    /**
     * Id-to-id search without the date block.
     */
    public void prepareRequest(long srcId, long dstId, int amount) {
        prepareRequest(srcId, dstId, amount, null, null);
    }

    /**
     * Requests more trips for an existing server session: sessionId is inserted without encoding,
     * tt must be non-null since equals is called on it, and the body ends with a trailing "&". It
     * does not use prepareRequest, so no origin or destination is sent.
     */
    public EFATripRequest(String sessionId, int amount, ExtendedTripType tt) {
        _content = "sessionID=" + sessionId + "&" + "requestID=1&"
                + "language=de&" + "calcNumberOfTrips=" + amount + "&"
                + "coordOutputFormat=WGS84&" + "command="
                + (tt.equals(ExtendedTripType.LATER) ? "tripNext" : "tripPrev") + "&"
                + "prevNextTripCount=0&";
    }

    @Override
    public HttpUriRequest getHttpRequest() throws IOException {
        HttpPost post = new HttpPost(REQUEST_URI);
        post.addHeader("Connection", "keep-alive");
        post.addHeader("Accept-Language", "de-de");
        post.addHeader("Accept","*/*");
        post.addHeader("Accept-Encoding", "gzip, deflate");
        // The body is already form-encoded by the constructor or prepareRequest and is sent as is.
        StringEntity content = new StringEntity(_content);
        content.setContentType("application/x-www-form-urlencoded");
        post.setEntity(content);
        return post;
    }

    @Override
    public IResponseHandler getResponseHandler() {
        return new EFATripResponseHandler();
    }

    @Override
    public String getUserAgent() {
        return "FahrInfoDresden/2.1 CFNetwork/548.0.4 Darwin/11.0.0";
    }

    /**
     * Puts one parameter on each line, e.g. "sessionID=0\ncalcNumberOfTrips=3\nlanguage=de...";
     * "&" has no special meaning as a regex.
     */
    @Override
    public String toString() {
        return _content.replaceAll("&", "\n");
    }

}
