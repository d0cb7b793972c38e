package de.fendelia.android.ddtram;

/**
 * These keys name values stored in a Bundle. Renaming a string stops values saved under the old
 * key from being read.
 */
public class Constants {

    /* Define keys as final static Strings which are used to save and retrieve key/values to a {@link android.os.Bundle}
     * to link widgets to persistent layer.
     */

    /* Status if the user use his contact data. */
    public static final String USE_CONTACTS = "use_contacts";
    /* Status if the user want to use gps. */
    public static final String USE_GPS = "use_gps";
    /* Status if the user want to use location tracking features. */
    public static final String USE_LOCATIONTRACKING = "use_location";

}
