// Stand-in for LitePal's LitePalSupport (the library is served by no registry reachable here):
// a model saves itself as a row of its class's table and can delete that row.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private long baseObjId;

    /** Inserts the model, or updates its row once it has one; the id is set after an insert. */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (baseObjId > 0) {
            return LitePal.database(getClass()).update(LitePal.table(getClass()), values,
                    "id=?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = LitePal.database(getClass()).insert(LitePal.table(getClass()), null, values);
        if (id > 0) {
            assignId(id);
        }
        return id > 0;
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = LitePal.deleteAll(getClass(), "id=?", String.valueOf(baseObjId));
        assignId(0);
        return rows;
    }

    /** Sets the row id, and the model's own id field where it declares one. */
    public void assignId(long id) {
        baseObjId = id;
        try {
            Field field = getClass().getDeclaredField("id");
            field.setAccessible(true);
            field.setInt(this, (int) id);
        } catch (NoSuchFieldException e) {
            // the model keeps its id in baseObjId alone
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
