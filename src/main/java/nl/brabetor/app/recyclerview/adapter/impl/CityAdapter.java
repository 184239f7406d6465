/*
 * Shows Response.City rows in a layout chosen by the caller and reports a tapped city through
 * OnPick. update swaps in the response's city list and the selected slug, then rebinds every row.
 * Binding always fills the name, fills the province only when the layout has that view, and marks
 * the row selected when its slug matches. The click listener is set once per holder at creation
 * and looks up the city by the holder's position at the time of the tap.
 */
package nl.brabetor.app.recyclerview.adapter.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.modelCityes.Response;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;

/**
 * Cities to pick from, one row each in the given layout (name and, if the layout has one, the
 * province). A tap hands the city to the OnPick listener.
 */
public class CityAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

    public interface OnPick {
        void onPick(Response.City city);
    }

    private final LayoutInflater inflater;
    private final OnPick listener;
    private final int itemLayout;
    private List<Response.City> cities = new ArrayList<>();
    private String selectedSlug;

    public CityAdapter(Context context, OnPick listener, @LayoutRes int itemLayout) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.itemLayout = itemLayout;
    }

    /**
     * Replaces the rows with the response's cities. When selected is given, the city of that slug
     * is shown selected.
     */
    public void update(Response data, @Nullable String selected) {
        // A null response or a null item list shows no rows instead of failing later in
        // getItemCount.
        cities = data != null && data.getItems() != null ? data.getItems() : new ArrayList<>();
        selectedSlug = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EmptyViewHolder holder = new EmptyViewHolder(inflater.inflate(itemLayout, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because a recycled holder moves between rows;
            // NO_POSITION, for example while the list is being replaced, drops the tap.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                listener.onPick(cities.get(position));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
        Response.City city = cities.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(city.getName());
        TextView province = holder.itemView.findViewById(R.id.province);
        if (province != null)
            province.setText(city.getProvince());
        // A null slug on either side never matches, so with selected null no row is shown
        // selected.
        holder.itemView.setSelected(city.getSlug() != null && city.getSlug().equals(selectedSlug));
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }
}
