/*
 * Wraps one DBF ship record and adds two computed columns: LOCATION joins SECTOR and HEX with a
 * dash, and ID joins RACE, CLASS and NUMBER with dashes.
 */
package elrirel.data;

import org.dbf.column.DbfColumn;
import org.dbf.data.DbfData;

public class ShipData extends DbfData {
	public ShipData(DbfColumn[] cols, Object[] values) {
		super(cols, values);
	}

	/**
	 * override to special handle location and id
	 */
	public Object getValue(String colName) {
		if("LOCATION".equals(colName)) {
			return getValue("SECTOR").toString() + "-" + getValue("HEX");
		} else if("ID".equals(colName)) {
			return "" + getValue("RACE") + "-" + getValue("CLASS") + "-" + getValue("NUMBER");
		}
		return super.getValue(colName);
	}
}
