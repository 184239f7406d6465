package nl.brabetor.app;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Upgrades Realm files written with a schema version below 5 (App's schemaVersion): those lack
 * the shopping list and the log of opened items, which are added empty. The other models are
 * unchanged since then.
 */
public class MyMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion < 5) {
            schema.create("ShopItemRealm")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("count", int.class)
                    .addField("completed", boolean.class);
            schema.create("OpenedIdRealm")
                    .addField("type", String.class)
                    .addField("id", int.class);
        }
    }
}
