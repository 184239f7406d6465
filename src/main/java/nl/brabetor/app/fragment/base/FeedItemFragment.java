package nl.brabetor.app.fragment.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.fragment.ItemGridScreenFragment;

/**
 * The full list of a discover row, paged: arguments Tag.DISCOVER_ALIAS (the row's alias) and
 * Tag.DISCOVER_NAME (its title).
 */
public class FeedItemFragment extends ItemGridScreenFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        args.putString("internal_url", "discover/v2/" + args.getString(Tag.DISCOVER_ALIAS));
        args.putString("internal_header", args.getString(Tag.DISCOVER_NAME));
        super.onCreate(savedInstanceState);
    }
}
