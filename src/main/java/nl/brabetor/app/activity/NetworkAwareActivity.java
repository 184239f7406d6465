package nl.brabetor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;

/**
 * Watches connectivity while the activity is started. When the network is lost (or a subclass
 * reports it through showNoNetworkDialog) a "no network" dialog is shown, and once the network
 * is back the dialog closes and connectedToNetwork() runs, once per loss.
 */
public abstract class NetworkAwareActivity extends ParentActivity {
    private boolean networkLost;
    private AlertDialog noNetworkDialog;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!App.isOnline()) {
                showNoNetworkDialog();
            } else if (networkLost) {
                networkLost = false;
                dismissNoNetworkDialog();
                connectedToNetwork();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The connectivity broadcast is sticky, so registering also reports the current state.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        dismissNoNetworkDialog();
    }

    /**
     * Called when the network returns after a loss. Does nothing by default.
     */
    protected void connectedToNetwork() {
    }

    protected void showNoNetworkDialog() {
        networkLost = true;
        if (noNetworkDialog == null && !isFinishing()) {
            noNetworkDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_network_title)
                    .setMessage(R.string.no_network_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(dialog -> noNetworkDialog = null)
                    .show();
        }
    }

    private void dismissNoNetworkDialog() {
        if (noNetworkDialog != null) {
            noNetworkDialog.dismiss();
        }
    }
}
