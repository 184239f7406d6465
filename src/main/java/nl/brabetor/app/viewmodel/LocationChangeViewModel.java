package nl.brabetor.app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped signal that the user's place changed, so feeds reload for it.
 */
public class LocationChangeViewModel extends ViewModel {
    private final MutableLiveData<Boolean> liveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLiveData() {
        return liveData;
    }
}
