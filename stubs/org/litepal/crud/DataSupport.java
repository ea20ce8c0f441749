// Stand-in for org.litepal.crud.DataSupport (LitePal ORM, not served by Maven Central).
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class of the stored models. Each model class gets a table named after the class, with an
 * "id" primary key and one column per field of a plain type (numbers, boolean, char, String).
 * Tables are created on first use. Conditions are a where clause with "?" placeholders followed
 * by its values, as in deleteAll(Notice.class, "xq = ?", "1").
 */
public class DataSupport {

    /**
     * The name is fixed here. LitePal takes the database name and version from litepal.xml, which
     * this stub never reads, so there is no version to raise and no upgrade step.
     */
    private static final String DB_NAME = "litepal.db";
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sTables = new HashSet<>();

    /** Row id, 0 until the model is saved. */
    private long baseObjId;

    /** Inserts this model, or updates its row when it was saved before. */
    public boolean save() {
        synchronized (DataSupport.class) {
            try {
                SQLiteDatabase db = table(getClass());
                ContentValues values = new ContentValues();
                for (Field field : columns(getClass())) {
                    putValue(values, field, field.get(this));
                }
                String table = getClass().getSimpleName();
                if (baseObjId > 0) {
                    db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
                } else {
                    baseObjId = db.insert(table, null, values);
                }
                return baseObjId > 0;
            } catch (IllegalAccessException e) {
                return false;
            }
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public static int count(Class<?> modelClass) {
        synchronized (DataSupport.class) {
            try (Cursor cursor = table(modelClass).rawQuery("select count(1) from " + modelClass.getSimpleName(), null)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }
    }

    /** Deletes the rows matching conditions, or every row when none are given. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (DataSupport.class) {
            return table(modelClass).delete(modelClass.getSimpleName(), whereClause(conditions), whereArgs(conditions));
        }
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        synchronized (DataSupport.class) {
            List<T> result = new ArrayList<>();
            List<Field> fields = columns(modelClass);
            try (Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), null,
                    whereClause(conditions), whereArgs(conditions), null, null, "id")) {
                while (cursor.moveToNext()) {
                    T model = modelClass.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        readValue(cursor, cursor.getColumnIndex(field.getName().toLowerCase()), field, model);
                    }
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    if (model instanceof DataSupport) {
                        ((DataSupport) model).baseObjId = id;
                    }
                    result.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + modelClass.getName() + " from its row", e);
            }
            return result;
        }
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /** Opens the database and creates the model's table on its first use. */
    private static SQLiteDatabase table(Class<?> modelClass) {
        if (sDatabase == null) {
            Context context = LitePalApplication.getContext();
            sDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        // A table is created once per model class on first use, and "if not exists" leaves an
        // existing table as it is, so a field added to a model later gets no column here. LitePal
        // instead creates and upgrades tables from the mapping list in litepal.xml.
        if (sTables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("create table if not exists ")
                    .append(modelClass.getSimpleName()).append(" (id integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(columnType(field.getType()));
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return sDatabase;
    }

    /** Fields stored as columns: those of a plain type, declared below DataSupport; a field named id is left out, as the table keeps its own row id. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || columnType(field.getType()) == null || field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Only numbers, boolean, char and String map to a column. LitePal also stores java.util.Date
     * fields and association fields. This stub leaves those types out of columns, so they are
     * never saved and stay at their default after a query.
     */
    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        } else if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        return null;
    }

    private static void putValue(ContentValues values, Field field, Object value) {
        String column = field.getName().toLowerCase();
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, ((Number) value).longValue());
            }
        } else {
            values.put(column, value.toString());
        }
    }

    private static void readValue(Cursor cursor, int index, Field field, Object model) throws IllegalAccessException {
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        Object value;
        if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            value = s.isEmpty() ? '\0' : s.charAt(0);
        } else {
            value = cursor.getString(index);
        }
        field.set(model, value);
    }
}
