// Stand-in for the org.dbf library (not served by any registry): writes a new dBASE table through javadbf.
package org.dbf.file;

import java.io.FileOutputStream;
import java.io.IOException;

import org.dbf.column.DbfColumn;

import com.linuxense.javadbf.DBFWriter;

public class DbfWriter {
    private final DBFWriter writer;

    public DbfWriter(String path, DbfColumn[] cols) throws IOException {
        writer = new DBFWriter(new FileOutputStream(path));
        writer.setFields(cols);
    }

    /**
     * Adds a copy of the values, so the caller may fill the same array for the next row.
     */
    public void addRecord(Object[] values) {
        writer.addRecord(values.clone());
    }

    public void close() {
        writer.close();
    }
}
