package de.fendelia.android.ddtram.adapters;

/**
 * The position is the adapter row index of the toggled entry.
 */
public interface OnReminderClickListener {
    /**
     * Is invoked on trigger of the reminder toggle.
     *
     * @param position Index of list entry.
     */
    void onReminderClick(int position);
}
