/*
 * Resolves the number format for one cell of a data set and applies it to numeric values,
 * implementing the adapter Formatter. Each call looks the field up by id. It takes a row-specific
 * format when the field lists one for that row, or else the field's format for the measure. It
 * falls back to the instance-wide default when the field is unknown or its format sets none of
 * number, currency or percent. The chosen InstanceDataFormat goes to DataSetFormatterFactory with
 * the locale and the current rounding mode, and the factory builds a new Format on every call.
 */
package com.ibm.ba.vis.service.instance;

import com.ibm.ba.vis.adapter.Formatter;
import com.ibm.ba.vis.service.instance.format.Format;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class DataSetFormatter implements Formatter {
    private final InstanceDataFormat defaultFormat;
    private final Map<String, InstanceValueField> fields;
    private final DataSetFormatterFactory factory;
    private final Locale locale;
    /**
     * Maps a rounding code, used as an array index, to BigDecimal constants: 0 ceiling, 1 floor, 2
     * down, 3 up, 4 half even, 5 half down, 6 half up.
     */
    private static int[] icuRounding = {BigDecimal.ROUND_CEILING, BigDecimal.ROUND_FLOOR, BigDecimal.ROUND_DOWN, 
        BigDecimal.ROUND_UP, BigDecimal.ROUND_HALF_EVEN, BigDecimal.ROUND_HALF_DOWN, BigDecimal.ROUND_HALF_UP};

    /**
     * Rounding mode passed to every Format built from now on, starting as ROUND_UNNECESSARY.
     * Formats are built per call, so a change through setNumericRounding applies from the next
     * formatNumber or getPattern call.
     */
    private int m_roundMode = BigDecimal.ROUND_UNNECESSARY;
    
    public void setNumericRounding(int round) {
        m_roundMode = round;
    }
    
    public int getNumericRounding() {
        return m_roundMode;
    }
    
    public DataSetFormatter(final InstanceDataFormat defaultFormat, final Map<String, InstanceValueField> fields, final Locale locale) {
        this(new DataSetFormatterFactory(), defaultFormat, fields, locale);
    }

    DataSetFormatter(final DataSetFormatterFactory factory, 
                     final InstanceDataFormat defaultFormat, 
                     final Map<String, InstanceValueField> fields, 
                     final Locale locale) {
        this.factory = factory;
        this.defaultFormat = defaultFormat;
        this.fields = fields;
        this.locale = locale;
    }

    public String formatNumber(Number value, int rowIndex, String fieldId, int measureIndex) {
        Format format = getFormat(rowIndex, fieldId, measureIndex);
        return format.format(value);
    }

    public String formatNumber(Number value, int rowIndex, String fieldId) {
        Format format = getFormat(rowIndex, fieldId, 0); //Measure Index not applicable for dataformatsforrows
        return format.format(value);
    }

    public String getPattern(int rowIndex, String fieldId) {
        Format format = getFormat(rowIndex, fieldId, 0); //Measure Index not applicable for dataformatsforrows
        return format.getPattern();
    }
    
    /**
     * A field's format wins only if it sets at least one of number, currency or percent. An
     * unknown fieldId, a null field format or an empty one leaves the constructor's default in
     * place.
     */
    private Format getFormat(int rowIndex, String fieldId, int measureIndex) {
        InstanceDataFormat dataFormat = defaultFormat;

        InstanceValueField field = fields.get(fieldId);
        if (field != null) {
            InstanceDataFormat fieldDataFormat = getDataFormatForField(rowIndex, field, measureIndex);
            if (fieldDataFormat != null && (fieldDataFormat.getCurrencyFormat() != null || 
                                        fieldDataFormat.getNumberFormat() != null || 
                                        fieldDataFormat.getPercentFormat() != null)) {
                dataFormat = fieldDataFormat;
            }
        }
        return factory.getFormat(dataFormat, locale, m_roundMode);
    }

    /**
     * When the field has a non-empty row list, row formats take precedence and measureIndex is
     * ignored. Otherwise the field's format for measureIndex is used, and a null result sends
     * getFormat to the default.
     */
    private InstanceDataFormat getDataFormatForField(int rowIndex, InstanceValueField field, int measureIndex) {
        InstanceDataFormat dataFormat = null;
        List <InstanceFormatForRow> rowFormats = field.getDataFormatForRows();
        if ( rowFormats != null && rowFormats.size()>0 ) {
            dataFormat = getDataFormatForFieldRow(rowIndex, field, rowFormats);
        } else {
            dataFormat = field.getDataFormat(measureIndex);
        }
        return dataFormat;
    }

    /**
     * Each entry's rows string is split on commas and each trimmed token is compared with rowIndex
     * as decimal text. For example, rows " 1, 3 " with rowIndex 3 matches the token "3". The break
     * only ends the token loop, so every entry is still scanned and the last entry listing the row
     * sets the result. If no entry matches, the field's no-argument getDataFormat() is used.
     */
    private InstanceDataFormat getDataFormatForFieldRow(int rowIndex, InstanceValueField field, List<InstanceFormatForRow> rowList) {
        InstanceDataFormat dataFormat = null;
        for (InstanceFormatForRow dataFormatForRow : rowList) {
            String rows = dataFormatForRow.getRows();
            StringTokenizer tokenizer = new StringTokenizer(rows, ",");
            while ( tokenizer.hasMoreTokens() ) {
                String row = tokenizer.nextToken().trim();
                if ( row.equalsIgnoreCase(Integer.toString(rowIndex))) {
                    dataFormat = dataFormatForRow.getDataFormat();
                    break;
                }
            }
        }
        if (dataFormat == null) {
            dataFormat = field.getDataFormat();
        }
        return dataFormat;
    }
    
    /**
     * Values 0 to 6 index icuRounding, so 4 becomes ROUND_HALF_EVEN, and 7 or more yields
     * ROUND_UNNECESSARY.
     */
    public static int convertToICURounding(int rsvpRounding)
    {
        int result = BigDecimal.ROUND_UNNECESSARY;
        if (rsvpRounding < icuRounding.length) {
            result = icuRounding[rsvpRounding];
        }
        return result;
    }
    
}
