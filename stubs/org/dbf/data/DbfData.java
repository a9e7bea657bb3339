// Stand-in for the org.dbf library (not served by any registry): one row of a dBASE table.
package org.dbf.data;

import org.dbf.column.DbfColumn;

public class DbfData {
    private final DbfColumn[] columns;
    private final Object[] values;

    public DbfData(DbfColumn[] cols, Object[] values) {
        this.columns = cols;
        this.values = values;
    }

    public Object getValue(String colName) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equals(colName)) {
                return values[i];
            }
        }
        return null;
    }
}
