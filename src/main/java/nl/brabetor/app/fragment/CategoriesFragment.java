package nl.brabetor.app.fragment;

import nl.brabetor.app.application.App;

/**
 * All categories; a tapped one opens its CategoryItemFragment through the host.
 */
public class CategoriesFragment extends ItemGridScreenFragment {

    public CategoriesFragment() {
        setArguments(args("categories", App.translations().CATEGORIES, null, null));
    }
}
