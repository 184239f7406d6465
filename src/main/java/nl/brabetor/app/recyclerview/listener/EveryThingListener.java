package nl.brabetor.app.recyclerview.listener;

import nl.brabetor.app.dataModel.neww.FeedObject;

/**
 * Card clicks plus the "show all" of a whole row (its title).
 */
public interface EveryThingListener extends FeedElementListener {
    void onClickShowAll(FeedObject feed);
}
