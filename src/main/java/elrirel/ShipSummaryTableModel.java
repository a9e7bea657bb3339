/*
 * Feeds a per-location power summary table from a list of ShipSummaryData. The constructor copies
 * the list into its own ArrayList and sorts that copy by the elements' natural ordering, so the
 * caller's list keeps its order. Rows then read straight from the sorted copy.
 */
package elrirel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import elrirel.data.ShipSummaryData;

public class ShipSummaryTableModel extends AbstractTableModel{
    static String [] cols = {"Location", "# of Ships", "AF", "AF w/ Opt", "DF", "DF w/ Opt" };
    List<ShipSummaryData> summary = new ArrayList<>();
    public ShipSummaryTableModel(List<ShipSummaryData> s) {
        summary.addAll(s);
        Collections.sort(summary);
    }
    @Override public int getRowCount() {
        if (summary != null)
            return summary.size();
        return 0; 
    }
    @Override public int getColumnCount() { return cols.length; }
    @Override public String getColumnName(int col) { return cols[col]; }
    @Override public Object getValueAt(int row, int col) {
        ShipSummaryData summ = summary.get(row);
        switch(col) {
            case 0: return summ.getLocation();
            case 1: return summ.getNumOfShips();
            case 2: return summ.getOffense();
            // Columns 3 and 5 are computed on each read as the base value plus the optional value.
            case 3: return summ.getOffense() + summ.getOptionalOffense();
            case 4: return summ.getDefense();
            case 5: return summ.getDefense()+summ.getOptionalDefense();
        }
        return null;
    }
    
}
