/*
 * Shows one player's game as a year selector, a list of sector files and a table of that year's
 * ships, with buttons for ship details, a summary and orders. Choosing a year pushes it into the
 * ShipTurnTableModel, which then supplies the ships that the details, summary and order actions
 * read. Sectors are opened from local files by type, or downloaded on demand. The order action
 * loads or downloads an OrderFile, merges the current ships into it and into a fresh clearing
 * file, and opens both in an OrderFrame. The player and game id fields key every ElriRelApp
 * lookup.
 */
package elrirel;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

import org.dbf.data.DbfData;

import elrirel.data.CorpData;
import elrirel.data.OrderFile;
import elrirel.data.SectorFile;
import elrirel.data.ShipData;
import elrirel.data.ShipInfoData;
import elrirel.data.ShipInfoFile;
import elrirel.data.ShipOrders;
import elrirel.data.ShipSummaryData;

public class GamePanel extends javax.swing.JPanel {
    String player;
    String gameId;
    /** Creates new form GamePanel */
    public GamePanel(String p, String gameNumber) {
        initComponents();
        gameId = gameNumber;
        // Assigned before init because init reads the player field to list the years and sectors.
        player = p;
        init(gameNumber);
    }

    protected void init(String gameNumber) {
        List<String> years = ElriRelApp.getListOfYears(player, gameNumber);
        listOfYears.setModel(new DefaultComboBoxModel(years.toArray()));
        // The ship model is installed before a year is selected, because the year listener casts
        // the table model to ShipTurnTableModel.
        shipTable.setModel(new ShipTurnTableModel(player, gameNumber));
        // Selecting the last year fires the item listener when the selection changes, which loads
        // that year's ships; with no years the index is -1 and nothing is selected.
        listOfYears.setSelectedIndex(years.size()-1);
        // A one-item model already has index 0 selected, so selecting it again fires no item
        // event; the year is therefore pushed into the table model directly.
        if ( years.size() == 1 )
            getShipTableModel().setYear(years.get(0));

        List<SectorFile> sectors = ElriRelApp.getListOfSectors(player, gameNumber);
        DefaultListModel model = new DefaultListModel();
        for (SectorFile sector : sectors) {
            model.addElement(sector);
        }
        listOfSectors.setModel(model);
        // Single selection matches getSelectedSector, which reads only one value.
        listOfSectors.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    }

    protected ShipTurnTableModel getShipTableModel() {
        // Valid only after init has replaced the placeholder table model; before that the cast
        // fails.
        return ((ShipTurnTableModel) shipTable.getModel());
    }

    /**
     * Merges the ship table into an order file: ships already in the file keep their orders,
     * missing ships get new orders, and every ship's location and speed are refreshed from the
     * table.
     */
    protected void fillOrderFile(OrderFile file) {
        List<DbfData> ships = getShipTableModel().getShips();
        Set<String> shipsDesig = new HashSet<String>();
        for (DbfData ship : ships) {
            // Ships are matched by race, class and number; a ship found here keeps its existing
            // orders.
            ShipOrders orders = file.findShip(ship.getValue("RACE").toString(), ship.getValue("CLASS").toString(), ship.getValue("NUMBER").toString());
            if ( orders == null ) {
                // New orders take the file's reverse-move flag when created, so callers set that
                // flag before calling this; SPEED must be stored as a Long or the cast throws
                // ClassCastException.
                orders = new ShipOrders(file.isReverseMove(), (int) ((Long) ship.getValue("SPEED")).longValue());
                orders.setRace(ship.getValue("RACE").toString());
                orders.setType(ship.getValue("CLASS").toString());
                orders.setDesignator(ship.getValue("NUMBER").toString());
                file.addShipOrder(orders);
            }
            // Location and speed are overwritten even for existing orders, so the file always
            // reflects the selected year's table.
            orders.setInitialLocation(ship.getValue("LOCATION").toString());
            orders.setSpeed((int) ((Long) ship.getValue("SPEED")).longValue());
            // The set holds each ship's designation once, however many times it appears.
            shipsDesig.add(orders.getShipDesignation());
        }
        // Called once after the loop, with the designations of every ship in the table.
        file.validateShips(shipsDesig);
    }

    public String getSelectedYear() {
        // Null when no year is selected.
        return (String) listOfYears.getSelectedItem();
    }

    public String getGameId() {
        return gameId;
    }

    public String getPlayer() {
        return player;
    }

    /**
     * A local file not ending in .csv goes to the image viewer, a .csv file to the sector viewer,
     * and a sector with no file is downloaded first; with no selection nothing happens.
     */
    public void viewCurrentSector() {
        SectorFile file = getSelectedSector();
        if (file != null) {
            if ( file.getFile() != null ) {
                if ( !file.getFile().getPath().endsWith(".csv"))
                    new ImageViewerFrame(file.toString(), file.getFile().getPath()).setVisible(true);
                else
                    new SectorViewerFrame(file.toString(), file.getFile().getPath()).setVisible(true);
            }
            else {
                // Need to get a copy of the file if it exists
                String csvFile = ElriRelApp.downloadSectorScanFile(getGameId(), file.getSector());
                // A null result means no scan file was obtained, and no viewer opens.
                if ( csvFile != null) {
                    File fileCsv = new File(csvFile);
                    // Creates the parent directories of the returned path.
                    fileCsv.getParentFile().mkdirs();
                    // Stores the path on the SectorFile, so a later view of the same sector takes
                    // the local branch and skips the download.
                    file.setFile(fileCsv);
                    new SectorViewerFrame(file.toString(), file.getFile().getPath()).setVisible(true);
                }
            }
        }
    }

    public SectorFile getSelectedSector() {
        return (SectorFile) listOfSectors.getSelectedValue();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        listOfSectors = new javax.swing.JList();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        shipTable = new javax.swing.JTable();
        jLabel3 = new javax.swing.JLabel();
        listOfYears = new javax.swing.JComboBox();
        orderBtn = new javax.swing.JButton();
        btnShipInfo = new javax.swing.JButton();
        btnSummary = new javax.swing.JButton();

        setName("Form"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(elrirel.ElriRelApp.class).getContext().getResourceMap(GamePanel.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Placeholder items; init replaces this model with the game's sector files.
        listOfSectors.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        listOfSectors.setName("listOfSectors"); // NOI18N
        listOfSectors.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listOfSectorsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(listOfSectors);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // Placeholder model; init installs a ShipTurnTableModel, which the rest of the class casts
        // to.
        shipTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        shipTable.setName("shipTable"); // NOI18N
        shipTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                shipTableMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(shipTable);

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        // Placeholder years; init replaces them with the game's years.
        listOfYears.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        listOfYears.setName("listOfYears"); // NOI18N
        // The listener does not check whether the event is a select or a deselect; the year always
        // comes from the combo's current selection.
        listOfYears.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                listOfYearsItemStateChanged(evt);
            }
        });

        orderBtn.setText(resourceMap.getString("orderBtn.text")); // NOI18N
        orderBtn.setName("orderBtn"); // NOI18N
        orderBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orderBtnActionPerformed(evt);
            }
        });

        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(elrirel.ElriRelApp.class).getContext().getActionMap(GamePanel.class, this);
        btnShipInfo.setAction(actionMap.get("viewShipInfo")); // NOI18N
        btnShipInfo.setText(resourceMap.getString("btnShipInfo.text")); // NOI18N
        btnShipInfo.setName("btnShipInfo"); // NOI18N
        btnShipInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnShipInfoActionPerformed(evt);
            }
        });

        btnSummary.setText(resourceMap.getString("btnSummary.text")); // NOI18N
        btnSummary.setName("btnSummary"); // NOI18N
        btnSummary.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSummaryActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addGap(5, 5, 5))
                            .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(listOfYears, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(48, 48, 48)
                        .addComponent(btnShipInfo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnSummary)
                        .addGap(36, 36, 36)
                        .addComponent(orderBtn)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(orderBtn)
                    .addComponent(btnShipInfo)
                    .addComponent(btnSummary)
                    .addComponent(jLabel3)
                    .addComponent(listOfYears, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane2, 0, 0, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

private void listOfYearsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_listOfYearsItemStateChanged
	getShipTableModel().setYear(getSelectedYear());
}//GEN-LAST:event_listOfYearsItemStateChanged

private void listOfSectorsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_listOfSectorsMouseClicked
    // Only a double click opens the sector; a single click just selects it.
    if ( evt.getClickCount() > 1)
        viewCurrentSector();
}//GEN-LAST:event_listOfSectorsMouseClicked

private void orderBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_orderBtnActionPerformed
    OrderFile file = null;
    // A second, empty order file that fillOrderFile fills with fresh orders for every ship; it
    // goes to OrderFrame alongside the real one.
    OrderFile clearFile = new OrderFile();

    String corpId = ElriRelApp.getCorporation(player, gameId);
    String year = (String) listOfYears.getSelectedItem();
    // Parsing normalises the year for the file name, e.g. "07" becomes "7"; a non-numeric year
    // throws NumberFormatException.
    int numOfYear = Integer.valueOf(year);
    String filename = ElriRelApp.getOrderFile(player,gameId,""+numOfYear,corpId);

    // Corporation data may be null; each use below checks for it.
    CorpData data = ElriRelApp.getCorpData(player,gameId,year,corpId);
    if ( ElriRelApp.getApplication().isLoggedIn() ) {
        // Logged in, the server copy is used and its local name, corporation, game and account are
        // set here; without corporation data the reverse-movement argument is false.
        file = ElriRelApp.downloadOrderFile(gameId,year,data != null && data.isReverseMovement());
        file.setFilename(filename);
        file.setCorpId(corpId);
        file.setGameNumber(gameId);
        if ( data != null )
            file.setAccountId(data.getAccountId());
    }
    else  {
        file = new OrderFile();
        // Offline, an existing local order file is loaded as saved; otherwise a new file is
        // stamped with name, corporation, game and account.
        if ( new File(filename).exists() ) {
            // On a failed load the error is logged and shown, and no order window opens.
            try {
                file.loadFile(filename);
            } catch (IOException ex) {
                Logger.getLogger(GamePanel.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "The orders could not be read: " + ex.getMessage(), "Orders Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else {
            file.setFilename(filename);
            file.setCorpId(corpId);
            file.setGameNumber(gameId);
            if ( data != null )
                file.setAccountId(data.getAccountId());
        }
    }

    if ( data != null ) {
        // Set on both files before fillOrderFile, because new ship orders copy the file's
        // reverse-move flag when they are created.
        file.setReverseMove(data.isReverseMovement());
        clearFile.setReverseMove(data.isReverseMovement());
    }
    fillOrderFile(file);
    // clearFile starts empty, so every ship in the table gets new orders there.
    fillOrderFile(clearFile);

    // Set after loading and filling, so this year replaces whatever year a loaded file held.
    file.setYear(year);
    OrderFrame frame = new OrderFrame(file,clearFile);
    frame.setVisible(true);
}//GEN-LAST:event_orderBtnActionPerformed

    private void showShipInfo() {
        // With no row selected this is -1, and no ship window opens.
        int selected = shipTable.getSelectedRow();
        if (selected < 0) {
            return;
        }
        // The table row index is passed directly as the model index.
        ShipData ship = getShipTableModel().getShipData(selected);
        // Ship specifications come from the built-in info file, looked up by race and class; RACE
        // and CLASS must be Strings or the casts fail.
        ShipInfoFile infoFile = ShipInfoFile.getBuiltInFile();
        ShipInfoData info = infoFile.getShipInfo((String)ship.getValue("RACE"), (String) ship.getValue("CLASS"));

        ShipFrame win = new ShipFrame(ship, info);
        win.setVisible(true);
    }
private void btnShipInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnShipInfoActionPerformed
    showShipInfo();
}//GEN-LAST:event_btnShipInfoActionPerformed

private void shipTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_shipTableMouseClicked
    // A double click opens ship details, like the ship info button.
    if ( evt.getClickCount() > 1)
        showShipInfo();
}//GEN-LAST:event_shipTableMouseClicked

private void btnSummaryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSummaryActionPerformed
    List<DbfData> ships = getShipTableModel().getShips();
    // The summary covers every ship the table model holds for the selected year.
    List<ShipSummaryData> summary = ShipSummaryData.createSummaryList(ships);
    String year = (String) listOfYears.getSelectedItem();
    SummaryFrame win = new SummaryFrame(gameId, year, summary);
    win.setVisible(true);
}//GEN-LAST:event_btnSummaryActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnSummary;
    private javax.swing.JButton btnShipInfo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JList listOfSectors;
    private javax.swing.JComboBox listOfYears;
    private javax.swing.JButton orderBtn;
    private javax.swing.JTable shipTable;
    // End of variables declaration//GEN-END:variables
}
