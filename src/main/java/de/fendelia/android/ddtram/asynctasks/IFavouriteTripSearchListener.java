/*
 * Callback that receives the favourite trip targets found for a starting point.
 */
package de.fendelia.android.ddtram.asynctasks;

import de.fendelia.android.ddtram.vvo.models.AbstractPoint;

import java.util.List;

public interface IFavouriteTripSearchListener {
	/**
	 * May receive null when the search was given other than one point.
	 */
	public void onTargetFound(List<AbstractPoint> targets);
}
