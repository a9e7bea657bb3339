/*
 * Loads one turn's ship file for a player and game and shows its rows, sorted by LOCATION, as a
 * table. No rows appear until setYear is called. setYear resolves the file path, downloads the
 * file when it is missing, reads the rows and fires a full table change. Each column header
 * doubles as the field name read from a row. findShip and getShipData give callers typed access to
 * the loaded rows.
 */
package elrirel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import org.dbf.data.DbfData;

import elrirel.data.ShipData;
import elrirel.data.ShipFile;

public class ShipTurnTableModel extends AbstractTableModel {
    String player;
    String gameNumber;
    String year;
    String [] columns = {"NAME", "ID", "LOCATION", "AF", "DF", "SF", "HP", "SPEED"};
    List<DbfData> ships;

    public ShipTurnTableModel(String player, String game) {
        super();
        gameNumber = game;
        this.player = player;
    }
    public void setYear(String y) {
        String corpId = ElriRelApp.getCorporation(player, gameNumber);
        String filePath = ElriRelApp.getShipFile(player, gameNumber, y, corpId);
        File file = new File(filePath);
        if (!file.exists()) {
            ElriRelApp.downloadShipFile(player, gameNumber, y, filePath);
        }
        // load the ship file and sort its rows by location
        try {
            // On a read failure the error is logged and the method returns before year is set or
            // an event is fired, so the previously loaded rows stay in place.
            ShipFile shipFile = new ShipFile(filePath);
            List<DbfData> sortedShips = new ArrayList<>();
            sortedShips.addAll(shipFile.getRows());
            Collections.sort(sortedShips, new StringDbfComparator("LOCATION"));
            // ships is replaced only after sorting, so the table never reads the unsorted copy.
            ships = sortedShips;
        } catch (IOException ex) {
            Logger.getLogger(ShipTurnTableModel.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        year = y;
        fireTableDataChanged();
    }
    @Override
    public int getRowCount() {
        if (ships == null) return 0; 
        return ships.size(); 
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int col) {
        return columns[col];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return ships.get(rowIndex).getValue(columns[columnIndex]);
    }
    public ShipData getShipData(int row) {
        return (ShipData) ships.get(row);
    }

    public ShipData findShip(String race, String className, String num) {
        // Ids are matched as race, class and number joined by hyphens, so ("F", "CA", "3") looks
        // for "F-CA-3". The method returns null when nothing is loaded or no row matches.
        String id = ""+race+"-"+className+"-"+num;
        if (ships== null) return null; 
        for(DbfData data : ships) {
            if (id.equals(data.getValue("ID")))
                return (ShipData)data;
        }
        return null;
    }

    public List<DbfData> getShips() { return ships; } 
    
    
    static class StringDbfComparator implements Comparator<DbfData> {
        String columnName;
        public StringDbfComparator(String col) {
            columnName=col;
        }
        @Override
        public int compare(DbfData d1, DbfData d2) {
            // The field values are compared as Strings in case-sensitive lexicographic order.
            return ((String)d1.getValue(columnName)).compareTo((String)d2.getValue(columnName));
        }
    }
}
