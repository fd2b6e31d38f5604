// Stand-in for LitePal's LitePal entry class (the library is served by no registry reachable
// here): a table per model class in Android's SQLite, a column per field; where conditions and
// their ? values are handed to SQLite as given.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static SQLiteOpenHelper helper;
    private static Object helperContext;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery(new String[0]).find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(table(modelClass), condition(conditions), arguments(conditions));
    }

    static String condition(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    static String[] arguments(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The model's own fields, each a column; id is the table's key. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("id")) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The database of the running application, with the model's table made on its first use. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null || helperContext != LitePalApplication.context) {
            helperContext = LitePalApplication.context;
            tables.clear();
            // The name litepal.db and version 1 are fixed, and onUpgrade does nothing in this
            // stub. LitePal takes both from litepal.xml and alters its tables when the version
            // rises.
            helper = new SQLiteOpenHelper(LitePalApplication.context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!tables.add(modelClass)) {
            return db;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(modelClass)
                + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            // Only String becomes TEXT and double becomes REAL, and every other type becomes
            // INTEGER and is read back with getInt. LitePal gives float its own REAL column and
            // reads each field back by its own type.
            String sqlType = type == String.class ? "TEXT"
                    : type == double.class ? "REAL" : "INTEGER";
            sql.append(", \"").append(field.getName()).append("\" ").append(sqlType);
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    public static class FluentQuery {
        private final String[] conditions;
        private String orderBy;
        private String limit;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public FluentQuery order(String column) {
            orderBy = column;
            return this;
        }

        public FluentQuery limit(int value) {
            limit = String.valueOf(value);
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<>();
            try (Cursor cursor = database(modelClass).query(table(modelClass), null, condition(conditions),
                    arguments(conditions), null, null, orderBy, limit)) {
                while (cursor.moveToNext()) {
                    T model = modelClass.getDeclaredConstructor().newInstance();
                    for (Field field : columns(modelClass)) {
                        int index = cursor.getColumnIndexOrThrow(field.getName());
                        Class<?> type = field.getType();
                        if (type == String.class) {
                            field.set(model, cursor.getString(index));
                        } else if (type == double.class) {
                            field.setDouble(model, cursor.getDouble(index));
                        } else {
                            field.setInt(model, cursor.getInt(index));
                        }
                    }
                    ((LitePalSupport) model).assignId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                    list.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }
    }
}
