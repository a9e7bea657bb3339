// Stand-in for the org.dbf library (not served by any registry): all the rows of a dBASE table.
package org.dbf.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dbf.column.DbfColumn;
import org.dbf.file.DbfReader;

public class DbfDataFile {
    private final List<DbfData> rows = new ArrayList<DbfData>();

    public DbfDataFile(String path) throws IOException {
        this(new FileInputStream(path));
    }

    public DbfDataFile(InputStream stream) throws IOException {
        DbfReader reader = new DbfReader(stream);
        try {
            Object[] values;
            while ((values = reader.nextRow()) != null) {
                rows.add(createObject(reader.getColumns(), values));
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Builds the object for one row; subclasses return their own row type.
     */
    protected DbfData createObject(DbfColumn[] cols, Object[] values) {
        return new DbfData(cols, values);
    }

    public List<DbfData> getRows() {
        return rows;
    }
}
