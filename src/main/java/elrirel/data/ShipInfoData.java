/*
 * Wraps one row of a DBF ship table and exposes its columns as typed values: text columns through
 * toString, and numeric columns by casting the stored value to Long and narrowing it to int.
 */
package elrirel.data;

import org.dbf.column.DbfColumn;
import org.dbf.data.DbfData;

public class ShipInfoData extends DbfData {


    public ShipInfoData(DbfColumn[] cols, Object[] values) {
        super(cols, values);
    }

    public String getRace () {
        // A null column value throws NullPointerException here rather than returning null.
        return getValue("RACE").toString();
    }

    public String getShipClass () {
        return getValue("CLASS").toString();
    }

    public String getDefaultName () {
        return getValue("NAME").toString();
    }

    public int getEPV () {
        // The column must hold a Long: another type throws ClassCastException, and a null value
        // throws NullPointerException on longValue. Narrowing keeps the low 32 bits, so 4294967297
        // becomes 1.
        return (int)((Long)getValue("EPV")).longValue();
    }

    public int getFighterCapacity () {
        return (int)((Long)getValue("FTRCAP")).longValue();
    }

    public int getPFCapacity () {
        return (int)((Long)getValue("PFCAP")).longValue();
    }

    public int getAFMax () {
        return (int)((Long)getValue("AFMAX")).longValue();
    }

    public int getDFMax () {
        return (int)((Long)getValue("DFMAX")).longValue();
    }

    public int getSFMax () {
        return (int)((Long)getValue("SFMAX")).longValue();
    }

    public int getSpeedMax () {
        return (int)((Long)getValue("SPEEDMAX")).longValue();
    }

    public int getStartingYear () {
        return (int)((Long)getValue("YEAR")).longValue();
    }

    public int getMaxTBombs() {
        return (int)((Long)getValue("MAXTBOMBS")).longValue();
    }

    public int getMaxDrones () {
        return (int)((Long)getValue("MAXDRONES")).longValue();
    }

    public int getMaxCommandos () {
        return (int)((Long)getValue("MAXCMDOS")).longValue();
    }

    public int getSize () {
        return (int)((Long)getValue("SIZE")).longValue();
    }

    public String getVariants () {
        return getValue("VARIANTS").toString();
    }



}
