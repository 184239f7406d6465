/*
 * Builds a settings screen from one mixed list, in which a String is a header and a UserSetting is
 * a row. getItemViewType tells them apart by type and returns a layout id, which
 * onCreateViewHolder inflates directly. Row titles come from the app translations at bind time;
 * MY_LOCATION adds the current city as a subtitle, and only NOTIFICATIONS shows a switch. The
 * switch state lives in notificationEnabled, which is set either from outside through
 * setNotificationEnabled or by the user toggling it. Toggles and row clicks both go to the
 * listener.
 */
package nl.brabetor.app.recyclerview.adapter.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.other.UserSetting;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.webservice.translationService.model.Map;

/**
 * Settings rows and section headers, in the order added. My location shows the current city;
 * Notifications has a switch whose state comes from setNotificationEnabled. Headers use the
 * view type R.layout.settings_header_item, which SectionItemsDecoration relies on.
 */
public class UserSettingsAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

    public interface ItemActionListener {
        void onItemCheckedChanged(UserSetting setting, boolean isChecked);

        void onItemClick(UserSetting setting);
    }

    /**
     * UserSetting values and header texts (String).
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * This may stay null; clicks and toggles are then not reported.
     */
    private ItemActionListener listener;
    private boolean notificationEnabled;

    public void add(UserSetting setting) {
        rows.add(setting);
        // Only the new last position is notified, so existing rows are not rebound.
        notifyItemInserted(rows.size() - 1);
    }

    public void addHeader(String text) {
        rows.add(text);
        notifyItemInserted(rows.size() - 1);
    }

    public void setItemClickListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
        // Rebinds only the NOTIFICATIONS row, found by its position in rows, so the switch picks
        // up the new value.
        notifyItemChanged(rows.indexOf(UserSetting.NOTIFICATIONS));
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate
        // viewType as it is.
        return rows.get(position) instanceof String ? R.layout.settings_header_item : R.layout.settings_item;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EmptyViewHolder holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        // Headers get no click listener, so every click that reaches the cast below comes from a
        // UserSetting row.
        if (viewType == R.layout.settings_item) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null)
                    listener.onItemClick((UserSetting) rows.get(position));
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            ((TextView) holder.itemView.findViewById(R.id.title)).setText((String) row);
            return;
        }
        UserSetting setting = (UserSetting) row;
        Map t = App.translations();
        String title = null;
        // The subtitle stays null for every setting but MY_LOCATION, and a null subtitle hides its
        // view below.
        String subtitle = null;
        switch (setting) {
            case MY_LOCATION:
                title = t.MY_LOCATION;
                subtitle = SettingsLocation.cityName();
                break;
            case LOCATION_AUTO_DETECT:
                title = t.AUTO_DETECT_LOCATION;
                break;
            case NOTIFICATIONS:
                title = t.NOTIFICATIONS;
                break;
            case REMOVE_ACCOUNT:
                title = t.DELETE_ACCOUNT_TITLE;
                break;
        }
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(title);
        TextView subtitleView = holder.itemView.findViewById(R.id.subtitle);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);

        CompoundButton switchView = holder.itemView.findViewById(R.id.switch_view);
        boolean hasSwitch = setting == UserSetting.NOTIFICATIONS;
        // Rows other than NOTIFICATIONS get the switch hidden and unchecked. Holders are recycled
        // among settings rows and could otherwise still show the notifications state.
        switchView.setVisibility(hasSwitch ? View.VISIBLE : View.GONE);
        // The listener is cleared first, so setting the shown state reports nothing.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(hasSwitch && notificationEnabled);
        if (hasSwitch)
            switchView.setOnCheckedChangeListener((b, isChecked) -> {
                // The value is stored here so that a later rebind, for example after scrolling,
                // shows the user's choice and not the earlier one.
                notificationEnabled = isChecked;
                if (listener != null)
                    listener.onItemCheckedChanged(setting, isChecked);
            });
    }
}
