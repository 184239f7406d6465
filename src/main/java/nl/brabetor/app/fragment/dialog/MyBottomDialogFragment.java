package nl.brabetor.app.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.network.SimpleNetCallback;

/**
 * Base of the app's bottom sheets. Request callbacks are wrapped like in BaseFragment, and the
 * dismiss listeners get the Bundle given to setResult (null when none) once the sheet is dismissed.
 */
public class MyBottomDialogFragment extends BottomSheetDialogFragment {

    private final List<BaseFragment.DismissListener> dismissListeners = new ArrayList<>();
    private Bundle result;
    /** Set when the sheet closes itself (dismissAllowingStateLoss). */
    private boolean closing;

    public <T> SimpleNetCallback<T> wrap(SimpleNetCallback<T> callback) {
        return wrap(callback, true);
    }

    /**
     * A sheet has no wait indicator of its own, so showWait changes nothing here. Once the sheet
     * closes itself, its view goes before the requests its onDismiss sends can answer (ShopItemFragment
     * saves its item there), so those answers are passed on.
     */
    public <T> SimpleNetCallback<T> wrap(SimpleNetCallback<T> callback, boolean showWait) {
        return closing ? callback : BaseFragment.wrap(this, null, callback);
    }

    @Override
    public void dismissAllowingStateLoss() {
        closing = true;
        super.dismissAllowingStateLoss();
    }

    public void setResult(Bundle result) {
        this.result = result;
    }

    public void addDismissListener(BaseFragment.DismissListener listener) {
        dismissListeners.add(listener);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        for (BaseFragment.DismissListener listener : dismissListeners)
            listener.onDismiss(result);
        dismissListeners.clear();
    }
}
