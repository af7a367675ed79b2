// Stand-in for ClusterQuery of the LitePal ORM (not served): a query built from select, where and
// order, run by find, findFirst, max or sum.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {
    private String[] columns;
    private String[] conditions = new String[0];
    private String orderBy;

    ClusterQuery() {
    }

    public ClusterQuery select(String... columns) {
        List<String> names = new ArrayList<>();
        names.add("id");
        for (String column : columns) {
            for (String name : column.split(",")) {
                names.add(name.trim());
            }
        }
        this.columns = names.toArray(new String[0]);
        return this;
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = query(modelClass, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate("max", modelClass, columnName, columnType);
    }

    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate("sum", modelClass, columnName, columnType);
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = DataSupport.database(modelClass).query(DataSupport.tableName(modelClass), columns,
                where(), DataSupport.arguments(conditions), null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add(DataSupport.fromCursor(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private <T> T aggregate(String function, Class<?> modelClass, String columnName, Class<T> columnType) {
        String where = where();
        Cursor cursor = DataSupport.database(modelClass).rawQuery("SELECT " + function + "(" + columnName + ") FROM "
                + DataSupport.tableName(modelClass) + (where != null ? " WHERE " + where : ""), DataSupport.arguments(conditions));
        try {
            cursor.moveToFirst();
            // SQLite's max and sum are NULL over no rows; the number getters read NULL as 0
            return (T) DataSupport.read(cursor, 0, columnType);
        } finally {
            cursor.close();
        }
    }

    private String where() {
        return conditions.length > 0 ? conditions[0] : null;
    }
}
