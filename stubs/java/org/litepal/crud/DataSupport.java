// Stand-in for DataSupport of the LitePal ORM (org.litepal, not served): the base of the model
// classes. Each model class is a table named after it, with an id column and one column per field
// of a basic type (static, transient and @Column(ignore = true) fields left out). A field named id
// mirrors the row id. A save writes all the fields; updateAll only those that don't hold their type's
// default value, plus those named with setToDefault.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSupport {
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    private static final List<Class<?>> BASIC_TYPES = Arrays.asList(int.class, long.class, short.class,
            byte.class, float.class, double.class, boolean.class, char.class, Integer.class, Long.class,
            Short.class, Byte.class, Float.class, Double.class, Boolean.class, Character.class,
            String.class, Date.class);

    private transient long baseObjId;
    private final transient Set<String> fieldsToSetToDefault = new HashSet<>();

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery().select(columns);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return new ClusterQuery().max(modelClass, columnName, columnType);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return DatabaseUtils.queryNumEntries(database(modelClass), tableName(modelClass), where, arguments(conditions)) > 0;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return database(modelClass).delete(tableName(modelClass), where, arguments(conditions));
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** The named field is written with its type's default value at the next save or updateAll. */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Inserts a new row, or updates this object's row once it is saved; throws when SQLite fails. */
    public void saveThrows() {
        SQLiteDatabase db = database(getClass());
        if (isSaved()) {
            ContentValues values = values(false);
            if (values.size() > 0) {
                db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            }
        } else {
            assignId(db.insertOrThrow(tableName(getClass()), "id", values(false)));
        }
        fieldsToSetToDefault.clear();
    }

    /** Writes this object's fields to every row that matches; returns how many rows changed. */
    public int updateAll(String... conditions) {
        ContentValues values = values(true);
        fieldsToSetToDefault.clear();
        if (values.size() == 0) {
            return 0;
        }
        String where = conditions.length > 0 ? conditions[0] : null;
        return database(getClass()).update(tableName(getClass()), values, where, arguments(conditions));
    }

    private ContentValues values(boolean forUpdate) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (fieldsToSetToDefault.contains(field.getName())) {
                    value = field.getType().isPrimitive() ? defaultOf(field.getType()) : null;
                } else if (forUpdate && isDefault(value)) {
                    continue;
                } else if (value == null && field.isAnnotationPresent(Column.class)
                        && !field.getAnnotation(Column.class).defaultValue().isEmpty()) {
                    value = field.getAnnotation(Column.class).defaultValue();
                }
                put(values, field.getName(), value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private void assignId(long id) {
        baseObjId = id;
        Field idField = idField(getClass());
        try {
            if (idField != null) {
                idField.set(this, idField.getType() == long.class || idField.getType() == Long.class ? (Object) id : (Object) (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0 && !cursor.isNull(index)) {
                    field.set(model, read(cursor, index, field.getType()));
                }
            }
            ((DataSupport) model).assignId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
    }

    static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == char.class || type == Character.class) return cursor.getString(index).charAt(0);
        if (type == Date.class) return new Date(cursor.getLong(index));
        return cursor.getString(index);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Date) values.put(column, ((Date) value).getTime());
        else if (value instanceof Float || value instanceof Double) values.put(column, ((Number) value).doubleValue());
        else if (value instanceof Number) values.put(column, ((Number) value).longValue());
        else values.put(column, value.toString());
    }

    private static boolean isDefault(Object value) {
        return value == null || Boolean.FALSE.equals(value) || Character.valueOf('\0').equals(value)
                || (value instanceof Number && ((Number) value).doubleValue() == 0);
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        return 0;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    static String[] arguments(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The database in use, with the model's table made when it is missing. */
    static SQLiteDatabase database(Class<?> modelClass) {
        // Each model's table is made on first use and never altered afterwards, so fields added to
        // a model later get no column; LitePal instead builds and upgrades tables from its
        // configured mapping and database version.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            String sqlType = type == String.class || type == char.class || type == Character.class ? "TEXT"
                    : type == float.class || type == double.class || type == Float.class || type == Double.class ? "REAL"
                    : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(sqlType);
        }
        LitePal.ensureTable(tableName(modelClass), sql.append(')').toString());
        return LitePal.getDatabase();
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getName().equals("id") || field.getName().equals("_id")) && !Modifier.isStatic(field.getModifiers())
                        && Arrays.asList(int.class, long.class, Integer.class, Long.class).contains(field.getType())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    static synchronized List<Field> columns(Class<?> modelClass) {
        List<Field> fields = COLUMNS.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            Field idField = idField(modelClass);
            for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    Column column = field.getAnnotation(Column.class);
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || (column != null && column.ignore()) || field.equals(idField)
                            || !BASIC_TYPES.contains(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            COLUMNS.put(modelClass, fields);
        }
        return fields;
    }
}
