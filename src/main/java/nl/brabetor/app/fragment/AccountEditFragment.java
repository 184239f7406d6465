/*
 * Edits the user's first name, last name and e-mail, prefilled from the locally stored profile,
 * with the title, hints and button text taken from the current translations. Save writes the
 * trimmed field texts into the shown profile object and sends it with
 * RequestManager.updateProfile. Only in onSuccess is the returned profile stored through User and
 * the screen left.
 */
package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.ModelUserInfo;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.settings.User;

/**
 * The signed-in user's profile (first name, last name, e-mail: what User.isFilled checks). Save
 * stores it on the server, then locally, and leaves the screen.
 */
public class AccountEditFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.nav_title)).setText(App.translations().PROFILE);
        EditText firstName = view.findViewById(R.id.first_name);
        EditText lastName = view.findViewById(R.id.last_name);
        EditText email = view.findViewById(R.id.email);
        firstName.setHint(App.translations().FIRST_NAME);
        lastName.setHint(App.translations().LAST_NAME);
        email.setHint(App.translations().EMAIL);
        ModelUserInfo.Profile stored = User.getInstance(view.getContext()).getProfile();
        // With no stored profile a blank one is used; setText with a null field shows an empty
        // box.
        ModelUserInfo.Profile profile = stored != null ? stored : new ModelUserInfo.Profile();
        firstName.setText(profile.firstName);
        lastName.setText(profile.lastName);
        email.setText(profile.email);
        TextView save = view.findViewById(R.id.save);
        save.setText(App.translations().SAVE);
        // Each tap overwrites all three fields with the trimmed text, so " Ann " is sent as "Ann";
        // empty fields are sent as empty strings, with no check made here.
        save.setOnClickListener(v -> {
            profile.firstName = firstName.getText().toString().trim();
            profile.lastName = lastName.getText().toString().trim();
            profile.email = email.getText().toString().trim();
            RequestManager.updateProfile(getActivity(), profile, wrap(new SimpleNetCallback<ModelUserInfo.Profile>() {
                @Override
                public void onSuccess(ModelUserInfo.Profile result, int code) {
                    // The profile stored locally is the one the server returned, not the edited
                    // object, so whatever the server sends back is what is kept.
                    User.getInstance(App.context()).setProfile(result);
                    // Navigating up happens only after a successful save; otherwise the screen
                    // stays open with the entered text.
                    onNavigationUp();
                }
            }));
        });
    }
}
