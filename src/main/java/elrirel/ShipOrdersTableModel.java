/*
 * Backs a Swing table of ship movement orders. Column 0 is the ship, column 1 is its starting
 * location, and columns 2 to 7 hold moves 0 to 5. Two lists share the same row index: orders,
 * which edits change, and clearOrders, the reference moves used to reset rows, to keep NONE moves
 * and to decide which cells are editable. Edits through setValueAt are uppercased and may be
 * shortened, and each fires one cell update. clearAllMoves writes orders directly and fires one
 * whole-table change.
 */
package elrirel;

import elrirel.data.ShipOrders;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ShipOrdersTableModel extends AbstractTableModel {
    List<ShipOrders> orders;
    /**
     * This model never writes to clearOrders; it only reads it for resets, NONE checks and
     * editability.
     */
    List<ShipOrders> clearOrders; // since orders are always converted to uppercase, clearOrders won't be
    public static final String[] columns = {"Ship", "Location", "Move 1", "Move 2", "Move 3", "Move 4", "Move 5", "Move 6"};
    public ShipOrdersTableModel(List<ShipOrders> o, List<ShipOrders> c) {
        orders = o;
        clearOrders = c;
    }
    public ShipOrders getShipOrders(int row) { return orders.get(row); }
    @Override
    public int getRowCount() {
        if (orders == null) return 0; 
        return orders.size(); 
    }

    @Override
    public int getColumnCount() { return columns.length; }

    @Override
    public String getColumnName(int col) { return columns[col]; }

    @Override
    public Object getValueAt(int row, int column) {
        switch(column) {
            case 0:
                return orders.get(row).getShipDesignation();
            case 1:
                return orders.get(row).getInitialLocation();
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // A null move shows as an empty cell; column 4, for example, reads getMove(2).
                if (orders.get(row).getMove(column-2) != null)
                    return orders.get(row).getMove(column-2);
                break;
        }
        return "";
    }
    
    /**
     * Move 0 maps to column 2. A negative row or move, such as -1, is ignored.
     */
    public void setMove(String obj, int row, int move) {
        if (row < 0 || move < 0) return;
        setValueAt(obj, row, move+2);
    }
    
    public void clearMove(int row) {
        for(int i=0; i<ShipOrders.MAX_SPEED; i++) {
            setMove(clearOrders.get(row).getMove(i), row, i);
        }
    }
    
    // copy the orders of the row above into this row, keeping moves that were NONE
    public void dupMove(int row) {
        // Row 0 has no row above, so nothing is copied.
        if (row==0) return;
        for(int i=0; i<ShipOrders.MAX_SPEED; i++) {
            String move = orders.get(row-1).getMove(i);
            String clrMove = clearOrders.get(row).getMove(i);
            if (clrMove != null &&  "NONE".equals(clrMove)) {
                    setMove(clearOrders.get(row).getMove(i), row, i);
            }
            else
                setMove(move,row,i);
            }
        }
            
    
    public void clearAllMoves() {
        // This bypasses setValueAt, so values are uppercased but not shortened, and null reference
        // moves become empty strings.
        for(int i=0; i<orders.size(); i++) {
            for(int j=0; j<ShipOrders.MAX_SPEED; j++) {
                String str = "";
                if ((clearOrders.get(i).getMove(j)) != null)
                    str = clearOrders.get(i).getMove(j).toUpperCase();
                orders.get(i).setMove(str, j);
            }
        }
        fireTableDataChanged();
    }

    // all strings are set in uppercase
    @Override
    public void setValueAt(Object obj, int row, int column) {
        String str = "";
        if (obj != null)
            str = ((String)obj).toUpperCase();
        
        // shorten strings if 5 chars were used
        if (str.equals("CLOAK"))
            str = "CLOA";
        else if (str.equals("ASSAY"))
            str = "ASSA";
        else if (str.equals("SCRAP"))
            str = "SCRA";
        
        orders.get(row).setMove(str, column-2);
        fireTableCellUpdated(row, column);
    }

    // if a move was NONE, do not allow editing of that move
    // if the first move is LINK, only moves 2 to 5 can be edited
    @Override
    public boolean isCellEditable(int row, int column) {
        //ship name or location
        if (column < 2) return false;
        String move = clearOrders.get(row).getMove(column-2);
        String firstMove = orders.get(row).getMove(0);
        // LINK is checked in the current orders, so entering it as the first move changes
        // editability at once. Only columns 3 to 6 stay editable, even where the reference move is
        // NONE.
        if (firstMove != null && column > 1 && firstMove.equals("LINK")) {
            if (column > 6 || column == 2)
                return false;
            return true;
        }
        if (move == null) 
            return true;
        if (move.equals("NONE")) 
            return false;
        return true; 
    }
        
}
