// Stand-in for the org.dbf library (not served by any registry): a column of a dBASE table, handed on to javadbf.
package org.dbf.column;

import java.math.BigDecimal;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

public class DbfColumn extends DBFField {

    public DbfColumn(DBFField field) {
        super(field.getName(), field.getType(), field.getLength(), field.getDecimalCount());
    }

    /**
     * The value that the text stands for in this column: Long for a numeric column without
     * decimals, Boolean for a logical one, the trimmed String for the rest; null for no number or
     * logical value.
     */
    public Object valueOf(String text) {
        String value = text.trim();
        if (getType() == DBFDataType.NUMERIC || getType() == DBFDataType.FLOATING_POINT) {
            if (value.isEmpty()) {
                return null;
            }
            return getDecimalCount() == 0 ? (Object) Long.valueOf(value) : new BigDecimal(value);
        }
        if (getType() == DBFDataType.LOGICAL) {
            if (value.isEmpty()) {
                return null;
            }
            return "TtYy".indexOf(value.charAt(0)) >= 0;
        }
        return value;
    }
}
