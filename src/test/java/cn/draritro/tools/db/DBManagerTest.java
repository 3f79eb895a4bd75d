package cn.draritro.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    public static class Item {
        private int id;
        private String name;
        private int count;
    }

    @Test
    public void mapsRowsToObjectsThroughCreateInsertQueryUpdateDelete() {
        DBManager db = DBManager.getInstance();
        db.init(RuntimeEnvironment.getApplication(), "test.db", 1);
        db.createTable(Item.class, "id");
        db.createTable(Item.class, "id", "other_items");

        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("name", "one");
        values.put("count", 3);
        assertTrue(db.insert(Item.class, values));
        values.put("id", 2);
        assertTrue(db.insert("other_items", values));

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
        assertEquals(1, db.queryAll(Item.class, "other_items").size());
    }
}
