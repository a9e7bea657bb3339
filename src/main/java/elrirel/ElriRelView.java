/*
 * Main application window: it hosts the game list, a status bar driven by background tasks, and
 * menu actions for players, server login and importing game archives. The constructor builds the
 * generated components, swaps in the game list, restores saved window bounds, then wires timers
 * and a TaskMonitor listener that animate the status bar. Player actions all follow one pattern:
 * change the current player key, save properties, mark the session offline, point the game list at
 * the new player and retitle the frame. Importing a game reads a zip to find a game id and a turn,
 * then extracts it into a per-game folder and refreshes the list.
 */
package elrirel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.dbf.file.DbfReader;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

public class ElriRelView extends FrameView {

    /**
     * Central content panel; it is rebuilt for a new player through setPlayer and refreshed
     * through updateList after an import or a login.
     */
    GameListPanel gameList;

    public ElriRelView(SingleFrameApplication app) {
        super(app);

        // initComponents must run first because it creates mainPanel and the status widgets that
        // init and the code below use.
        initComponents();
        init();

        // Bounds are restored only after the frame's content exists; the component listener on
        // mainPanel saves them again under the same "ElriRelView" key.
        ElriRelApp.getApplication().restoreWindowBounds(getFrame(), "ElriRelView");

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // One-shot timer that blanks the status message once the configured timeout passes; each
        // new message calls restart, so the countdown runs from the latest message.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads one icon per slot of busyIcons, so the resource map needs keys
        // StatusBar.busyIcons[0] through StatusBar.busyIcons[14].
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Wraps around the frames: with 15 icons, index 14 advances to (14 + 1) % 15 = 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // check for the presence of a player name
        List<ElriRelApp.Player> players = ElriRelApp.getApplication().getListOfPlayers();
        // With no stored players the user is asked for a name after construction finishes, so
        // getFrame has a frame to retitle.
        if (players.isEmpty()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    String player = JOptionPane.showInputDialog(null, "Enter Player Name:", "Set Player", JOptionPane.QUESTION_MESSAGE);
                    // Cancelling returns null and nothing is stored; an empty entry is not null
                    // and is saved as "Player1".
                    if (player != null) {
                        ElriRelApp.getApplication().getProperties().setProperty("Player1", player);
                        ElriRelApp.getApplication().saveProperties();
                        getFrame().setTitle("Player: " + player + " (Offline)");
                    }
                }
            });
        }

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // Starts the animation only when it is idle, so a second task starting while
                    // one runs does not reset the frame to icon 0.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    // Progress starts indeterminate until a "progress" event arrives with a real
                    // value.
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    // Resetting to 0 keeps the next determinate task from briefly showing the
                    // previous task's final value.
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The cast assumes the task publishes progress as an Integer, which Swing
                    // tasks do for their 0 to 100 progress property.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
    }

    /**
     * Replaces the generated GroupLayout on mainPanel with a BorderLayout so the game list fills
     * the whole area; the game list is bound to the current player key.
     */
    protected void init() {
        gameList = new GameListPanel(ElriRelApp.getApplication().getCurrentPlayer());
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(gameList, BorderLayout.CENTER);

        // The title is set only when a frame exists and the current key matches a stored player; a
        // fresh start with no players leaves it to the name prompt.
        if (getFrame() != null){
           ElriRelApp.Player p = ElriRelApp.getApplication().findPlayer(ElriRelApp.getApplication().getCurrentPlayer());
           if (p != null){
               getFrame().setTitle("Player: "+p.getName()+" (Offline)");
           }
        }
    }

    /**
     * File chooser filter that keeps directories visible for navigation and shows files whose
     * names start with "Corp" and end with ".zip"; both checks are case-sensitive.
     */
    static class GameFiles extends FileFilter {

        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() || (pathname.getName().startsWith("Corp") && pathname.getName().endsWith(".zip"));
        }

        @Override
        public String getDescription() {
            return "SFW Aide Game File";
        }
    }

    @Action
    public void showAboutBox() {
        // The about box is built once, centred on the main frame, and reused on later calls.
        if (aboutBox == null) {
            JFrame mainFrame = ElriRelApp.getApplication().getMainFrame();
            aboutBox = new ElriRelAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        ElriRelApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        menuBar = new javax.swing.JMenuBar();
        playerMenu = new javax.swing.JMenu();
        miLogin = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        miNewPlayer = new javax.swing.JMenuItem();
        miSwitchPlayer = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        miOpenGameFile = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItem2 = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setName("mainPanel");
        // Every resize or move event on mainPanel saves the frame bounds, keeping the stored
        // window position current.
        mainPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                mainPanelComponentResized(evt);
            }
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                mainPanelComponentMoved(evt);
            }
        });

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 241, Short.MAX_VALUE)
        );

        menuBar.setName("menuBar"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(elrirel.ElriRelApp.class).getContext().getResourceMap(ElriRelView.class);
        playerMenu.setText(resourceMap.getString("playerMenu.text")); // NOI18N
        playerMenu.setName("playerMenu"); // NOI18N

        // The action map binds menu items to this view's @Action methods by name, for example
        // "openGameFile" to openGameFile and "quit" to the application's quit action.
        org.jdesktop.application.ApplicationActionMap actionMap = org.jdesktop.application.Application.getInstance(elrirel.ElriRelApp.class).getContext().getActionMap(ElriRelView.class, this);
        miLogin.setAction(actionMap.get("loginToServer")); // NOI18N
        miLogin.setText(resourceMap.getString("miLogin.text")); // NOI18N
        miLogin.setName("miLogin"); // NOI18N
        playerMenu.add(miLogin);

        jSeparator2.setName("jSeparator2"); // NOI18N
        playerMenu.add(jSeparator2);

        miNewPlayer.setAction(actionMap.get("newPlayer")); // NOI18N
        miNewPlayer.setText(resourceMap.getString("miNewPlayer.text")); // NOI18N
        miNewPlayer.setName("miNewPlayer"); // NOI18N
        playerMenu.add(miNewPlayer);

        miSwitchPlayer.setAction(actionMap.get("switchPlayers")); // NOI18N
        miSwitchPlayer.setText(resourceMap.getString("miSwitchPlayer.text")); // NOI18N
        miSwitchPlayer.setName("miSwitchPlayer"); // NOI18N
        playerMenu.add(miSwitchPlayer);

        jSeparator3.setName("jSeparator3"); // NOI18N
        playerMenu.add(jSeparator3);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        playerMenu.add(exitMenuItem);

        menuBar.add(playerMenu);

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        miOpenGameFile.setAction(actionMap.get("openGameFile")); // NOI18N
        miOpenGameFile.setText(resourceMap.getString("miOpenGameFile.text")); // NOI18N
        miOpenGameFile.setName("miOpenGameFile"); // NOI18N
        fileMenu.add(miOpenGameFile);

        jSeparator1.setName("jSeparator1"); // NOI18N
        fileMenu.add(jSeparator1);

        jMenuItem2.setText(resourceMap.getString("jMenuItem2.text")); // NOI18N
        jMenuItem2.setName("jMenuItem2"); // NOI18N
        fileMenu.add(jMenuItem2);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 204, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusMessageLabel)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    private void mainPanelComponentMoved(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_mainPanelComponentMoved
       // Same save as on resize, so either event stores the frame's current bounds.
       ElriRelApp.getApplication().saveWindowBounds(getFrame(), "ElriRelView");
    }//GEN-LAST:event_mainPanelComponentMoved

    private void mainPanelComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_mainPanelComponentResized
        ElriRelApp.getApplication().saveWindowBounds(getFrame(), "ElriRelView");
    }//GEN-LAST:event_mainPanelComponentResized

    @Action
    public void openGameFile() {
        // The "Corp" zip filter is preselected, yet the accept-all filter stays available, so any
        // file can be picked and is checked by content below.
        JFileChooser choose = new JFileChooser();
        choose.setFileFilter(new GameFiles());
        choose.setAcceptAllFileFilterUsed(true);
        int result = choose.showOpenDialog(getRootPane());
        if (result == JFileChooser.APPROVE_OPTION) {
            ZipInputStream zipFile = null;
            try {
                zipFile = new ZipInputStream(new FileInputStream(choose.getSelectedFile().getPath()));
                ZipEntry entry;
                String corpId = null;
                String gameId = null;
                String year = null;
                // Set once any entry name contains "imported"; such archives need no turn and go
                // into an "imported" folder instead of a per-turn one.
                boolean importedSectors = false;
                while ((entry = zipFile.getNextEntry()) != null) {
                    // Only entries whose names contain "CORP" or "imported" are used; directories
                    // and everything else are skipped.
                    if (entry.isDirectory()) {
                        continue;
                    }
                    String entryName = entry.getName();
                    int index = entryName.indexOf("CORP");
                    if (index < 0) {
                        index = entryName.indexOf("imported");
                        if (index < 0) {
                            continue;
                        }
                        importedSectors = true;
                        // For an imported entry the text after the last dot becomes the game id,
                        // and scanning continues, so a later CORP entry can still set or overwrite
                        // it.
                        int dotIndex = entryName.lastIndexOf(".");
                        if (dotIndex < 0) {
                            continue;
                        }
                        gameId = entryName.substring(dotIndex + 1);
                        continue;
                    }
                    int dotIndex = entryName.lastIndexOf(".");
                    if (dotIndex < 0) {
                        continue;
                    }
                    gameId = entryName.substring(dotIndex + 1);
                    // Example: entry "CORP12.G3" gives index 0 and dotIndex 6, so gameId is "G3"
                    // and corpId is substring(4, 6) = "12".
                    corpId = entryName.substring(index + 4, dotIndex);
                    DbfReader dbfFile;
                    try {
                        // The reader consumes the zip stream at the current entry, and only its
                        // first row is read for the TURN column.
                        dbfFile = new DbfReader(zipFile);
                        int yearIndex = dbfFile.getColumnIndex("TURN");
                        Object[] values = dbfFile.nextRow();
                        year = "" + values[yearIndex];
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    // only the first corporation file is read
                    break;
                }
                // Rejected when no game id was found, when a non-imported archive has no turn, or
                // when the game id or the turn is not one plain path component.
                if (gameId == null || (year == null && !importedSectors)
                        || !isSingleName(gameId) || (!importedSectors && !isSingleName(year))) {
                    JOptionPane.showMessageDialog(mainPanel, "Invalid Game File", "Game File Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    File gameDir;
                    if (importedSectors) {
                        // The game id is appended directly to the game directory string and then
                        // gets an "imported" or a turn subfolder, for example <games>G3/imported
                        // or <games>G3/7.
                        gameDir = new File(ElriRelApp.getGameDirectory() + gameId + File.separator + "imported");
                    } else {
                        gameDir = new File(ElriRelApp.getGameDirectory() + gameId + File.separator + year);
                    }
                    if (!gameDir.exists()) {
                        gameDir.mkdirs();
                    }
                    try {
                        // The scan stream is closed before extraction reopens the archive by its
                        // path; setting it to null keeps finally from closing it again.
                        zipFile.close();
                    } catch (IOException ex) {
                        Logger.getLogger(ElriRelView.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    zipFile = null;

                    try {
                        ElriRelApp.extractFiles(choose.getSelectedFile().getPath(), gameDir.getPath());
                    } catch (IOException efIoe) {
                        // An extraction failure is reported, but the game list is still refreshed
                        // so any files already written appear.
                        JOptionPane.showMessageDialog(mainPanel, "Problem extracting the Game File", "Extraction Error " + efIoe.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }

                    gameList.updateList();
                }

            } catch (IOException ioe) {
                // Any I/O failure while opening or scanning the archive, such as a file that is
                // not a zip, is reported to the user as an invalid game file.
                JOptionPane.showMessageDialog(mainPanel, "Invalid Game File", "Game File Error", JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(ElriRelView.class.getName()).log(Level.SEVERE, null, ioe);
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException ex) {
                        Logger.getLogger(ElriRelView.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        }
    }

    /**
     * Accepts a name only when it is exactly one path component: "." and ".." are refused, and a
     * name holding a separator fails because File.getName keeps only its last part, for example
     * "a/b" gives "b".
     */
    private static boolean isSingleName(String name) {
        return !".".equals(name) && !"..".equals(name) && new File(name).getName().equals(name);
    }

    @Action
    public void newPlayer() {
        // Cancelling returns before a player key is taken, so nothing changes.
        String result = JOptionPane.showInputDialog(null, "Enter Player Name:", "New Player", JOptionPane.QUESTION_MESSAGE);
        if (result == null) {
            return;
        }
        String nextPlayer = ElriRelApp.getApplication().nextPlayerKey();
        // The name is stored under a fresh key from nextPlayerKey; player, game and order
        // directories for that key are then created if absent.
        ElriRelApp.getApplication().getProperties().put(nextPlayer, result);

        File playerDir = new File(ElriRelApp.getUserDirectory(nextPlayer));
        if (!playerDir.exists()) {
            playerDir.mkdirs();
        }
        File gameDir = new File(ElriRelApp.getGameDirectory(nextPlayer));
        if (!gameDir.exists()) {
            gameDir.mkdirs();
        }
        File orderDir = new File(ElriRelApp.getOrderDirectory(nextPlayer));
        if (!orderDir.exists()) {
            orderDir.mkdirs();
        }

        // The new player becomes current and is saved before the game list switches, so the list
        // reads that player's directories.
        ElriRelApp.getApplication().setCurrentPlayer(nextPlayer);
        ElriRelApp.getApplication().saveProperties();
        ElriRelApp.getApplication().setLoggedIn(false);
        gameList.setPlayer(ElriRelApp.getApplication().getCurrentPlayer());

        if (getFrame() != null){
           ElriRelApp.Player p = ElriRelApp.getApplication().findPlayer(ElriRelApp.getApplication().getCurrentPlayer());
           if (p != null){
               getFrame().setTitle("Player: "+p.getName()+" (Offline)");
               ElriRelApp.getApplication().setLoggedIn(false);
           }
        }
    }

    @Action
    public void switchPlayers() {
        List<ElriRelApp.Player> players = ElriRelApp.getApplication().getListOfPlayers();
        if (players.isEmpty()) {
            return;
        }
        // Each player appears as a button labelled from its toString; the return value is the
        // index of the chosen button, or a negative value when the dialog is closed.
        int result = JOptionPane.showOptionDialog(null, "Select Player:", "Switch Player",
                JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, players.toArray(),
                players.get(0));
        if (result < 0) {
            return;
        }

        // The index maps straight back into the same players list, so the list must not change
        // while the dialog is open.
        ElriRelApp.getApplication().setCurrentPlayer(players.get(result).getPlayerKey());
        ElriRelApp.getApplication().saveProperties();
        ElriRelApp.getApplication().setLoggedIn(false);
        gameList.setPlayer(ElriRelApp.getApplication().getCurrentPlayer());
        if (getFrame() != null){
           ElriRelApp.Player p = ElriRelApp.getApplication().findPlayer(ElriRelApp.getApplication().getCurrentPlayer());
           if (p != null){
               getFrame().setTitle("Player: "+p.getName()+" (Offline)");
               ElriRelApp.getApplication().setLoggedIn(false);
           }
        }
    }

    @Action
    public void loginToServer() {
        // The dialog is modal, so setVisible blocks until it closes and its values can be read
        // right after.
        LoginDialog dlg = new LoginDialog(getFrame(), true);
        dlg.setVisible(true);

        // A null user name counts as a cancelled login and leaves the session offline.
        if (dlg.getUserName() != null) {
            // Credentials are stored under keys built from the current player key, for example
            // "Player1.user_name" and "Player1.pass".
            ElriRelApp.getApplication().setUserInfoProp(ElriRelApp.getApplication().getCurrentPlayer() + ".user_name", dlg.getUserName());
            ElriRelApp.getApplication().setUserInfoProp(ElriRelApp.getApplication().getCurrentPlayer() + ".pass", dlg.getPassword());
            ElriRelApp.getApplication().saveProperties();
            ElriRelApp.getApplication().setLoggedIn(true);
            // The list is refreshed after the logged-in flag is set, so it is rebuilt in the
            // online state.
            gameList.updateList();
            if (getFrame() != null){
               ElriRelApp.Player p = ElriRelApp.getApplication().findPlayer(ElriRelApp.getApplication().getCurrentPlayer());
               if (p != null){
                   getFrame().setTitle("Player: "+p.getName()+" (Online)");
               }
            }
        } else {
            ElriRelApp.getApplication().setLoggedIn(false);
        }
    }
    private JMenuItem miOpenGameFile;
    private JMenuItem jMenuItem2;
    private JMenuItem miLogin;
    private JSeparator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JMenuItem miNewPlayer;
    private JMenuItem miSwitchPlayer;
    private JMenu playerMenu;
    private JProgressBar progressBar;
    private JLabel statusAnimationLabel;
    private JLabel statusMessageLabel;
    private JPanel statusPanel;
    /**
     * Clears the status message after the configured timeout; restarted on each message event.
     */
    private final Timer messageTimer;
    /**
     * Advances busyIconIndex at the configured animation rate while any task is running.
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Fixed at 15 frames, which sets both the resource keys loaded and the modulo used when
     * cycling.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Shared by the task listener, which resets it to 0 on start, and the busy timer, which
     * advances it.
     */
    private int busyIconIndex = 0;
    /**
     * Null until the first showAboutBox call creates it.
     */
    private JDialog aboutBox;
}
