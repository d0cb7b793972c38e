/*
 * Resolves a contact's postal address to coordinates off the main thread and reports the outcome
 * to a listener. doInBackground first asks the platform Geocoder for one match. Only if that
 * throws IOException does it fall back to an HTTP geocoding service, fetching JSON and reading the
 * first result's location. Any failure is returned as the Exception object instead of being
 * thrown, so onPostExecute can tell success (a ContactPoint) from error (an Exception) by type. It
 * routes either one to the listener on the main thread.
 */
package de.fendelia.android.ddtram.asynctasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import de.fendelia.android.ddtram.vvo.models.ContactPoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncContactGeoDecoder extends
		AsyncTask<ContactPoint, Void, Object> {
	/* Statics */
	private static final Logger log = LoggerFactory
			.getLogger(AsyncContactGeoDecoder.class);
	/**
	 * Incremented in onPreExecute and decremented in onPostExecute, both on the main thread, so it
	 * counts tasks that have started but not yet delivered a result.
	 */
	public static int RUNNING_INSTANCES = 0;

	/* Attributes */
	private Geocoder _coder;
	private IContactGeodecoderListener _listener;
	/**
	 * Set in doInBackground and read in onPostExecute so that onError can report which contact
	 * failed.
	 */
	private ContactPoint _contact;

	public AsyncContactGeoDecoder(final Context context,
			IContactGeodecoderListener listener) {
		this._coder = new Geocoder(context);
		this._listener = listener;
	}

	@Override
	protected void onPreExecute() {
		RUNNING_INSTANCES++;
	}

	@Override
	protected Object doInBackground(ContactPoint... params) {
		// Any other argument count, or a contact already geodecoded, falls through to return null,
		// and onPostExecute then notifies no one.
		if (params.length == 1) {
			this._contact = params[0];
			
			// Check whether this has already been geodecoded
			if (!_contact.isGeodecoded()) {
				
				// Try the platform geocoder first
				try {
					double lon, lat;

					List<Address> addresses = this._coder
							.getFromLocationName(this._contact.getAddress(), 1);
					// An empty result list makes get(0) throw IndexOutOfBoundsException. That is
					// not an IOException, so it skips the HTTP fallback and is returned by the
					// outer catch as an error.
					Address loc = addresses.get(0);

					lon = loc.getLongitude();
					lat = loc.getLatitude();
					
					// Set the coordinates to their representant in the contact
					this._contact.setLongitude(lon);
					this._contact.setLatitude(lat);
					
					// The contact is decoded successfully
					return this._contact;
				} catch (IOException ioe) {
					log.debug("Exception while geodecoding, trying alternative...");

					HttpGet httpget;
					
					try {
						// The address is URL-encoded as UTF-8 so spaces and umlauts survive as
						// query-string values. For example, "Hauptstraße 1" becomes
						// "Hauptstra%C3%9Fe+1".
						httpget = new HttpGet(
								"http://maps.google.com/maps/api/geocode/json?address="
										+ URLEncoder.encode(
												this._contact.getAddress(), "utf-8")
										+ "&sensor=false");

					} catch (UnsupportedEncodingException e) {
						return e;
					}

					// local Apache objects
					HttpClient client = new DefaultHttpClient();
					HttpResponse response;
					StringBuilder stringBuilder = new StringBuilder();
					
					// Context-local objects
					HttpEntity entity;
					InputStream stream;
					
					try {
						response = client.execute(httpget);
						entity = response.getEntity();
						stream = entity.getContent();
						
						int b;
						// Reads the response body one byte at a time until the stream signals end
						// with -1, appending each byte as one char.
						while ((b = stream.read()) != -1) {
							stringBuilder.append((char) b);
						}
					} catch (ClientProtocolException e) {
						return e;
					} catch (IOException e) {
						return e;
					}

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject = new JSONObject(stringBuilder.toString());
					} catch (JSONException e) {
						return e;
					}

					Double lon = 0d;
					Double lat = 0d;

					try {

						// Expects the response shape results[0].geometry.location.{lng,lat}. An
						// empty results array or a missing key throws JSONException, which is
						// returned as the error.
						lon = ((JSONArray) jsonObject.get("results"))
								.getJSONObject(0).getJSONObject("geometry")
								.getJSONObject("location").getDouble("lng");

						lat = ((JSONArray) jsonObject.get("results"))
								.getJSONObject(0).getJSONObject("geometry")
								.getJSONObject("location").getDouble("lat");
						
						// Set the coordinates to their representant in the contact
						this._contact.setLongitude(lon);
						this._contact.setLatitude(lat);

						// The contact is decoded successfully
						return this._contact;
					} catch (JSONException e1) {
						return e1;
					}
				} catch (Exception e) {
					return e;
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		RUNNING_INSTANCES--;
		
		// A null result, such as an already decoded contact or a wrong argument count, reaches
		// neither callback.
		if (_listener != null && result != null) {
			if (result instanceof Exception) {
				log.error("Error while geodecoding",
						(Exception) result);
				
				this._listener.onError((Exception) result,
						this._contact);
			} else if (result instanceof ContactPoint) {
				this._listener.onContactDecoded((ContactPoint) result);
			}
		}
	}

}
