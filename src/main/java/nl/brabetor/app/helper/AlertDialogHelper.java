package nl.brabetor.app.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogHelper {

    /**
     * Shows a dialog with the texts given; a button appears only when its text is not null. A tap
     * on a button closes the dialog and hands its listener (may be null) the button view.
     */
    public static Dialog createAndShowAlertDialog(Activity activity, String title, String message,
                                                  String negativeText, String positiveText,
                                                  View.OnClickListener negativeListener,
                                                  View.OnClickListener positiveListener,
                                                  boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, buttonListener(negativeListener));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, buttonListener(positiveListener));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static DialogInterface.OnClickListener buttonListener(View.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
