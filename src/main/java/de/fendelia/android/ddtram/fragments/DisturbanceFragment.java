/*
 * Shows current service disturbances in a list and opens a disturbance's link when it is tapped.
 * onCreate starts one asynchronous request unless an adapter already exists, and the response
 * builds the adapter. The response and onCreateView can arrive in either order, so both call
 * updateDisturbanceList. It replaces the loading layer with the list only once both the view and
 * the adapter are present. A failed request shows a dialog whose button closes the activity.
 */
package de.fendelia.android.ddtram.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.adapters.DisturbanceItemAdapter;
import de.fendelia.android.ddtram.asynctasks.AsyncVVORequestTask;
import de.fendelia.android.ddtram.asynctasks.IVVOTaskListener;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.requests.VVODisturbancesRequest;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.VVODisturbancesResponse;

public class DisturbanceFragment extends FendeliaFragment implements AdapterView.OnItemClickListener
{
	private ListView _list;
	private DisturbanceItemAdapter _adapter;
	private View _loadingLayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// An adapter kept from an earlier onCreate means the data is already loaded, so no new
		// request is made.
		if(_adapter == null)
		{
			AsyncVVORequestTask task = new AsyncVVORequestTask(_activity, new IVVOTaskListener()
			{
				@Override
				public void onResult(IVVOResponse result)
				{
					// Other response types are ignored.
					if(result instanceof VVODisturbancesResponse)
					{
						_adapter = new DisturbanceItemAdapter(_activity, ((VVODisturbancesResponse)result).getDisturbances());
						updateDisturbanceList();
					}
				}

				@Override
				public void onError(VVORequestErrorCode code, String message, Exception exception)
				{
					// Without the list there is nothing to show, so the user is told why and the screen
					// is left.
					boolean unexpected = code == VVORequestErrorCode.UNEXPECTED_CONTENT;
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setTitle(unexpected ? R.string.vvo_request_unexpected_content_title : R.string.vvo_request_connect_timeout_title);
					builder.setMessage(unexpected ? R.string.vvo_request_unexpected_content_message : R.string.vvo_request_connect_timeout_message);
					builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							_activity.finish();
						}
					});
					builder.create().show();
				}
				
			});
			task.execute(new VVODisturbancesRequest());
		}
		// Covers the case where the adapter already existed; otherwise nothing happens until the
		// request finishes.
		updateDisturbanceList();
	}
	
	private void updateDisturbanceList()
	{
		// Either part may still be missing; whichever call supplies the second one makes the list
		// visible.
		if(_list != null && _adapter != null)
		{
			_list.setAdapter(_adapter);
			_list.setVisibility(View.VISIBLE);
			_loadingLayer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_disturbance, container, false);
		_list =(ListView)view.findViewById(R.id.listViewDisturbances);
		_loadingLayer = view.findViewById(R.id.loadingLayer);
		_list.setOnItemClickListener(this);
		updateDisturbanceList();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View item, int position, long id)
	{
		// The position indexes the adapter's items directly. The tapped disturbance's link is
		// parsed as a URI and handed to any app that can view it.
		String link = _adapter.getItem(position).getLink();
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(link));
    	startActivity(intent);
	}

}
