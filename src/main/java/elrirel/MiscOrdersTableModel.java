package elrirel;

import elrirel.data.MiscOrder;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of misc orders: column 0 is the order code, columns 1 to 6 its parts and column 7 the
 * description.
 */
public class MiscOrdersTableModel extends AbstractTableModel {
    /**
     * The caller's list, not a copy, so edits here change those orders in place.
     */
    List<MiscOrder> orders;
    public static final String[] columns = {"Order", "Part 1", "Part 2", "Part 3", "Part 4", "Part 5", "Part 6", "Description"};
    public MiscOrdersTableModel(List<MiscOrder> o) {
        orders = o;
    }
    public MiscOrder getMiscOrder(int row) { return orders.get(row); }
    @Override
    public int getRowCount() { return orders.size(); }

    @Override
    public int getColumnCount() { return columns.length; }

    @Override
    public String getColumnName(int col) { return columns[col]; }

    @Override
    public Object getValueAt(int row, int column) {
        MiscOrder order = orders.get(row);
        String value;
        // Columns 1 to MAX_PARTS map to parts 0 to MAX_PARTS - 1, e.g. column 3 reads part 2; any
        // later column is the description.
        if (column == 0)
            value = order.getOrder();
        else if (column <= MiscOrder.MAX_PARTS)
            value = order.getPart(column-1);
        else
            value = order.getDescription();
        // A missing value shows as a blank cell instead of the text null.
        return value == null ? "" : value;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell, the description too, can be edited.
        return true;
    }

    // the order code and its parts are set in uppercase, the description as it is typed
    @Override
    public void setValueAt(Object obj, int row, int column) {
        String str = "";
        // A cleared cell may arrive as null and is stored as an empty string.
        if (obj != null)
            str = (String)obj;
        MiscOrder order = orders.get(row);
        if (column == 0)
            order.setOrder(str.trim().toUpperCase());
        else if (column <= MiscOrder.MAX_PARTS)
            order.setPart(str.trim().toUpperCase(), column-1);
        else
            order.setDescription(str);
        // the whole row, since a part can change whether the order is valid
        fireTableRowsUpdated(row, row);
    }
}
