/*
 * Opens a window, titled with the game and year, that lists the power summary in a scrolling
 * table. Closing disposes only this frame. pack sizes the frame to the table, and the constructor
 * leaves showing it to the caller.
 */
package elrirel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import elrirel.data.ShipSummaryData;

public class SummaryFrame extends JFrame {
    public SummaryFrame(String gameNumber, String year, List<ShipSummaryData> summary) {
        super("Power Summary for Game "+gameNumber+" ("+year+")");
        getContentPane().setLayout(new BorderLayout());
        JScrollPane pane = new JScrollPane(new JTable(new ShipSummaryTableModel(summary)));
        getContentPane().add(pane, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        pack();
    }
}
