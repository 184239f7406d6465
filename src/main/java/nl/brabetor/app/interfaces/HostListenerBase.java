package nl.brabetor.app.interfaces;

import androidx.fragment.app.Fragment;

import nl.brabetor.app.dataModel.neww.ItemTypeV2;

/**
 * What every activity that hosts item screens offers: opening an item and stacking a fragment.
 */
public interface HostListenerBase {
    void onItemClick(ItemTypeV2 item);

    void addFragment(Fragment fragment);
}
