/*
 * Feeds a RecyclerView with navigation_row views. onCreateViewHolder inflates a row whose
 * MyViewHolder caches its icon and text views, and onBindViewHolder copies the icon resource and
 * title of the entry at that position into them. The list given to the constructor sets the row
 * count.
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

/**
 * Binds NavigationInformation entries to navigation_row views of the drawer.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * Starts empty only until the constructor replaces it with the given list.
     */
    private List<NavigationInformation> data = Collections.emptyList();

    public NavigationAdapter(Context context, List<NavigationInformation> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavigationInformation current = data.get(position);
        holder.icon.setImageResource(current.iconId);
        holder.title.setText(current.title);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.navigation_row, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.listIcon);
            title = itemView.findViewById(R.id.listText);
        }
    }
}
