package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's FROM part: where clauses joined with AND, their arguments bound as parameters
 * (a Model binds as its id), and a limit.
 */
public final class From {
    private final Class<? extends Model> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private Integer limit;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        where.append(where.length() == 0 ? "" : " AND ").append('(').append(clause).append(')');
        for (Object arg : args) {
            // A Boolean argument binds here as the text true or false, while ActiveAndroid binds
            // it as 1 or 0.
            arguments.add(arg instanceof Model ? String.valueOf(((Model) arg).getId()) : String.valueOf(arg));
        }
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        String sql = "SELECT * FROM " + Model.tableName(type) + (where.length() == 0 ? "" : " WHERE " + where)
                + (limit == null ? "" : " LIMIT " + limit);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase(type).rawQuery(sql, arguments.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T row = (T) Model.load(type, cursor);
                rows.add(row);
            }
        }
        return rows;
    }
}
