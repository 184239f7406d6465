/*
 * Hands out its two MutableLiveData objects themselves, so any caller holding this ViewModel can
 * both set a change and observe it.
 */
package nl.brabetor.app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped signals that the user's favourites or the user's data changed.
 */
public class ChangeViewModel extends ViewModel {
    private final MutableLiveData<Boolean> favoriteChange = new MutableLiveData<>();
    private final MutableLiveData<Boolean> userChange = new MutableLiveData<>();

    /**
     * Returns the same instance on every call, so observers and setters share one value.
     */
    public MutableLiveData<Boolean> getFavoriteChangeViewModel() {
        return favoriteChange;
    }

    public MutableLiveData<Boolean> getUserChangedViewModel() {
        return userChange;
    }
}
