/*
 * Binds a list of prepared race rows to a RecyclerView. Each row view is inflated from
 * racelist_row, its child views are looked up once in the holder, and binding copies icon, texts
 * and background color from the matching RaceListInformation. The adapter keeps a reference to the
 * list it is given. RaceScheduleList refreshes the list by building a new adapter rather than
 * mutating the list.
 */
package hu.mivebex.f1countdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class RaceListAdapter extends RecyclerView.Adapter<RaceListAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * This empty default is replaced by the list passed to the constructor.
     */
    private List<RaceListInformation> data = Collections.emptyList();
    private int previousPosition = 0;

    public RaceListAdapter(Context context, List<RaceListInformation> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RaceListInformation current = data.get(position);
        holder.icon.setImageResource(current.raceIcon);
        holder.raceName.setText(current.raceName);
        holder.raceDate.setText(current.raceDate);
        holder.locationName.setText(current.locationName);
        holder.circuitName.setText(current.circuitName);
        holder.raceCounter.setText(current.raceCounter);
        // rowColor is 0 (transparent) unless set, so only highlighted rows get a color. Setting it
        // on every bind also clears a color left on a recycled view.
        holder.row.setBackgroundColor(current.rowColor);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // used for layout params.
        View view = inflater.inflate(R.layout.racelist_row, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView raceName, raceDate, locationName, circuitName, raceCounter;
        View row;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.raceIcon);
            raceName = itemView.findViewById(R.id.raceName);
            raceDate = itemView.findViewById(R.id.raceDate);
            locationName = itemView.findViewById(R.id.locationName);
            circuitName = itemView.findViewById(R.id.circuitName);
            raceCounter = itemView.findViewById(R.id.raceCounter);
            row = itemView.findViewById(R.id.raceListRowView);
        }
    }
}
