/*
 * Fixed HTTP header names and values, plus two alternative User-Agent strings.
 */
package de.fendelia.vvo;

public class VVOConstants {

	public static final String USER_AGENT_FAHRINFO = "FahrInfoDresden/2.1 CFNetwork/548.0.4 Darwin/11.0.0";
	public static final String USER_AGENT_DDTRAM = "DDTram/1.4.0 alpha";

	/**
	 * Form-encoded body type. No header-name constant for Content-Type is declared alongside it.
	 */
	public static final String CONTENT_TYPE_VAL = "application/x-www-form-urlencoded";
	public static final String ACCEPT_VAL = "*/*";
	public static final String ACCEPT_KEY = "Accept";
	public static final String CONNECTION_VAL = "keep-alive";
	public static final String CONNECTION_KEY = "Connection";
	public static final String ACCEPT_LANGUAGE_VAL = "de-de";
	public static final String ACCEPT_LANGUAGE_KEY = "Accept-Language";
	/**
	 * Offers gzip and deflate, so a server may send a compressed body.
	 */
	public static final String ACCEPT_ENCODING_VAL = "gzip, deflate";
	public static final String ACCEPT_ENCODING_KEY = "Accept-Encoding";

}
