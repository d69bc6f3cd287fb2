/*
 * Lists the routes for a selected delivery date in SelectRouteActivity. Each row shows the route's
 * deadline hour, number and description, and either a done icon or a progress bar of packed and
 * parked percentages. An alert icon turns orange or red as the deadline nears, using warning
 * limits read from the activity. Tapping a row stores its route control id in device preferences,
 * has the activity select the next packing note and rebinds all rows.
 */
package abs.pa.activity.adapters;

import abs.pa.R;
import abs.pa.activity.SelectRouteActivity;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PARouteControlDTO;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.RouteListViewHolder> {

    private int selectedPosition = 0;
    private List<PARouteControlDTO> routeList;
    private SelectRouteActivity activity;
    /**
     * Delivery date as a long, turned into a Date with Utils.fromLongToDate at each check.
     */
    private long selectedDeliveryDate;

    public RouteListAdapter(List<PARouteControlDTO> routeList, SelectRouteActivity activity, long selectedDeliveryDate){
        this.routeList = routeList;
        this.activity = activity;
        this.selectedDeliveryDate = selectedDeliveryDate;
    }


    @NonNull
    @Override
    public RouteListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_routes, viewGroup, false);
        return new RouteListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteListViewHolder routeListViewHolder, int position) {
        PARouteControlDTO paRouteControlDTO = routeList.get(position);
        // A deadline of 0 means none and leaves the field blank; 14 shows as "14:00".
        routeListViewHolder.txtDeadline.setText(paRouteControlDTO.getPackingDeadline() == 0 ? "" : paRouteControlDTO.getPackingDeadline() + ":00");
        setImageAlert(routeListViewHolder, paRouteControlDTO);
        routeListViewHolder.txtRouteNoAndDesc.setText(String.format(Locale.getDefault(), "%d %s", paRouteControlDTO.getRouteNumber(), paRouteControlDTO.getRouteDescription()));
        showProgress(routeListViewHolder, paRouteControlDTO);

        routeListViewHolder.itemView.setOnClickListener( view -> {
            // Captures the bind-time position, which can be stale if the list changes without a
            // rebind.
            setSelectedPosition(position);
            if(getSelectedItem() != null){
                PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.CURRENTSELECTEDROUTEID, String.valueOf(getSelectedItem().getRouteControlId()));
            }
            activity.selectNextPackingNote();
            notifyDataSetChanged();
        });
    }

    /**
     * Shows an alert only when the route has a deadline and a packing day, is not complete, and
     * either the delivery date is today or isFutureRoute holds. If the packing day is today and
     * the hours left exceed the red limit, the row gets orange when the hours left are within the
     * amber limit and no icon otherwise. Every other case gets red. For example, with a deadline
     * of 16 at hour 13 and limits of 1 and 4, 3 hours remain and the icon is orange.
     */
    private void setImageAlert(@NonNull RouteListViewHolder routeListViewHolder, PARouteControlDTO paRouteControlDTO) {
        routeListViewHolder.imageAlert.setVisibility(View.INVISIBLE);
        if(paRouteControlDTO.getPackingDeadline() != 0 && paRouteControlDTO.getPackingDay() != 0) {

            if(paRouteControlDTO.getPackedPercent() != PARouteControlDTO.PACKED_COMPLETED){

                if(isTodayRoute() || isFutureRoute(paRouteControlDTO)){
                    routeListViewHolder.imageAlert.setVisibility(View.VISIBLE);
                    if(paRouteControlDTO.getPackingDay() == Utils.getDayOfWeek(new Date()) && paRouteControlDTO.getPackingDeadline() - Utils.getHourOfDay(Utils.getTs()) > activity.getPaRedWarningDeadlineSS()){
                        if(paRouteControlDTO.getPackingDeadline() - Utils.getHourOfDay(Utils.getTs()) <= activity.getPaAmberWarningDeadlineSS()) {
                            routeListViewHolder.imageAlert.setImageResource(R.drawable.ic_alert_orange);
                        } else {
                            routeListViewHolder.imageAlert.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        routeListViewHolder.imageAlert.setImageResource(R.drawable.ic_alert_red);
                    }
                }
            }
        }
    }

    /**
     * With delivery weekday 5 and packing day 3, (5 - 3 + 7) % 7 gives 2, so the result is true;
     * the same weekday gives 0 and false.
     */
    private boolean isFutureRoute(PARouteControlDTO paRouteControlDTO) {
        // True when the route's packing day of week is before the weekday of the selected delivery
        // date, counting back over the week's end: a later weekday is packed in the week before.
        return (Utils.getDayOfWeek(Utils.fromLongToDate(selectedDeliveryDate)) - paRouteControlDTO.getPackingDay() + 7) % 7 > 0;
    }

    /**
     * True when compareSQLDates reports the delivery date equal to the current date.
     */
    private boolean isTodayRoute() {
        return Utils.compareSQLDates(Utils.fromLongToDate(selectedDeliveryDate), new Date()) == 0;
    }

    @Override
    public int getItemCount() {
        return routeList != null ? routeList.size() : 0;
    }

    static class RouteListViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDeadline;
        private AppCompatImageView imageAlert;
        private AppCompatImageView imageRouteDone;
        private TextView txtRouteNoAndDesc;
        private RelativeLayout progressBarLayout;
        private ProgressBar progressBar;
        private TextView textPercentage;

        RouteListViewHolder(View itemView){
            super(itemView);
            txtDeadline = itemView.findViewById(R.id.txtDeadline);
            imageAlert = itemView.findViewById(R.id.imageAlert);
            imageRouteDone = itemView.findViewById(R.id.imageRouteDone);
            txtRouteNoAndDesc = itemView.findViewById(R.id.txtRouteNoAndDesc);
            progressBarLayout = itemView.findViewById(R.id.routeProgressBarLayout);
            progressBar = itemView.findViewById(R.id.routeProgressBar);
            textPercentage = itemView.findViewById(R.id.textPercentage);
        }
    }

    /**
     * Does not rebind by itself; the click handler calls notifyDataSetChanged afterwards.
     */
    private void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Returns null only for NO_POSITION; an index past the end of the list makes List.get throw.
     */
    @Nullable
    private PARouteControlDTO getSelectedItem(){
        if (selectedPosition != RecyclerView.NO_POSITION)
            return routeList.get(selectedPosition);
        return null;
    }

    /**
     * A completed route shows only the done icon, and any other route shows only the bar. The
     * bar's secondary progress stacks parked on top of packed: 40 packed and 20 parked give 40 and
     * 60.
     */
    private void showProgress(RouteListViewHolder routeListViewHolder, PARouteControlDTO item){
        routeListViewHolder.imageRouteDone.setVisibility(View.GONE);
        routeListViewHolder.progressBarLayout.setVisibility(View.GONE);
        if(item.getPackedPercent() == PARouteControlDTO.PACKED_COMPLETED){
            routeListViewHolder.imageRouteDone.setVisibility(View.VISIBLE);
        } else {
            routeListViewHolder.progressBarLayout.setVisibility(View.VISIBLE);
            routeListViewHolder.progressBar.setProgress(item.getPackedPercent());
            routeListViewHolder.progressBar.setSecondaryProgress(item.getPackedPercent() + item.getParkedPercent());
            routeListViewHolder.textPercentage.setText(PackingAssistantApp.getContext().getResources().getString(R.string.valueProgress, item.getPackedPercent()));
        }
    }
}
