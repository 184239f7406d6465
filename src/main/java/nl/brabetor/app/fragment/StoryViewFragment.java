/*
 * Steps through stories one page at a time. setStories fills the list and start index before the
 * view exists, onViewCreated wires the close, image and button taps, and show() redraws the image,
 * texts and page counter for the current storyIndex and pageIndex. next() advances those two
 * indexes and closes after the last page of the last story, while openObject and the close button
 * pop the fragment off the back stack. An empty list closes the screen as soon as its view is
 * made.
 */
package nl.brabetor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.story.StoryPageDisplay;
import nl.brabetor.app.dataModel.neww.story.TypeStory;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.network.RequestManager;

/**
 * The stories full screen, from the tapped story on: a tap shows the next page, then the next
 * story, and closes after the last. Each story shown unwatched is announced with the "story_view"
 * broadcast ("_id" = its object id), on which HomeFragment remembers it as watched and moves it
 * last. The button opens the story's object (a flyer, or a store / offer / topic / category
 * screen by its object_type). Closing clears HomeFragment.storyIsOpen.
 */
public class StoryViewFragment extends BaseFragment {

    private final List<TypeStory> stories = new ArrayList<>();
    private int storyIndex;
    private int pageIndex;

    /** Stories are kept in fields, so a screen recreated by the system closes at once. */
    public void setStories(FeedObject feed, int position) {
        for (ItemTypeV2 item : feed.getElements())
            if (item instanceof TypeStory)
                stories.add((TypeStory) item);
        // Non-story elements are skipped, and the start is clamped to the last story: 3 stories
        // and position 5 give index 2. With no stories the index becomes -1, which is never read
        // because onViewCreated then closes.
        storyIndex = Math.min(position, stories.size() - 1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.story_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.story_close).setOnClickListener(v -> close());
        view.findViewById(R.id.story_image).setOnClickListener(v -> next());
        view.findViewById(R.id.story_button).setOnClickListener(v -> openObject(stories.get(storyIndex)));
        if (stories.isEmpty())
            close();
        else
            show();
    }

    private void next() {
        TypeStory story = stories.get(storyIndex);
        // A story without pages counts as a single page. On page 3 of 3 (pageIndex 2) a tap moves
        // to the next story at page 0. On the last page of the last story it closes without
        // calling show.
        if (story.pages != null && pageIndex + 1 < story.pages.size()) {
            pageIndex++;
        } else if (storyIndex + 1 < stories.size()) {
            storyIndex++;
            pageIndex = 0;
        } else {
            close();
            return;
        }
        show();
    }

    private void show() {
        View view = requireView();
        TypeStory story = stories.get(storyIndex);
        // Sent on every show for which isStoryWatched still returns false.
        if (!RequestManager.isStoryWatched(story))
            LocalBroadcastManager.getInstance(App.context()).sendBroadcast(new Intent("story_view").putExtra("_id", story.objectId));
        ImageView image = view.findViewById(R.id.story_image);
        // Uses the current page's image and falls back to the story tile when there are no pages
        // or pageIndex is past them. An empty url leaves the previous image in place.
        String url = story.pages != null && pageIndex < story.pages.size() ? story.pages.get(pageIndex).imageUrl : story.tileUrl;
        if (!TextUtils.isEmpty(url))
            Picasso.get().load(url).into(image);
        StoryPageDisplay display = story.getDisplayInfo(pageIndex);
        ((TextView) view.findViewById(R.id.story_title)).setText(display != null && display.title != null ? display.title : story.title);
        ((TextView) view.findViewById(R.id.story_text)).setText(display != null ? display.text : null);
        TextView button = view.findViewById(R.id.story_button);
        button.setText(display != null && display.buttonText != null ? display.buttonText : App.translations().STORIES_OPEN);
        ((TextView) view.findViewById(R.id.story_progress)).setText((pageIndex + 1) + "/" + (story.pages != null ? story.pages.size() : 1));
    }

    private void openObject(TypeStory story) {
        if (story.isFlier())
            startActivity(new Intent(getActivity(), FlyerActivity.class).putExtra(Tag.FLYER_ID, story.objectId));
        else if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).handleScreen("view_" + story.objectType, story.objectId, false);
        // Closes in every case, after the target has been started.
        close();
    }

    private void close() {
        // Skipped once the fragment is no longer added, because getParentFragmentManager would
        // throw then.
        if (isAdded())
            getParentFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy, so any way the screen goes away (close, back, or the activity
        // ending) resets the flag.
        HomeFragment.storyIsOpen = false;
    }
}
