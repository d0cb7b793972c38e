/*
 * Stores the given points as favourites and, when exactly two are stored, links them as a route.
 * The points are saved in argument order, and the first id becomes the route's start and the
 * second its end. Nothing is reported back. The result is always null.
 */
package de.fendelia.android.ddtram.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.CloseStationPoint;

import java.util.ArrayList;
import java.util.List;

public class AsyncUsageSaver extends AsyncTask<AbstractPoint, Void, Object> {
	
	/* Attributes */
	private Context _context;

	public AsyncUsageSaver(Context context) {
		this._context = context;
	}

	@Override
	protected Object doInBackground(AbstractPoint... params) {
		FavoritesDatasource ds = new FavoritesDatasource(this._context);
		List<Long> ids = new ArrayList<Long>();
		
		for(int i = 0; i < params.length; i++) {
			AbstractPoint p = params[i];
			
			if(p instanceof CloseStationPoint) {
				// Close-station points get a fixed localized subtitle before storage, replacing
				// whatever subtitle they had.
				p.setSubtitle(_context.getString(R.string.pointDefaultStation));
			}
			
			ds.open();
			long id = ds.addFavoritePoint(p);
			ds.close();
			
			// Only positive ids count as saved, so a failed insert leaves fewer ids in the list.
			if(id > 0) {
				ids.add(id);
			}
		}
		
		// A route needs exactly two saved points. One failed save out of two, or three saved
		// points, adds no route.
		if(ids.size() == 2) {
			ds.open();
			ds.addFavouriteRoute(ids.get(0), ids.get(1));
			ds.close();
		}
		
		return null;
	}

}
