/*
 * UI tests of the game window, run against a game 201 stored for the local player with the program
 * logged out. Setup copies two years of game 101 from the server data file as local turn files. It
 * also adds a sector scan CSV to year 3013 and a 50 by 40 PNG as the Sector9 picture. Each test
 * opens a GameFrame through Gui and drives its combo box, lists, tables and buttons on the event
 * thread. It then checks window titles, table columns and written files. After each test every
 * frame but the main one is closed, so Gui.window finds only the windows the next test opens.
 */
package elrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import elrirel.data.SectorFile;
import elrirel.ui.ProgressPanel;

public class GameWindowTest {
    /**
     * Set once in writeGame and shared by every test.
     */
    static String player;
    static File gameDir;

    @BeforeClass
    public static void writeGame() throws Exception {
        Gui.start();
        // Logs out so the tests see only the files written below.
        Gui.logout();
        player = Gui.app.getCurrentPlayer();
        // Years 3012 and 3013 of game 101 in the data file are stored as game 201, corporation 7.
        Gui.writeYear(player, "201", "7", "3012", Gui.year("101", "3012"));
        Gui.writeYear(player, "201", "7", "3013", Gui.year("101", "3013"));
        gameDir = new File(ElriRelApp.getGameDirectory(player) + "201");
        Files.writeString(new File(gameDir, "3013/Sector4.csv").toPath(), "HEX,RESULT\n0808,Base\n0709,Star\n0909,Planet\n");
        // The picture goes in the game directory itself, not a year folder; its width of 50 is
        // checked in the sector view test.
        ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", new File(gameDir, "Sector9.png"));
    }

    @After
    public void closeWindows() throws Exception {
        Gui.closeWindows();
    }

    static void selectYear(GameFrame frame, String year) throws Exception {
        // setSelectedItem fires the combo box's listeners, so the frame reloads for that year.
        Gui.edt(() -> Gui.find(frame.panel, JComboBox.class, "listOfYears").setSelectedItem(year));
    }

    static void selectSector(GameFrame frame, String sector) throws Exception {
        Gui.edt(() -> {
            JList list = Gui.find(frame.panel, JList.class, "listOfSectors");
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Entries are matched by their toString, such as "Sector 4", and the last match is
                // selected.
                if (sector.equals(list.getModel().getElementAt(i).toString())) {
                    list.setSelectedIndex(i);
                }
            }
        });
    }

    static List<Object> column(JTable table, int column) throws Exception {
        // Reading the cells on the event thread avoids racing the table models while they load.
        return Gui.edt(() -> {
            List<Object> values = new ArrayList<Object>();
            for (int row = 0; row < table.getRowCount(); row++) {
                values.add(table.getValueAt(row, column));
            }
            return values;
        });
    }

    @Test
    public void choosingAYearFillsTheShipTableByLocation() throws Exception {
        GameFrame frame = Gui.openGame("201");
        JTable ships = Gui.find(frame.panel, JTable.class, "shipTable");
        // On opening, the frame selects the later year, 3013.
        assertEquals("3013", frame.panel.getSelectedYear());
        // Column 2 holds the location, and rows come sorted by it, so 4-0710 precedes 4-0808.
        assertEquals(List.of("4-0710", "4-0808", "4-0909", "9-1305"), column(ships, 2));
        selectYear(frame, "3012");
        // Switching to 3012 reloads the table with that year's ships, still in location order.
        assertEquals(List.of("Swift", "Lancer", "Hearth", "Wanderer"), column(ships, 0));
        assertEquals(List.of("F-DD-2", "F-CA-1", "F-CV-1", "H-FF-3"), column(ships, 1));
    }

    @Test
    public void shipInfoShowsTheShipAgainstItsClass() throws Exception {
        GameFrame frame = Gui.openGame("201");
        selectYear(frame, "3012");
        // with no ship chosen, no ship window opens
        Gui.edt(() -> Gui.find(frame.panel, JButton.class, "btnShipInfo").doClick());
        // Row 1 in 3012 is Lancer, F-CA-1, per the columns checked in the first test.
        Gui.edt(() -> Gui.find(frame.panel, JTable.class, "shipTable").setRowSelectionInterval(1, 1));
        Gui.edt(() -> Gui.find(frame.panel, JButton.class, "btnShipInfo").doClick());
        ShipFrame ship = Gui.window(ShipFrame.class);
        assertEquals("Ship F-CA-1 Lancer", ship.getTitle());
        List<JTextField> fields = Gui.all(ship.getContentPane(), JTextField.class);
        // The first two text fields in tree order hold the ship's AF and its class's AF.
        assertEquals("AF 28 of 30", "AF " + fields.get(0).getText() + " of " + fields.get(1).getText());
        // AF has a cell of its own beside DF's
        ProgressPanel af = Gui.find(ship.getContentPane(), ProgressPanel.class, null);
        // A gridwidth of 1 means the AF bar takes a single grid cell.
        assertEquals(1, ((GridBagLayout) af.getParent().getLayout()).getConstraints(af).gridwidth);
        List<String> checked = new ArrayList<String>();
        for (JCheckBox box : Gui.all(ship.getContentPane(), JCheckBox.class)) {
            if (box.isSelected()) {
                checked.add(box.getText());
            }
        }
        // Only the selected boxes are collected, in component tree order.
        assertEquals(List.of("MRS", "Prime Team", "Aegis", "Btl", "Capt"), checked);
    }

    @Test
    public void summaryTotalsThePowerPerLocation() throws Exception {
        GameFrame frame = Gui.openGame("201");
        selectYear(frame, "3012");
        Gui.edt(() -> Gui.find(frame.panel, JButton.class, "btnSummary").doClick());
        JTable summary = Gui.find(Gui.window(SummaryFrame.class).getContentPane(), JTable.class, null);
        // Column 0 holds the locations in order, and column 1 counts the ships at each.
        assertEquals(List.of("4-0709", "4-0808", "9-1204"), column(summary, 0));
        assertEquals(List.of(1, 2, 1), column(summary, 1));
        // Lancer 28 + Hearth 10, plus MRS 4, troop bombs 6, commandos 8 and 12 fighters 48
        assertEquals(List.of(15, 38, 10), column(summary, 2));
        // Column 3 adds the extras to column 2: at 4-0808, 38 plus 4, 6, 8 and 48 makes 104.
        assertEquals(List.of(15, 104, 10), column(summary, 3));
    }

    @Test
    public void sectorViewDrawsAScanAndShowsAPicture() throws Exception {
        GameFrame frame = Gui.openGame("201");
        selectSector(frame, "Sector 4");
        // Sector 4 has a scan CSV, so viewSector draws a map from it; Sector 9 has only a PNG, so
        // it opens the image viewer.
        Gui.edt(() -> frame.viewSector());
        SectorViewerFrame scan = Gui.window(SectorViewerFrame.class);
        assertEquals("Sector 4", scan.getTitle());
        SectorMapPanel map = Gui.find(scan.getContentPane(), SectorMapPanel.class, null);
        // The drawn map must be wider than 16 times 28, which is 448 pixels.
        assertTrue(map.getImage().getIconWidth() > 16 * 28);

        selectSector(frame, "Sector 9");
        Gui.edt(() -> frame.viewSector());
        ImageViewerFrame picture = Gui.window(ImageViewerFrame.class);
        assertEquals(50, Gui.find(picture.getContentPane(), ImagePanel.class, null).getImage().getIconWidth());
    }

    @Test
    public void anExportedSectorImportsBackAsTheGamesImportedSector() throws Exception {
        GameFrame frame = Gui.openGame("201");
        selectSector(frame, "Sector 4");
        // The path has no extension; the export adds ".zip", as the next check expects.
        File export = new File(Files.createTempDirectory("export").toFile(), "map");
        MainWindowTest.choose(export);
        Gui.edt(() -> frame.exportSector());
        File zip = new File(export.getPath() + ".zip");
        assertTrue(zip.isFile());

        // Opening the zip unpacks it into an imported folder inside the game directory.
        MainWindowTest.openGameFile(zip);
        File imported = new File(gameDir, "imported");
        assertEquals(Files.readString(new File(gameDir, "3013/Sector4.csv").toPath()), Files.readString(new File(imported, "Sector4.csv").toPath()));
        // The imported folder holds sectors but must not be listed as a year.
        assertFalse(ElriRelApp.getListOfLocalYears(player, "201").contains("imported"));
        List<String> sectors = new ArrayList<String>();
        for (SectorFile sector : ElriRelApp.getListOfLocalSectors(player, "201")) {
            // Each sector is named by its folder and display name, for example "imported/Sector
            // 4".
            sectors.add(sector.getFile().getParentFile().getName() + "/" + sector);
        }
        assertTrue(sectors.toString(), sectors.contains("imported/Sector 4"));
    }

    @Test
    public void reportViewShowsTheSelectedYearsReport() throws Exception {
        GameFrame frame = Gui.openGame("201");
        selectYear(frame, "3012");
        Gui.edt(() -> frame.viewReport());
        GameFrame.NotesFrame notes = Gui.window(GameFrame.NotesFrame.class);
        assertEquals("Report (Game 201) Year 3012", notes.getTitle());
        // The text area holds the year's report from the data file, trimmed.
        assertEquals(((String) Gui.year("101", "3012").get("report")).trim(), Gui.find(notes.getContentPane(), JTextArea.class, null).getText());
    }

    @Test
    public void gameFrameMainOpensAnEmptyGameWindow() throws Exception {
        // main with no arguments opens a frame with no game, titled "Game null", whose ship table
        // is empty.
        GameFrame.main(new String[0]);
        GameFrame frame = Gui.window(GameFrame.class);
        assertEquals("Game null", frame.getTitle());
        assertEquals(0, Gui.edt(() -> Gui.find(frame.panel, JTable.class, "shipTable").getRowCount()).intValue());
    }
}
