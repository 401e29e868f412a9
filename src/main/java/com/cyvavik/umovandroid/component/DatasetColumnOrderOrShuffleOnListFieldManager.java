/*
 * Reorders the parallel option lists of a list field. doOrder builds one position per identifier,
 * then shuffles or sorts those positions. It reads every input list through that permutation into
 * new lists, which the getters return. The inputs are indexed by option position: the identifiers
 * list sets the count, and a shorter list yields empty strings for the missing positions. Call
 * doOrder before the getters, because until then they return empty lists.
 */
package com.cyvavik.umovandroid.component;

import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Field;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts the options of a list field in the order it is configured for: shuffled when the field
 * shuffles its options, sorted by one column of the dataset when datasetColumnOrderOnListField
 * names one (1 for the first column), or kept as the data source gave them. The columns of an
 * option are its external value, or its description, split at the separator the list data source
 * joins the shown fields with.
 */
public class DatasetColumnOrderOrShuffleOnListFieldManager {

    /**
     * Passed to String.split as a regex, but it contains no special characters, so it matches the
     * literal space-dash-space. For example, "Ana - 12" yields ["Ana", "12"].
     */
    private static final String COLUMNS_SEPARATOR = " - ";

    private final Field field;
    private final List<String> identifiers;
    private final List<String> values;
    private final List<String> objectsIds;
    private final List<String> orderColumnValues;
    private final List<String> externalValues;

    private List<String> orderedIdentifiers = new ArrayList<String>();
    private List<String> orderedValues = new ArrayList<String>();
    private List<String> orderedObjectsIds = new ArrayList<String>();
    private List<List<String>> externalValuesList = new ArrayList<List<String>>();

    public DatasetColumnOrderOrShuffleOnListFieldManager(Field field, List<String> identifiers, List<String> values,
                                                         List<String> objectsIds, List<String> orderColumnValues,
                                                         List<String> externalValues) {
        this.field = field;
        // A null input becomes an empty list, so the rest of the class never checks for null. A
        // null identifiers list therefore gives zero options.
        this.identifiers = identifiers == null ? new ArrayList<String>() : identifiers;
        this.values = values == null ? new ArrayList<String>() : values;
        this.objectsIds = objectsIds == null ? new ArrayList<String>() : objectsIds;
        this.orderColumnValues = orderColumnValues == null ? new ArrayList<String>() : orderColumnValues;
        this.externalValues = externalValues == null ? new ArrayList<String>() : externalValues;
    }

    /**
     * The external value wins when it is non-empty; otherwise the description is used. A position
     * past both lists gives a single empty column.
     */
    private List<String> getColumns(int position) {
        String columns = position < externalValues.size() ? externalValues.get(position) : null;
        if (TextUtils.isEmpty(columns)) {
            columns = position < values.size() ? values.get(position) : "";
        }
        List<String> columnValues = new ArrayList<String>();
        // The limit of -1 keeps trailing empty columns, so "A - B - " gives ["A", "B", ""] and
        // column positions stay stable.
        for (String column : (columns == null ? "" : columns).split(COLUMNS_SEPARATOR, -1)) {
            columnValues.add(column);
        }
        return columnValues;
    }

    /**
     * A position past the end of the list reads as "", so a short list pads instead of throwing.
     */
    private static String get(List<String> list, int position) {
        return position < list.size() ? list.get(position) : "";
    }

    /**
     * Numbers compare as numbers, anything else as text without regard to case.
     */
    private static int compareColumnValues(String value1, String value2) {
        BigDecimal number1 = toNumber(value1);
        BigDecimal number2 = toNumber(value2);
        if (number1 != null && number2 != null) {
            return number1.compareTo(number2);
        }
        // A number sorts before text. So "7" comes before "abc", whatever the letters.
        if (number1 != null || number2 != null) {
            return number1 != null ? -1 : 1;
        }
        return value1.compareToIgnoreCase(value2);
    }

    /**
     * The value is trimmed first, so " 10 " parses as 10. Input such as "" or "x" throws
     * NumberFormatException and yields null, meaning text.
     */
    private static BigDecimal toNumber(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void doOrder() {
        final List<List<String>> columns = new ArrayList<List<String>>();
        List<Integer> positions = new ArrayList<Integer>();
        // Columns are split once per option here, not again inside the comparator.
        for (int i = 0; i < identifiers.size(); i++) {
            positions.add(i);
            columns.add(getColumns(i));
        }

        // The configured number is 1-based. A setting of 2 selects index 1, and 0 or a negative
        // value gives -1, which keeps the source order.
        final int orderColumn = field.getDatasetColumnOrderOnListField() - 1;
        // Shuffling takes precedence: a field that shuffles is never sorted, even with an order
        // column set.
        if (field.isShuffleListField()) {
            Collections.shuffle(positions);
        } else if (orderColumn >= 0) {
            // Collections.sort is stable, so options with equal keys keep their source order. For
            // example, "10" and "9" sort numerically as 9 then 10, not as text.
            Collections.sort(positions, new Comparator<Integer>() {
                @Override
                public int compare(Integer position1, Integer position2) {
                    List<String> columns1 = columns.get(position1);
                    List<String> columns2 = columns.get(position2);
                    // An option with fewer columns than the index compares as "", which is text
                    // and so goes after every numeric key.
                    return compareColumnValues(orderColumn < columns1.size() ? columns1.get(orderColumn) : "",
                            orderColumn < columns2.size() ? columns2.get(orderColumn) : "");
                }
            });
        }

        // New lists are made on each call, so lists handed out by an earlier call are not changed
        // by a later one.
        orderedIdentifiers = new ArrayList<String>();
        orderedValues = new ArrayList<String>();
        orderedObjectsIds = new ArrayList<String>();
        externalValuesList = new ArrayList<List<String>>();
        for (Integer position : positions) {
            orderedIdentifiers.add(identifiers.get(position));
            orderedValues.add(get(values, position));
            orderedObjectsIds.add(get(objectsIds, position));
            // This holds the split columns of each option, not its raw external value.
            externalValuesList.add(columns.get(position));
        }
    }

    public List<String> getOrderedIdentifiers() {
        return orderedIdentifiers;
    }

    public List<String> getOrderedValues() {
        return orderedValues;
    }

    public List<String> getOrderedObjectsIds() {
        return orderedObjectsIds;
    }

    public List<List<String>> getExternalValuesList() {
        return externalValuesList;
    }
}
