/*
 * Opens a DBF file through DbfDataFile and overrides createObject, so that rows built through it
 * are CorpData records with named getters.
 */
package elrirel.data;

import java.io.IOException;

import org.dbf.column.DbfColumn;
import org.dbf.data.DbfData;
import org.dbf.data.DbfDataFile;

/**
 * represents all the corp records
 */
public class CorpFile extends DbfDataFile {

	public CorpFile(String filepath) throws IOException {
		super(filepath);
	}
	
	protected DbfData createObject(DbfColumn[] cols, Object[] values) {
		return new CorpData(cols, values);
	}
}
