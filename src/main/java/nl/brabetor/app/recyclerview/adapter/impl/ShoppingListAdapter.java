package nl.brabetor.app.recyclerview.adapter.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * The shopping list's rows. For now it keeps only the related-offer counts that an item's sheet
 * found, so the list can show them.
 */
public class ShoppingListAdapter {
    /**
     * Related-offers count by lower-cased item name.
     */
    public static Map<String, Integer> topic_offers_count = new HashMap<>();
}
