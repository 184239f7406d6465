/*
 * Runs the onboarding step for choosing favourite stores. It loads popular stores into a
 * selectable list, and this activity, as the item-click listener, enables the continue button only
 * while a selection exists. Continuing with a selection records today's date and opens
 * WelcomeActivity with the chosen ids and MainActivity as the screen to forward to. Skip, not-now
 * and continue without a selection each set a different click-stream source label and go straight
 * to MainActivity. Every path finishes this activity.
 */
package nl.brabetor.app.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.neww.FeedObjectTyped;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.interfaces.AdapterItemClickListener;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.recyclerview.adapter.impl.StoreSelectAdapter;

import org.joda.time.LocalDate;

public class OnBoardingStoresActivity extends UIAwareActivity implements AdapterItemClickListener<TypeStore> {

    private Button okButton;
    private StoreSelectAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_choose_layout);
        AppUtils.lockOrientation(this);
        // These flags let the layout extend behind the status bar while keeping the insets stable
        // as system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        TextView title_tv = findViewById(R.id.titleTextView);
        TextView text_tv = findViewById(R.id.contentTextView);
        TextView reject_tv = findViewById(R.id.rejectTextView);
        TextView skip_tv = findViewById(R.id.tab_skip);
        okButton = findViewById(R.id.okButton);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Adds a 4-pixel gap below every row. The value is raw pixels, not dp.
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 4;
            }
        });
        adapter = new StoreSelectAdapter(this);
        rv.setAdapter(adapter);

        // The list stays empty until a successful response arrives, and resp.items then become the
        // adapter's data.
        RequestManager.getPopularStores(this, new SimpleNetCallback<FeedObjectTyped<TypeStore>>() {
            @Override
            public void onSuccess(FeedObjectTyped<TypeStore> resp, int code) {
                adapter.setData(resp.items);
            }
        });

        title_tv.setText(App.translations().getONBOARDINGFAVORITESTITLE());
        text_tv.setText(App.translations().getONBOARDINGFAVORITESMESSAGE());
        okButton.setText(App.translations().getCONTINUE());
        skip_tv.setText(App.translations().getONBOARDINGLOCATIONSKIPBUTTON());
        reject_tv.setText(App.translations().getONBOARDINGLOCATIONCANCELBUTTON());

        // Skip and not-now lead to the same place. They differ only in the source label recorded
        // for click-stream.
        skip_tv.setOnClickListener(v -> {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.SKIP_BTN.getStringValue());
            goToNextActivity();
        });

        reject_tv.setOnClickListener(v -> {
            ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.NOT_NOW_BTN.getStringValue());
            goToNextActivity();
        });

        okButton.setOnClickListener(v -> {
            // The selection is checked again here, so continuing with nothing selected is handled
            // even if the button is enabled.
            if (!adapter.getSelectedItems().isEmpty()) {
                // Joda's LocalDate.toString gives an ISO date such as 2024-05-01, stored under
                // REGISTER_POP_UP_TIME.
                SharedPreferencesHelper.putString(Tag.REGISTER_POP_UP_TIME, LocalDate.now().toString());
                sendResultActivity(adapter.getSelectedItems());
            } else {
                ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.CLICK.getStringValue());
                goToNextActivity();
            }
        });
    }

    private void sendResultActivity(Collection<Integer> favoriteIds) {
        ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.CLICK.getStringValue());

        // The ids are copied into an ArrayList so they travel as a Serializable extra. _direct and
        // forward_component tell WelcomeActivity to continue to MainActivity.
        startActivity(new Intent(this, WelcomeActivity.class)
                .putExtra("_direct", true)
                .putExtra("forward_component", MainActivity.class.getName())
                .putExtra("_ids", new ArrayList(favoriteIds)));
        finish();
        // Called after finish so the welcome screen slides up while this screen leaves without its
        // own animation.
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
    }

    private void goToNextActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onItemClick(TypeStore item) {
        // Runs after each list click and keeps the button enabled only while at least one store is
        // selected.
        okButton.setEnabled(!adapter.getSelectedItems().isEmpty());
    }


}
