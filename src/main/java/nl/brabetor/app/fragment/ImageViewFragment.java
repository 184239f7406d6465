/*
 * Shows an offer's original image full screen and closes it by popping the parent fragment
 * manager's back stack. instance stores the offer as a Parcelable and the button location by enum
 * name. onViewCreated reads both back, records a VIEW_OFFER click and loads the image with
 * Picasso.
 */
package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import nl.brabetor.app.R;
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation;
import nl.brabetor.app.constants.enums.ClickStreamName;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.helper.ClickStreamHelper;

/**
 * The offer's original image full screen, pinch-zoomable; the close button pops it. Opening it
 * is recorded as a click at the given button location.
 */
public class ImageViewFragment extends Fragment {

    public static Fragment instance(TypeOffer offer, ClickStreamButtonLocation location) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", offer);
        // Kept by name so that valueOf can turn it back into the enum; a null location throws
        // here.
        args.putString("location", location.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TypeOffer offer = requireArguments().getParcelable("item");
        // Recorded only when there is no saved state, so a view recreated from saved state is not
        // counted a second time.
        if (savedInstanceState == null)
            ClickStreamHelper.registerButtonClick(ClickStreamName.VIEW_OFFER, offer.id, "offer", ClickStreamPage.OFFER,
                    ClickStreamButtonLocation.valueOf(requireArguments().getString("location")));
        // The offer and its imageDataOriginal are used without checks, so both must be present.
        Picasso.get().load(offer.imageDataOriginal.getUrl()).into((ImageView) view.findViewById(R.id.image));
        // Closing pops the most recent back-stack entry of the manager that holds this fragment.
        view.findViewById(R.id.close).setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }
}
