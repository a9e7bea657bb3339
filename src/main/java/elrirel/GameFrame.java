/*
 * Builds the window for one player's game. A GamePanel fills the frame, and a menu bar offers
 * sector export, view and share plus a report view. The menu items reach the @Action methods
 * through the application's ActionMap by name. Each action reads the player, game id, selected
 * year or selected sector from the shared panel field. The frame's bounds are restored on creation
 * and saved on every move or resize under one key, and reports open in a read-only NotesFrame.
 */
package elrirel;

import elrirel.data.SectorFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jdesktop.application.Action;

/**
 * A frame that displays the details of a particular game
 * 
 */
public class GameFrame extends javax.swing.JFrame {

    /**
     * Holds the game's content; set once in init and queried by every action for the player, game
     * id, selected year and selected sector.
     */
    GamePanel panel;

    /**
     * Creates a new GameFrame for a particular player and game number.
     * 
     * @param player the player id associated with the game.
     * @param game the game to be viewed.
     */
    public GameFrame(String player, String game) {
        // initComponents builds the menu bar and a placeholder GroupLayout; init then replaces
        // that layout with a BorderLayout so the panel fills the whole frame.
        initComponents();
        init(player, game);

        // Applied after the frame is built and packed, under the same "GameFrame" key that the
        // move and resize handlers save with, so all game frames share one stored position.
        ElriRelApp.getApplication().restoreWindowBounds(this,"GameFrame");   
    }

    protected void init(String player, String game) {
        panel = new GamePanel(player, game);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);

        // When the player id is not found the title falls back to the game number alone, e.g.
        // "Game 12" instead of "Game 12 (name)".
        ElriRelApp.Player p = ElriRelApp.getApplication().findPlayer(player);
        if ( p != null)
            this.setTitle("Game " + game + " ("+p.getName()+")");
        else
            this.setTitle("Game " + game);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jMenuBar1 = new javax.swing.JMenuBar();
        mSector = new javax.swing.JMenu();
        miSectorExport = new javax.swing.JMenuItem();
        miSectorView = new javax.swing.JMenuItem();
        shareMenuItem = new javax.swing.JMenuItem();
        mReport = new javax.swing.JMenu();
        miReportView = new javax.swing.JMenuItem();

        // Closing disposes this window rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(elrirel.ElriRelApp.class).getContext().getResourceMap(GameFrame.class);
        setName("Form"); // NOI18N
        // Both moves and resizes persist the bounds, so the stored position follows the frame as
        // it changes.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        jMenuBar1.setName("jMenuBar1"); // NOI18N

        mSector.setText(resourceMap.getString("mSector.text")); // NOI18N
        mSector.setName("mSector"); // NOI18N

        // Menu items get their behaviour from this map by action name; each key, such as
        // "exportSector", must match an @Action method name on this class.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(elrirel.ElriRelApp.class).getContext().getActionMap(GameFrame.class, this);
        miSectorExport.setAction(actionMap.get("exportSector")); // NOI18N
        // Text set after the action replaces the label the action supplied.
        miSectorExport.setText(resourceMap.getString("miSectorExport.text")); // NOI18N
        miSectorExport.setName("miSectorExport"); // NOI18N
        mSector.add(miSectorExport);

        miSectorView.setAction(actionMap.get("viewSector")); // NOI18N
        miSectorView.setText(resourceMap.getString("miSectorView.text")); // NOI18N
        miSectorView.setName("miSectorView"); // NOI18N
        mSector.add(miSectorView);

        shareMenuItem.setAction(actionMap.get("shareSector")); // NOI18N
        shareMenuItem.setText(resourceMap.getString("shareMenuItem.text")); // NOI18N
        shareMenuItem.setName("shareMenuItem"); // NOI18N
        mSector.add(shareMenuItem);

        jMenuBar1.add(mSector);

        mReport.setText(resourceMap.getString("mReport.text")); // NOI18N
        mReport.setName("mReport"); // NOI18N

        miReportView.setAction(actionMap.get("viewReport")); // NOI18N
        miReportView.setText(resourceMap.getString("miReportView.text")); // NOI18N
        miReportView.setName("miReportView"); // NOI18N
        mReport.add(miReportView);

        jMenuBar1.add(mReport);

        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 278, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
    ElriRelApp.getApplication().saveWindowBounds(this,"GameFrame");
}//GEN-LAST:event_formComponentResized

private void formComponentMoved(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentMoved
    ElriRelApp.getApplication().saveWindowBounds(this,"GameFrame");
}//GEN-LAST:event_formComponentMoved

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Opens a frame with no player or game, for running the form on its own.
                new GameFrame(null,null).setVisible(true);
            }
        });
    }

    /**
     * Opens the viewer for the panel's selected sector; GamePanel chooses between the image
     * viewer, the CSV viewer and a download.
     */
    @Action
    public void viewSector() {
        panel.viewCurrentSector();
    }

    @Action
    public void viewReport() {
        try {
            // The report path is keyed by player, game, the panel's selected year and the player's
            // corporation in that game.
            String reportFilename = ElriRelApp.getReportFile(panel.getPlayer(), panel.getGameId(), panel.getSelectedYear(), ElriRelApp.getCorporation(panel.getPlayer(), panel.getGameId()));
            // Only a missing local file triggers a download, so a report fetched once is read from
            // disk afterwards.
            if ( !new File(reportFilename).exists() )
                ElriRelApp.downloadReportFile(panel.getGameId(), panel.getSelectedYear(), reportFilename);
            StringBuffer buf =ElriRelApp.readFileIntoBuffer(reportFilename);
            // NotesFrame shows itself from its constructor, so no setVisible call is needed here.
            new NotesFrame("Report (Game "+panel.getGameId()+") Year "+panel.getSelectedYear(), buf.toString());
        } catch (IOException ex) {
            // A failed download or read is logged and no window opens; the user sees no message.
            Logger.getLogger(GameFrame.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
    }

    @Action
    public void exportSector() {
        // The exporter takes an array, so the single selected sector is wrapped in a one-element
        // array.
        SectorFile[] files = new SectorFile[1];
        files[0] = panel.getSelectedSector();

        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExtensionFilter("zip","Zip File"));
        int returnVal = fc.showSaveDialog(this);
        if ( returnVal != JFileChooser.APPROVE_OPTION )
            return;

        File file = fc.getSelectedFile();
        // A missing extension is added, e.g. a chosen name "sector5" becomes "sector5.zip"; a name
        // already ending in .zip is kept as is.
        if ( !file.getName().endsWith(".zip"))
            file = new File(file.getPath()+".zip");
        try {
            ElriRelApp.exportSectorFiles(file.getPath(), files, panel.getGameId(),"XX");
        } catch (IOException ex) {
            Logger.getLogger(GameFrame.class.getName()).log(Level.SEVERE, null, ex);
            // Unlike viewReport, an export failure is shown to the user in a dialog as well as
            // logged.
            JOptionPane.showMessageDialog(this, "The sector could not be exported: " + ex.getMessage(), "Export Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Modal dialog showing read-only text; because it is modal and shown from init, its
     * constructor does not return until the dialog is closed.
     */
    static class NotesDlg extends JDialog {

        public NotesDlg(Frame frame, String title, String text) {
            super(frame, title, true);
            init(text);
        }

        private void init(String text) {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new NotesPanel(text), BorderLayout.CENTER);
            JButton btn = new JButton("OK");
            btn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            btnPanel.add(btn);
            getContentPane().add(btnPanel, BorderLayout.SOUTH);

            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            
            Dimension dim = getSize();
            // Doubles the packed size in both directions, e.g. 300x200 becomes 600x400.
            dim.height *= 2;
            dim.width *= 2;
            setSize(dim);

            setVisible(true);
        }
    }
    
    /**
     * Non-modal counterpart of NotesDlg with the same layout; it shows itself from the constructor
     * and returns at once.
     */
    static class NotesFrame extends JFrame {

        public NotesFrame(String title, String text) {
            super(title);
            init(text);
        }

        private void init(String text) {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new NotesPanel(text), BorderLayout.CENTER);
            JButton btn = new JButton("OK");
            btn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            btnPanel.add(btn);
            getContentPane().add(btnPanel, BorderLayout.SOUTH);

            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            
            Dimension dim = getSize();
            dim.height *= 2;
            dim.width *= 2;
            setSize(dim);

            setVisible(true);
        }
    }

    static class NotesPanel extends JPanel {

        public NotesPanel(String text) {
            init(text);
        }

        protected void init(String text) {
            JTextArea area = new JTextArea(text);

            // A monospaced font keeps fixed-width columns in the text aligned.
            Font f = Font.decode("Monospaced-12");

            area.setFont(f);

            area.setEditable(false);
            area.setWrapStyleWord(true);
            setLayout(new BorderLayout());
            // The text area sits in a scroll pane, so text larger than the visible area can be
            // scrolled.
            add(new javax.swing.JScrollPane(area), BorderLayout.CENTER);
            
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Three quarters of the screen in each direction, with the division done first, e.g. a
            // 1366-wide screen gives 3*(1366/4) = 3*341 = 1023.
            dim.width = 3*(dim.width/4);
            dim.height = 3*(dim.height/4);
            setMaximumSize(dim);
        }
    }

    @Action
    public void shareSector() {
        // Without a selected sector the action ends here and no prompt appears.
        if ( panel.getSelectedSector() == null )
            return;

        // Cancel returns null and ends the action; any other entry, empty included, is passed on
        // as the corporation number unchanged.
        String result = JOptionPane.showInputDialog(this, "Share With Corp #:", "Share With...", JOptionPane.QUESTION_MESSAGE);
        if ( result != null ) {
            // shareSector reports success as a boolean, which picks between the confirmation and
            // the error dialog.
            if ( ElriRelApp.shareSector(panel.getGameId(), panel.getSelectedSector().getSector(), result) )
                JOptionPane.showMessageDialog(this, "Sector "+panel.getSelectedSector().getSector()+" is now shared with Corporation #"+result);
            else
                JOptionPane.showMessageDialog(this, "Sharing of Sector "+panel.getSelectedSector().getSector()+" with Corporation #"+result+" failed!!", "Sharing Failure!!", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem shareMenuItem;
    private javax.swing.JMenu mReport;
    private javax.swing.JMenu mSector;
    private javax.swing.JMenuItem miReportView;
    private javax.swing.JMenuItem miSectorExport;
    private javax.swing.JMenuItem miSectorView;
    // End of variables declaration//GEN-END:variables
}
