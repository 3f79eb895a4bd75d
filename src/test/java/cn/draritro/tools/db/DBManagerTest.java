/*
 * Exercises the DBManager singleton. Tables are created from a class's fields, rows are inserted
 * as ContentValues keyed by field name, and queries fill new objects of that class. Each test
 * calls init with its own database file, and the second test re-inits with a higher version to
 * check that createTable adds a newer class's columns to an existing table.
 */
package cn.draritro.tools.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Private field names double as column names: the ContentValues keys below match them, and
     * query results are read back into them.
     */
    public static class Item {
        private int id;
        private String name;
        private int count;
    }

    public static class Player {
        private int id;
        private String nickname;
    }

    public static class PlayerV2 {
        private int id;
        private String nickname;
        private String name;
        private boolean vip;
        private byte[] avatar;
    }

    @Test
    public void mapsRowsToObjectsThroughCreateInsertQueryUpdateDelete() {
        DBManager db = DBManager.getInstance();
        db.init(RuntimeEnvironment.getApplication(), "test.db", 1);
        db.createTable(Item.class, "id");
        // The three-argument form creates a second table from the same class under a custom name;
        // its rows are separate from the class's default table.
        db.createTable(Item.class, "id", "other_items");

        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("name", "one");
        values.put("count", 3);
        // The default table is addressed by class and the custom one by name; both inserts return
        // true on success.
        assertTrue(db.insert(Item.class, values));
        values.put("id", 2);
        assertTrue(db.insert("other_items", values));

        // The key value is passed as a string even though id holds an int.
        Item item = db.queryByPrimaryKey(Item.class, "id", "1");
        assertEquals("one", item.name);
        assertEquals(3, item.count);
        List<Item> others = db.queryAll(Item.class, "other_items");
        assertEquals(1, others.size());
        assertEquals(2, others.get(0).id);

        ContentValues update = new ContentValues();
        update.put("name", "uno");
        assertTrue(db.updateByPrimaryKey(Item.class, update, "id", "1"));
        assertEquals("uno", ((Item) db.queryByPrimaryKey(Item.class, "id", "1")).name);

        assertTrue(db.deleteByPrimaryKey(Item.class, "id", "1"));
        assertNull(db.queryByPrimaryKey(Item.class, "id", "1"));
        // Deleting id 1 from the default table leaves the id 2 row in other_items.
        assertEquals(1, db.queryAll(Item.class, "other_items").size());
    }

    @Test
    public void upgradeAddsNewFieldsToCustomTableAndRowsReadBackWhole() {
        DBManager db = DBManager.getInstance();
        db.init(RuntimeEnvironment.getApplication(), "game.db", 1);
        db.createTable(Player.class, "id", "players");
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("nickname", "hero");
        assertTrue(db.insert("players", values));

        // Re-initialising the same file at version 2, then calling createTable with PlayerV2, must
        // add name, vip and avatar to players and keep the version-1 row.
        db.init(RuntimeEnvironment.getApplication(), "game.db", 2);
        db.createTable(PlayerV2.class, "id", "players");
        db.createTable(Item.class, "id", "scores");
        // values still holds nickname hero from the first insert, so this row fills every PlayerV2
        // column.
        values.put("id", 2);
        values.put("name", "Ann");
        values.put("vip", true);
        values.put("avatar", new byte[] { 1, 2, 3 });
        assertTrue(db.insert("players", values));
        values.clear();
        values.put("id", 1);
        // A table first created after the upgrade accepts rows too.
        assertTrue(db.insert("scores", values));

        // Index 1 is the row inserted after the upgrade; its boolean and byte array must map back
        // into their fields.
        PlayerV2 player = (PlayerV2) db.queryAll(PlayerV2.class, "players").get(1);
        assertEquals("Ann", player.name);
        assertTrue(player.vip);
        assertArrayEquals(new byte[] { 1, 2, 3 }, player.avatar);
    }

    @Test
    public void failedStatementDoesNotHoldBackLaterWrites() {
        DBManager db = DBManager.getInstance();
        db.init(RuntimeEnvironment.getApplication(), "fail.db", 1);
        db.createTable(Item.class, "id");
        try {
            // Fails because the table does not exist; the empty catch lets the test go on.
            db.execSQL("INSERT INTO missing VALUES (1)");
            fail();
        } catch (Exception expected) {
        }
        // Dropping a table that was never created reports false instead of throwing.
        assertFalse(db.deleteTable(Player.class));
        ContentValues values = new ContentValues();
        values.put("id", 1);
        // After both failures, a plain insert and read must still succeed, so neither failed
        // statement may leave the database blocked.
        assertTrue(db.insert(Item.class, values));
        assertEquals(1, db.queryAll(Item.class).size());
    }
}
