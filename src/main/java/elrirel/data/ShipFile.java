/*
 * Opens a DBF ship file through DbfDataFile and overrides createObject, so that rows built through
 * it are ShipData records.
 */
package elrirel.data;

import java.io.IOException;

import org.dbf.column.DbfColumn;
import org.dbf.data.DbfData;
import org.dbf.data.DbfDataFile;

public class ShipFile extends DbfDataFile {
	public ShipFile(String filepath) throws IOException {
		super(filepath);
	}
	
	protected DbfData createObject(DbfColumn[] cols, Object[] values) {
		return new ShipData(cols, values);
	}
}
