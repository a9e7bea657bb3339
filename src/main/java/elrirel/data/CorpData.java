/*
 * Wraps one record of a DBF corporation table and reads each field by its column name through the
 * inherited getValue, converting it on the way out: text fields through toString, flags by
 * unboxing a Boolean, and numbers by unboxing a Long and narrowing it to int.
 */
package elrirel.data;

import org.dbf.column.DbfColumn;
import org.dbf.data.DbfData;

/**
 * Entry within the CORPORA file
 */
public class CorpData extends DbfData {
	public CorpData(DbfColumn cols[], Object[] values) {
		super(cols, values);
	}

	/**
	 * Get the corporation name
	 */
	public String getName() {
		return getValue("NAME").toString();
	}

	/**
	 * Get the user entered account id
	 */
	public String getAccountId() {
		return getValue("ACCOUNT").toString();
	}

	public String getMessage() {
		return getValue("MESSAGE").toString();
	}

	public String getHomeSector() {
		return getValue("SECTOR").toString();
	}

	public String getHomeHex() {
		return getValue("HEX").toString();
	}

	public boolean isReverseMovement() {
		// The stored value must be a Boolean, or the cast throws ClassCastException; a null value
		// throws NullPointerException when it is unboxed.
		return (Boolean) getValue("REVERSEM");
	}

	public boolean isReverseOrder() {
		return (Boolean) getValue("REVERSEO");
	}

	public String getPrimaryRace() {
		return getValue("PRIMARY").toString();
	}

	public String getSecondaryRace() {
		return getValue("SECONDARY").toString();
	}

	public String getTertiaryRace() {
		return getValue("TERTIARY").toString();
	}

	public int getMaxXSector() {
		// The stored value must be a Long. The (long) unboxes it and the (int) keeps only the low
		// 32 bits, so a value above Integer.MAX_VALUE comes back negative.
		return (int) (long) (Long) getValue("MAXXSECTOR");
	}

	public int getMaxYSector() {
		return (int) (long) (Long) getValue("MAXYSECTOR");
	}

	public int getBorrowed() {
		return (int) (long) (Long) getValue("BORROWED");
	}
	public int getOwed() {
		return (int) (long) (Long) getValue("OWED");
	}
	public int getAtkType() {
		return (int)(long)(Long)getValue("ATKTYPE");
	}
	public int getDefType() {
		return (int)(long)(Long)getValue("DEFTYPE");
	}
}
