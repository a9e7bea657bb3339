/*
 * Edits one OrderFile in a vertical split of two JTables. The top table shows ship movement orders
 * from ShipOrdersTableModel, matched by row with the same ships in a second clear file. The bottom
 * table shows misc orders from MiscOrdersTableModel. Subclasses of InvalidCellRenderer paint cells
 * red when the data objects reject them. Every button first commits any open cell edit. Save
 * writes the file to its own filename and, when logged in, posts every order. Submit runs save and
 * contacts the server only if saving succeeded.
 */
package elrirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import elrirel.data.MiscOrder;
import elrirel.data.OrderFile;
import elrirel.data.ShipOrders;

/**
 * Editor of one year's orders: the ship movement orders above, the misc orders below. Save writes
 * the order file and, when logged in, sends the orders to the server; Submit then submits them.
 */
public class OrderFrame extends JFrame {
    OrderFile file;
    ShipOrdersTableModel shipModel;
    MiscOrdersTableModel miscModel;
    JTable shipTable;
    JTable miscTable;

    public OrderFrame(OrderFile file, OrderFile clearFile) {
        // The title is built once, from the file's game number and year.
        super("Orders for Game " + file.getGameNumber() + " Year " + file.getYear());
        this.file = file;
        // The model reads both lists by the same row: the orders go by location and the clear
        // orders follow them ship by ship.
        Collections.sort(file.getShipOrders(), ShipOrders.sortByLocation);
        // Holds one entry per ship, looked up by race, type and designator in sorted order, so
        // index i here is the same ship as row i of the orders.
        List<ShipOrders> clearOrders = new ArrayList<ShipOrders>();
        for (ShipOrders orders : file.getShipOrders()) {
            clearOrders.add(clearFile.findShip(orders.getRace(), orders.getType(), orders.getDesignator()));
        }
        shipModel = new ShipOrdersTableModel(file.getShipOrders(), clearOrders);
        miscModel = new MiscOrdersTableModel(file.getMiscOrders());

        shipTable = new JTable(shipModel);
        shipTable.setDefaultRenderer(Object.class, new InvalidCellRenderer() {
            // Columns 0 and 1 are never red; any later column checks the move at two less, so
            // column 5 checks move 3.
            boolean isValid(int row, int column) {
                return column < 2 || shipModel.getShipOrders(row).isValidMove(column - 2);
            }
        });
        miscTable = new JTable(miscModel);
        miscTable.setDefaultRenderer(Object.class, new InvalidCellRenderer() {
            boolean isValid(int row, int column) {
                // Validity is per order, so an invalid misc order turns its whole row red.
                return miscModel.getMiscOrder(row).isValidOrder();
            }
        });
        // Column MAX_PARTS + 1 is the description, the first column after the parts, and gets the
        // extra width.
        miscTable.getColumnModel().getColumn(MiscOrder.MAX_PARTS + 1).setPreferredWidth(300);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        addButton(btnPanel, "Clear Move", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The open edit is committed before the clear, so a value still being typed is not
                // written back over the cleared move afterwards.
                stopEditing();
                // getSelectedRow is -1 when nothing is selected, so the button then does nothing.
                if (shipTable.getSelectedRow() >= 0)
                    shipModel.clearMove(shipTable.getSelectedRow());
            }
        });
        addButton(btnPanel, "Copy Above", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopEditing();
                if (shipTable.getSelectedRow() >= 0)
                    shipModel.dupMove(shipTable.getSelectedRow());
            }
        });
        addButton(btnPanel, "Clear All", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopEditing();
                shipModel.clearAllMoves();
            }
        });
        addButton(btnPanel, "Save", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        addButton(btnPanel, "Submit", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submit();
            }
        }).setEnabled(ElriRelApp.getApplication().isLoggedIn());

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(shipTable), new JScrollPane(miscTable));
        // A resize weight of 0.5 gives the two tables equal shares when the frame grows or
        // shrinks.
        split.setResizeWeight(0.5);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(800, 600);
    }

    /**
     * The button is returned so a caller can adjust it further, as the Submit button's setEnabled
     * does.
     */
    private JButton addButton(JPanel panel, String text, ActionListener listener) {
        JButton btn = new JButton(text);
        btn.addActionListener(listener);
        panel.add(btn);
        return btn;
    }

    /** Commits a cell that is still being edited, so buttons act on what was typed. */
    void stopEditing() {
        if (shipTable.isEditing())
            shipTable.getCellEditor().stopCellEditing();
        if (miscTable.isEditing())
            miscTable.getCellEditor().stopCellEditing();
    }

    /**
     * Writes the order file and, when logged in, sends each ship's orders and each misc order
     * with its line to the server.
     * @return true if all of it went through.
     */
    boolean save() {
        // Commits any cell still being edited, so the saved file includes it.
        stopEditing();
        try {
            // The file is written before anything is posted, so a failed write sends nothing to
            // the server.
            file.saveFile(file.getFilename());
            if (ElriRelApp.getApplication().isLoggedIn()) {
                for (ShipOrders orders : file.getShipOrders())
                    ElriRelApp.postShipMovementOrder(orders, file.getGameNumber(), file.getYear());
                List<MiscOrder> miscOrders = file.getMiscOrders();
                for (int i = 0; i < miscOrders.size(); i++)
                    ElriRelApp.postExtraOrder(i + 1, miscOrders.get(i), file.getGameNumber(), file.getYear());
            }
            return true;
        } catch (IOException ex) {
            Logger.getLogger(OrderFrame.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "The orders could not be saved: " + ex.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    void submit() {
        // Submit always saves first, and a failed save stops it before the server is asked.
        if (!save())
            return;
        // The boolean from the server call chooses between the success and failure messages.
        if (ElriRelApp.submitOrders(file.getGameNumber(), file.getYear()))
            JOptionPane.showMessageDialog(this, "The orders of year " + file.getYear() + " were submitted.", "Submit", JOptionPane.INFORMATION_MESSAGE);
        else
            JOptionPane.showMessageDialog(this, "The server did not take the orders of year " + file.getYear() + ".", "Submit Failure", JOptionPane.ERROR_MESSAGE);
    }

    /** Paints the cells that isValid rejects red. */
    abstract static class InvalidCellRenderer extends DefaultTableCellRenderer {
        /**
         * Receives the model column, not the view column.
         */
        abstract boolean isValid(int row, int column);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Converting the column to its model index keeps the checks on the right data when the
            // user drags columns into a new order.
            if (!isValid(row, table.convertColumnIndexToModel(column)))
                cell.setBackground(Color.RED);
            else
                cell.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            return cell;
        }
    }
}
