/*
 * Shared string keys for the discover type, device, push and player ids, and the background
 * timestamp.
 */
package nl.brabetor.app.constants;

public interface AppConstants {
    String DISCOVER_TYPE ="discover";
    String DEVICE_TYPE_KEY ="device_type_key";
    String ONE_SIGNAL_PLAYER_ID_KEY ="one_signal_player_id_key";
    String PUSH_ID_KEY ="push_id_key";
    String SAVE_DATA = "save_data_calendar";
}
