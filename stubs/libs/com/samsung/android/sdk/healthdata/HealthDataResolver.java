/*
 * Stand-in for the Samsung Health SDK's data resolver (see HealthDataStore). A read applies the
 * request's filter, sort order and properties to the in-memory table of its data type and returns
 * the rows as a Cursor.
 */
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Filters and sorting compare two numbers by their double values and anything else by its toString
 * text, so a stored 10 equals a filter value 10.0 and "10" sorts before "9". A row without the
 * filtered property never matches. A null property list gives the union of all row keys in
 * alphabetical order, with null in cells a row lacks. The constructor ignores its store and
 * handler, and the result reaches the listener through HealthResultHolder.
 */
public class HealthDataResolver {
    public enum SortOrder { ASC, DESC }

    public abstract static class Filter {
        abstract boolean matches(Map<String, Object> row);

        public static <T> Filter eq(final String property, final T value) {
            return new Filter() {
                boolean matches(Map<String, Object> row) {
                    Object v = row.get(property);
                    return v != null && compare(v, value) == 0;
                }
            };
        }

        public static <T extends Comparable<T>> Filter greaterThanEquals(final String property, final T value) {
            return new Filter() {
                boolean matches(Map<String, Object> row) {
                    Object v = row.get(property);
                    return v != null && compare(v, value) >= 0;
                }
            };
        }

        public static <T extends Comparable<T>> Filter lessThanEquals(final String property, final T value) {
            return new Filter() {
                boolean matches(Map<String, Object> row) {
                    Object v = row.get(property);
                    return v != null && compare(v, value) <= 0;
                }
            };
        }

        public static Filter and(final Filter first, final Filter... others) {
            return new Filter() {
                boolean matches(Map<String, Object> row) {
                    if (!first.matches(row)) return false;
                    for (Filter f : others) if (!f.matches(row)) return false;
                    return true;
                }
            };
        }
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a.toString().compareTo(b.toString());
    }

    public interface ReadRequest {
        class Builder {
            private final Request request = new Request();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            public Builder setFilter(Filter filter) {
                request.filter = filter;
                return this;
            }

            public Builder setSort(String property, SortOrder order) {
                request.sortProperty = property;
                request.sortOrder = order;
                return this;
            }

            public Builder setProperties(String[] properties) {
                request.properties = properties;
                return this;
            }

            public ReadRequest build() {
                return request;
            }
        }
    }

    private static class Request implements ReadRequest {
        String dataType;
        Filter filter;
        String sortProperty;
        SortOrder sortOrder;
        String[] properties;
    }

    public static class ReadResult {
        private final Cursor cursor;

        ReadResult(Cursor cursor) {
            this.cursor = cursor;
        }

        public Cursor getResultCursor() {
            return cursor;
        }
    }

    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public HealthResultHolder<ReadResult> read(ReadRequest readRequest) {
        final Request r = (Request) readRequest;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : HealthDataStore.rows(r.dataType))
            if (r.filter == null || r.filter.matches(row)) rows.add(row);
        if (r.sortProperty != null) {
            rows.sort((a, b) -> compare(a.get(r.sortProperty), b.get(r.sortProperty)));
            if (r.sortOrder == SortOrder.DESC) java.util.Collections.reverse(rows);
        }
        String[] columns = r.properties;
        if (columns == null) {
            TreeSet<String> all = new TreeSet<>();
            for (Map<String, Object> row : rows) all.addAll(row.keySet());
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(Arrays.asList(values));
        }
        return HealthResultHolder.of(new ReadResult(cursor));
    }
}
