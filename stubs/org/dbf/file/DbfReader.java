// Stand-in for the org.dbf library (not served by any registry): reads a dBASE table row by row through javadbf.
package org.dbf.file;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.dbf.column.DbfColumn;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;

public class DbfReader {
    private final DBFReader reader;
    private final DbfColumn[] columns;

    public DbfReader(InputStream stream) throws IOException {
        try {
            reader = new DBFReader(stream);
        } catch (DBFException e) {
            throw new IOException(e.getMessage(), e);
        }
        columns = new DbfColumn[reader.getFieldCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new DbfColumn(reader.getField(i));
        }
    }

    public DbfColumn[] getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public DbfColumn getColumn(int index) {
        return columns[index];
    }

    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The next row, with numbers without decimals as Long; null after the last row.
     */
    public Object[] nextRow() throws IOException {
        Object[] values;
        try {
            values = reader.nextRecord();
        } catch (DBFException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof BigDecimal && columns[i].getDecimalCount() == 0) {
                    values[i] = ((BigDecimal) values[i]).longValue();
                }
            }
        }
        return values;
    }

    public void close() {
        reader.close();
    }
}
