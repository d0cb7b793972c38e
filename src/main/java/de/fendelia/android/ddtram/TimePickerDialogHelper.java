package de.fendelia.android.ddtram;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;

public class TimePickerDialogHelper {

    /**
     * A dialog with a time picker set to the given time; the listener hears the chosen time.
     */
    public static AlertDialog getTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener,
            int hourOfDay, int minute, boolean is24HourView) {
        return new TimePickerDialog(context, listener, hourOfDay, minute, is24HourView);
    }
}
