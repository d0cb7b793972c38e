/*
 * Feeds an expandable list of trip connections: each group is one TripRoute from the TripResponse,
 * and its children are that route's TripRide legs. getGroupView sums up a route from its first leg
 * (line symbol, direction, start stop, departure time and a countdown), while getChildView shows
 * every leg with its stops and times. Both bind recycled rows through holder objects kept in the
 * view tag. Both pick a pictogram via getResource, whose result also decides whether a leg is
 * drawn as walking. The reminder button reports the group position to the listener, and addRoutes
 * refills the response in place before refreshing the list.
 */
package de.fendelia.android.ddtram.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.utils.CountdownValues;
import de.fendelia.vvo.models.TripRide;
import de.fendelia.vvo.models.TripRoute;
import de.fendelia.vvo.models.VehicleType;
import de.fendelia.vvo.responses.TripResponse;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.LinkedList;

public class TripAdapter extends BaseExpandableListAdapter {
    
    /**
     * The response list read by every count and getter; addRoutes refills this same object instead
     * of replacing the reference, so the caller that passed it in holds the new routes too.
     */
    private TripResponse _trips;
    private Context _context;
    /**
     * May be null; a reminder button click then does nothing.
     */
    private OnReminderClickListener _reminderListener;
    
    /**
     * Caches a group row's views so a recycled row skips findViewById; it is stored as the view
     * tag.
     */
    private class GroupHolder {
        public TextView destination;
        public TextView number;
        public TextView timeleft;
        public TextView departureTime;        
        public TextView textChanges;
        public TextView stationName;
        public TextView textDuration;
        public ImageView image;
        public TextView fixedDirection;
        public ImageButton buttonReminder;
    }
    
    private class ChildHolder {
        TextView departureDate;
        TextView departureStation;
        TextView arrivalDate;
        TextView arrivalStation;
        TextView vehicleInfo;
        TextView vehicleDirection;
        ImageView image;
        ImageView mapsIcon;
    }
    
    public static final int GROUP_TYPE_DEFAULT = 0;
    public static final int GROUP_TYPE_LATER = 1;
    public static final int GROUP_TYPE_EARLIER = 2;
    /**
     * Titles of the searched start and destination, shown on walking legs whose stop name is
     * blank.
     */
    private AbstractPoint _departure;
    private AbstractPoint _arrival;
    
    public TripAdapter(TripResponse result, Context context, AbstractPoint departure, AbstractPoint arrival, OnReminderClickListener listener) {
        _context = context;
        _trips = result;
        _departure = departure;
        _arrival = arrival;
        _reminderListener = listener;
    }        
    
    @Override
    public long getGroupId(int idx) {
        // Ids are just positions, which is why hasStableIds reports false.
        return idx;
    }

    @Override
    public int getGroupCount() {
        return _trips.size();
    }

    @Override
    public TripRoute getGroup(int idx) {
        return _trips.get(idx);
    }

    @Override
    public long getChildId(int groupIdx, int childIdx) {
        return childIdx;
    }

    @Override
    public int getChildrenCount(int groupIndex) {
        // Children are the legs of the route, in the order the route list holds them.
        return _trips.get(groupIndex).getRoute().size();
    }

    @Override
    public TripRide getChild(int groupIndex, int childIndex) {
        return _trips.get(groupIndex).getRoute().get(childIndex);
    }

    @Override
    public View getGroupView(int index, boolean isExpanded, View oldView, ViewGroup parent) {
        View view = oldView;
        final TripRoute route = getGroup(index);
        GroupHolder holder = null;
        // Final copy so the click listener below can capture the position.
        final int idx = index;
        
        
        // Only a fresh inflation builds a holder; a recycled view already carries one in its tag,
        // which is read back below either way.
        if(view == null) {
            view = LayoutInflater.from(_context).inflate(R.layout.trip_route_item, parent, false);
            holder = new GroupHolder();
            holder.number = (TextView) view.findViewById(R.id.textNumber);
            holder.destination = (TextView) view.findViewById(R.id.textDestination);
            holder.timeleft = (TextView) view.findViewById(R.id.textTimeleft);
            holder.departureTime = (TextView) view.findViewById(R.id.textDepartureTime);
            holder.textChanges = (TextView) view.findViewById(R.id.textChanges);
            holder.stationName = (TextView) view.findViewById(R.id.textStationName);
            holder.textDuration = (TextView) view.findViewById(R.id.textDuration);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.fixedDirection = (TextView) view.findViewById(R.id.textFixedDirection);
            holder.buttonReminder = (ImageButton) view.findViewById(R.id.buttonReminder);
            // A focusable button inside a list row takes focus away from the row, so it is made
            // non-focusable to keep the group header clickable for expanding.
            holder.buttonReminder.setFocusable(false);
            view.setTag(holder);
        }
        
        holder = (GroupHolder) view.getTag();
        // The first leg decides the header: a null, empty or blank symbol is treated as a walking
        // leg.
        String number = route.getRoute().getFirst().getVehicle().getSymbol();
        
        if(number == null || number.trim().equals("")) {
            holder.fixedDirection.setText(_context.getString(R.string.textWalk));
            holder.destination.setText("");
            holder.number.setText("");            
            // For a leading walk the shown station is where the second leg starts; with only one
            // leg the station text is not set here.
            if(route.getRoute().size() > 1) {
                holder.stationName.setText(route.getRoute().get(1).getStartStop().getName());
            }
        } else {
            holder.fixedDirection.setText(_context.getString(R.string.textDirection));  
            holder.destination.setText(route.getRoute().getFirst().getVehicle().getDestination());
            holder.number.setText(route.getRoute().getFirst().getVehicle().getSymbol());
            holder.stationName.setText(route.getRoute().getFirst().getStartStop().getName());
        }
                                           
        holder.textDuration.setText(route.getDuration());                     
        // Concatenating with an empty string turns the change count into text for setText.
        holder.textChanges.setText(route.getChanges() + "");
        
        // A new listener is set on every bind because the row may have been recycled from another
        // position; it reports the captured group index.
        holder.buttonReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_reminderListener != null) {
                    _reminderListener.onReminderClick(idx);
                }
            }
        });
        
        // The time shown is the first stop's arriving time, formatted as a short locale time and
        // also counted down from now.
        Calendar departure = route.getRoute().getFirst().getStartStop().getArrivingTime();              
        holder.departureTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(departure.getTime()));
        holder.timeleft.setText(buildTimeString(departure));
        
        int res = getResource(route.getRoute().getFirst().getVehicle().getType());
        
        if(res != 0) {
            holder.image.setImageResource(res);
        } else {
            holder.image.setImageBitmap(null);
        }
        
        
        return view;
    }

    /**
     * Builds a countdown label from now to date. Each of days, hours and minutes is added only
     * when above zero, with no separator between the parts. For example, 0 days, 2 hours and 5
     * minutes gives "2 " plus the hour label, followed directly by "5 " plus the minute label.
     * When no part is positive, the now label is returned instead.
     */
    private String buildTimeString(Calendar date) {
        
        CountdownValues values = new CountdownValues(Calendar.getInstance(), date);
        
        String day = _context.getString(R.string.monitorShortCutDay);
        String hour = _context.getString(R.string.monitorShortCutHour);
        String min = _context.getString(R.string.monitorShortCutMinute);
        String nows = _context.getString(R.string.monitorNow);
        
        StringBuilder sb = new StringBuilder();
        if(values.getDays() > 0) {
            sb.append(values.getDays()).append(' ').append(day);
        }
        
        if(values.getHours() > 0) {
            sb.append(values.getHours()).append(' ').append(hour); 
        }
        
        if(values.getMinutes() > 0) {
            sb.append(values.getMinutes()).append(' ').append(min);
        }
        
        if(sb.length() > 0) {
            return sb.toString();
        }
        
        sb.append(nows);
        
        return sb.toString();
    }
    
    /**
     * Maps a vehicle type to its pictogram. The walking pictogram is the starting value, so a null
     * type and any type not listed in the switch also get it; getChildView compares against that
     * id to choose its walking layout.
     */
    private int getResource(VehicleType type) {

        int resource = R.drawable.pikto_fussgaenger;
        
        if(type != null) {
            switch(type) {
            case FUSSWEG: 
                resource = R.drawable.pikto_fussgaenger;
                break;
            case ZUG: 
                resource = R.drawable.pikto_zug;
                break;
            case SBAHN:
                resource = R.drawable.pikto_s_bahn;
                break;
            case STRASSENBAHN: 
                resource = R.drawable.pikto_tram;
                break;
            case STADTBUS:
                resource = R.drawable.pikto_bus;
                break;
            case SCHWEBESEILBAHN:
                resource = R.drawable.pikto_schwebebahn;
                break;
            case STANDSEILBAHN:
                resource = R.drawable.pikto_standbahn;
                break;
            case SCHIFF:
                resource = R.drawable.pikto_faehre;
                break;
            default:
                break;
            }
        }
        
        return resource;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupIndex, int childIndex) {
        
        VehicleType type = getChild(groupIndex, childIndex).getVehicle().getType();
        
        // Walking legs, a null type (drawn as walking, see getResource) and the type whose value is
        // 99 are selectable. getChildView uses the same check to show the map icon.
        if(type == null || type == VehicleType.FUSSWEG || type.getValue() == 99) {
            return true;
        }
        
        return false;
    }

    @Override
    public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View oldView, ViewGroup parent) {        
        View view = oldView;
        // Same holder recycling as the group rows.
        if(oldView == null) {            
            view = LayoutInflater.from(_context).inflate(R.layout.trip_ride_item, parent, false);
            
            ChildHolder holder = new ChildHolder();
            holder.departureDate = (TextView) view.findViewById(R.id.textDepartureDate);
            holder.departureStation = (TextView) view.findViewById(R.id.textDepartureStation);
            holder.arrivalDate = (TextView) view.findViewById(R.id.textArrivalDate);
            holder.arrivalStation = (TextView) view.findViewById(R.id.textArrivalStation);
            holder.vehicleInfo = (TextView) view.findViewById(R.id.textVehicleInfo);
            holder.vehicleDirection = (TextView) view.findViewById(R.id.textVehicleDirection);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.mapsIcon = (ImageView) view.findViewById(R.id.imageViewMapIcon);            
            view.setTag(holder);
        }
        
        // One short time format, used for both the departure and the arrival of the leg.
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        
        ChildHolder holder = (ChildHolder) view.getTag();
        TripRide ride = getChild(groupIndex, childIndex);
        
        int resID = getResource(ride.getVehicle().getType());
        holder.image.setImageResource(resID);
        
        // Comparing with the walking pictogram treats null and unlisted types as walking too, not
        // only FUSSWEG.
        if(resID == R.drawable.pikto_fussgaenger) {
            holder.vehicleInfo.setText("");
            holder.vehicleDirection.setText(_context.getString(R.string.textWalk));
            
            // A blank stop name on a walk falls back to the searched start point's title; the end
            // stop below uses the arrival point the same way.
            if(ride.getStartStop().getName() == null || ride.getStartStop().getName().trim().equals("")) {
                holder.departureStation.setText(_departure.getTitle());
            } else {
                holder.departureStation.setText(ride.getStartStop().getName());
            }
            
            if(ride.getEndStop().getName() == null || ride.getEndStop().getName().trim().equals("")) {
                holder.arrivalStation.setText(_arrival.getTitle());
            } else {
                holder.arrivalStation.setText(ride.getEndStop().getName());
            }

            
            holder.departureDate.setText(dateFormat.format(ride.getStartStop().getDepartureTime().getTime()));
            holder.arrivalDate.setText(dateFormat.format(ride.getEndStop().getArrivingTime().getTime()));
            
            // The map icon follows the selectability rule, so a type drawn as walking that is
            // neither null, FUSSWEG nor value 99 shows no icon.
            if(isChildSelectable(groupIndex, childIndex)) {
                holder.mapsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mapsIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Vehicle legs hide the icon explicitly, since a recycled row may still show it from a
            // walking leg.
            holder.mapsIcon.setVisibility(View.INVISIBLE);
            holder.vehicleInfo.setText(ride.getVehicle().getSymbol());
            holder.vehicleDirection.setText(ride.getVehicle().getDestination());
            holder.departureStation.setText(ride.getStartStop().getName());
            holder.arrivalStation.setText(ride.getEndStop().getName());
            holder.departureDate.setText(dateFormat.format(ride.getStartStop().getDepartureTime().getTime()));
            holder.arrivalDate.setText(dateFormat.format(ride.getEndStop().getArrivingTime().getTime()));
        }
                
        return view;
    }
    
    /**
     * Replaces the content of the existing response rather than the reference, then
     * notifyDataSetChanged makes the list rebuild its group and child views.
     */
    public void addRoutes(LinkedList<TripRoute> result) {
        _trips.clear();
        _trips.addAll(result);
        notifyDataSetChanged();
    }   
}
