// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zhusx.core.ZsxApplicationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps objects in SQLite: one table per class, named after the class, with a column for each of
 * its text, number and boolean fields; the first field is the key, so saving an object whose key is
 * stored replaces that row. Writes run in the background, one at a time and in order; a query waits
 * for the writes before it.
 */
public class _SQLManager {
    private static final String DATABASE_NAME = "zhusx_sql.db";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static <T> Query<T> query(Context context, Class<T> clazz) {
        return new Query<>(context.getApplicationContext(), clazz);
    }

    public static void saveAsync(final Object object) {
        final Context context = ZsxApplicationManager.getApplication();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = open(context, object.getClass());
                try {
                    ContentValues values = new ContentValues();
                    for (Field field : columns(object.getClass())) {
                        putValue(values, field, object);
                    }
                    db.insertWithOnConflict(quote(object.getClass().getSimpleName()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } finally {
                    db.close();
                }
            }
        });
    }

    public static void clearAllAsync(final Object object) {
        final Context context = ZsxApplicationManager.getApplication();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = open(context, object.getClass());
                try {
                    db.delete(quote(object.getClass().getSimpleName()), null, null);
                } finally {
                    db.close();
                }
            }
        });
    }

    public interface OnListListener<T> {
        void onList(List<T> list);
    }

    public static class Query<T> {
        private final Context context;
        private final Class<T> clazz;
        private String orderDescColumn;
        private int offset = -1;
        private int count;

        Query(Context context, Class<T> clazz) {
            this.context = context;
            this.clazz = clazz;
        }

        public Query<T> orderDesc(String column) {
            this.orderDescColumn = column;
            return this;
        }

        public Query<T> limit(int offset, int count) {
            this.offset = offset;
            this.count = count;
            return this;
        }

        /** Reads the rows once the writes queued before are done and hands them to the listener. */
        public void list(OnListListener<T> listener) {
            List<T> rows;
            try {
                rows = EXECUTOR.submit(new Callable<List<T>>() {
                    @Override
                    public List<T> call() throws Exception {
                        return read();
                    }
                }).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            listener.onList(rows);
        }

        private List<T> read() throws Exception {
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(clazz.getSimpleName()));
            List<String> args = new ArrayList<>();
            if (orderDescColumn != null) {
                sql.append(" ORDER BY ").append(quote(orderDescColumn)).append(" DESC");
            }
            if (offset >= 0) {
                sql.append(" LIMIT ? OFFSET ?");
                args.add(String.valueOf(count));
                args.add(String.valueOf(offset));
            }
            List<T> rows = new ArrayList<>();
            SQLiteDatabase db = open(context, clazz);
            try (Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                List<Field> fields = columns(clazz);
                while (cursor.moveToNext()) {
                    T row = constructor.newInstance();
                    for (Field field : fields) {
                        readValue(cursor, cursor.getColumnIndex(field.getName()), field, row);
                    }
                    rows.add(row);
                }
            } finally {
                db.close();
            }
            return rows;
        }
    }

    private static SQLiteDatabase open(Context context, Class<?> clazz) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(clazz.getSimpleName())).append(" (");
        List<Field> fields = columns(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(quote(field.getName())).append(' ').append(columnType(field.getType()))
                    .append(i == 0 ? " PRIMARY KEY" : "");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                    || columnType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static void putValue(ContentValues values, Field field, Object object) {
        String name = field.getName();
        Object value;
        try {
            value = field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof Float) {
            values.put(name, (Float) value);
        }
    }

    private static void readValue(Cursor cursor, int index, Field field, Object row) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (index < 0 || (cursor.isNull(index) && !type.isPrimitive())) {
            return;
        }
        if (type == String.class) {
            field.set(row, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(row, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(row, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(row, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(row, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(row, cursor.getFloat(index));
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
