/*
 * Unlike ActiveAndroid, which also maps private @Column fields and turns types such as dates into
 * numbers through its type serializers, this stub sees only public fields through getFields and
 * stores any other value as its toString text.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's Model: a row of the class's table, with the "Id" primary key. Fields of a Model
 * type are stored as that row's id and read back as the row.
 */
public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    public final void save() {
        Class<? extends Model> type = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : type.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                Object value = field.get(this);
                String name = column.name();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(type);
        if (id == null) {
            id = ActiveAndroid.getDatabase(type).insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase(type).update(table, values, "Id = ?", new String[] { String.valueOf(id) });
        }
    }

    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    static String createTableSql(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : type.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (Model.class.isAssignableFrom(type) || type == Integer.class || type == int.class || type == Long.class
                || type == long.class || type == Boolean.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /** Makes an object of the row under the cursor. */
    @SuppressWarnings("unchecked")
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : type.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                int index = cursor.getColumnIndexOrThrow(column.name());
                if (cursor.isNull(index)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (Model.class.isAssignableFrom(fieldType)) {
                    List<Model> rows = new Select().from((Class<? extends Model>) fieldType)
                            .where("Id = ?", cursor.getLong(index)).execute();
                    field.set(model, rows.isEmpty() ? null : rows.get(0));
                } else if (fieldType == Integer.class || fieldType == int.class) {
                    field.set(model, cursor.getInt(index));
                } else if (fieldType == Long.class || fieldType == long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (fieldType == Double.class || fieldType == double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (fieldType == Float.class || fieldType == float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (fieldType == Boolean.class || fieldType == boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
