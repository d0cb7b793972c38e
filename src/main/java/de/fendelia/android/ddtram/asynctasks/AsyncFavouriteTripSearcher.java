/*
 * Looks up the stored favourite trip targets for a single starting point from the favourites
 * database in the background. It passes the list to the listener on the main thread.
 */
package de.fendelia.android.ddtram.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;

import java.util.List;

public class AsyncFavouriteTripSearcher extends
		AsyncTask<AbstractPoint, Void, List<AbstractPoint>> {
	
	/* Attributes */
	private IFavouriteTripSearchListener _listener;
	private Context _context;

	public AsyncFavouriteTripSearcher(Context context,
			IFavouriteTripSearchListener listener) {
		this._context = context;
		this._listener = listener;
	}

	@Override
	protected List<AbstractPoint> doInBackground(AbstractPoint... params) {	
		// Any argument count other than one returns null without touching the database, and the
		// listener then receives null.
		if (params.length == 1) {
			FavoritesDatasource ds = new FavoritesDatasource(this._context);
			// The datasource is opened and closed around this single query, so no connection stays
			// open after the task.
			ds.open();
			List<AbstractPoint> targets = ds.getFavoriteTripTargets(params[0]);
			ds.close();
			return targets;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(List<AbstractPoint> result) {		
		if (this._listener != null) {
			this._listener.onTargetFound(result);
		}
	}

}
