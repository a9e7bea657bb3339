/*
 * Reads a DBF ship table from a path, a stream or a bundled resource that is loaded once and
 * cached in a static field, and builds each row as ShipInfoData through the createObject hook.
 * Lookups scan the rows for an exact race and class match, and setupShipList hands a race-class
 * label for every row of the bundled table to MiscOrder.
 */
package elrirel.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dbf.column.DbfColumn;
import org.dbf.data.DbfData;
import org.dbf.data.DbfDataFile;

public class ShipInfoFile extends DbfDataFile {

    static ShipInfoFile builtInFile;

    static final String BUILT_IN = "elrirel/resources/BASIC.DBF";

    public static ShipInfoFile getBuiltInFile () {
        // When loading fails the field stays null, so the next call tries to read the resource
        // again.
        if (builtInFile == null) {
            try {
                // read the file as a resource of the loader that loaded this class
                builtInFile = new ShipInfoFile(ShipInfoFile.class.getClassLoader().getResourceAsStream(BUILT_IN));
            } catch (IOException ex) {
                Logger.getLogger(ShipInfoFile.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
        return builtInFile;
    }

    public static void setupShipList () {
        ShipInfoFile file = ShipInfoFile.getBuiltInFile();
        List<String> ships = new ArrayList<String>();
        for (DbfData data : file.getRows()) {
            // Each label joins the two raw values with a hyphen, so race K and class CA give
            // "K-CA".
            ships.add(data.getValue("RACE") + "-" + data.getValue("CLASS"));
        }
        MiscOrder.setAvailableShip(ships);
    }

    public ShipInfoFile(String filepath) throws IOException {
        super(filepath);
    }

    public ShipInfoFile(InputStream stream) throws IOException {
        super(stream);
    }

    protected DbfData createObject(DbfColumn[] cols, Object[] values) {
        return new ShipInfoData(cols, values);
    }

    public boolean doesShipExist (String race, String shipClass) {
        return getShipInfo(race, shipClass) != null;
    }

    public ShipInfoData getShipInfo (String race, String shipClass) {
        if (race == null || shipClass == null) {
            return null;
        }
        // The scan is linear and uses case-sensitive equals; when race-class rows repeat, the
        // first one wins.
        for (DbfData data : getRows()) {
            if (race.equals(data.getValue("RACE"))) {
                if (shipClass.equals(data.getValue("CLASS"))) {
                    return (ShipInfoData) data;
                }
            }
        }
        return null;
    }
}
