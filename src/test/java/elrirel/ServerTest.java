/*
 * Runs the server-side jobs while logged in as pilot: listing games, years, sectors and the
 * corporation, downloading ship, corporation, sector and report files, submitting orders and
 * sharing a sector. The login happens once before the class and the logout once after it. Windows
 * are closed after each test. Each download is checked both in the window it fills and as a file
 * in the player's directories.
 */
package elrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import elrirel.data.MiscOrder;
import elrirel.data.OrderFile;
import elrirel.data.SectorFile;

/** The jobs that run against the stand-in game server when logged in. */
public class ServerTest {
    static String player;

    @BeforeClass
    public static void login() throws Exception {
        Gui.start();
        Gui.login("pilot", "secret");
        player = Gui.app.getCurrentPlayer();
    }

    @AfterClass
    public static void logout() throws Exception {
        Gui.logout();
    }

    @After
    public void closeWindows() throws Exception {
        Gui.closeWindows();
    }

    @Test
    public void theGamesYearsSectorsAndCorporationComeFromTheServer() throws Exception {
        // The server's games come back as 101 and 102, in that order.
        assertEquals(List.of("101", "102"), ElriRelApp.getListOfGames(player));
        GameFrame frame = Gui.openGame("101");
        JComboBox years = Gui.find(frame.panel, JComboBox.class, "listOfYears");
        assertEquals(List.of("3012", "3013"), List.of(years.getItemAt(0), years.getItemAt(1)));
        JList sectors = Gui.find(frame.panel, JList.class, "listOfSectors");
        assertEquals("4", ((SectorFile) sectors.getModel().getElementAt(0)).getSector());
        assertEquals("9", ((SectorFile) sectors.getModel().getElementAt(1)).getSector());
        assertEquals("7", ElriRelApp.getCorporation(player, "101"));
    }

    @Test
    public void choosingAYearDownloadsTheShipFile() throws Exception {
        GameFrame frame = Gui.openGame("101");
        // Year 3013's ship file is already on disk when the game window has opened.
        assertTrue(new File(ElriRelApp.getShipFile(player, "101", "3013", "7")).isFile());
        JTable ships = Gui.find(frame.panel, JTable.class, "shipTable");
        assertEquals(4, ships.getRowCount());
        assertEquals("Swift", ships.getValueAt(0, 0));
        // Column 7 holds a Long, not a String.
        assertEquals(Long.valueOf(6), ships.getValueAt(0, 7));
    }

    @Test
    public void ordersSendAndSubmitToTheServer() throws Exception {
        GameFrame frame = Gui.openGame("102");
        Gui.edt(() -> Gui.find(frame.panel, JButton.class, "orderBtn").doClick());
        OrderFrame orders = Gui.window(OrderFrame.class);
        // Opening the order window for game 102 downloads the corporation file for year 3001 and
        // corporation 3.
        assertTrue(new File(ElriRelApp.getCorporationFile(player, "102", "3001", "3")).isFile());
        Gui.edt(() -> {
            orders.shipTable.setValueAt("0506", 0, 2);
            orders.miscTable.setValueAt("rm", 1, 0);
            orders.miscTable.setValueAt("on", 1, 1);
        });
        // The message handler is set before Submit is clicked, and the confirmation text is read
        // afterwards.
        String[] answer = Gui.message();
        Gui.edt(() -> Gui.click(orders.getContentPane(), "Submit"));
        assertEquals("The orders of year 3001 were submitted.", answer[0]);

        // Reads back the order file the server received and checks the move and the RM ON order
        // submitted above.
        OrderFile sent = ElriRelApp.downloadOrderFile("102", "3001", false);
        assertEquals("0506", sent.getShipOrders().get(0).getMove(0));
        MiscOrder misc = sent.getMiscOrders().get(1);
        assertEquals("RM ON", misc.getOrder() + " " + misc.getPart(0));

        // After the order window is closed and opened again, it shows the submitted orders.
        Gui.edt(() -> orders.dispose());
        Gui.edt(() -> Gui.find(frame.panel, JButton.class, "orderBtn").doClick());
        OrderFrame again = Gui.window(OrderFrame.class);
        assertEquals("0506", again.shipTable.getValueAt(0, 2));
        assertEquals("RM", again.miscTable.getValueAt(1, 0));
    }

    @Test
    public void sectorViewDownloadsTheScanAndShareSaysWhetherItWasShared() throws Exception {
        GameFrame frame = Gui.openGame("101");
        // The first sector in the list is 4; viewSector titles its window with the sector and
        // saves the scan as CSV with a HEX,RESULT header.
        Gui.edt(() -> Gui.find(frame.panel, JList.class, "listOfSectors").setSelectedIndex(0));
        Gui.edt(() -> frame.viewSector());
        assertEquals("4", Gui.window(SectorViewerFrame.class).getTitle());
        List<String> scan = Files.readAllLines(new File(ElriRelApp.getSectorFile(player, "101", "4")).toPath());
        assertEquals(List.of("HEX,RESULT", "0808,Base", "0709,Star", "0909,Planet", "0710,Nebula", "1212,Asteroids"), scan);

        List<String> said = new ArrayList<String>();
        // Shares sector 4 with corporation 12 and then 99, typing each number into the input
        // dialog; the messages show that 12 succeeds and 99 fails.
        for (String corp : new String[] {"12", "99"}) {
            Gui.answer(d -> {
                Gui.type(d, corp);
                Gui.click(d, "OK");
            });
            String[] answer = Gui.message();
            Gui.edt(() -> frame.shareSector());
            said.add(answer[0]);
        }
        assertEquals(List.of("Sector 4 is now shared with Corporation #12", "Sharing of Sector 4 with Corporation #99 failed!!"), said);
    }

    @Test
    public void reportViewDownloadsTheReport() throws Exception {
        GameFrame frame = Gui.openGame("101");
        Gui.edt(() -> frame.viewReport());
        GameFrame.NotesFrame notes = Gui.window(GameFrame.NotesFrame.class);
        // The notes window shows the trimmed report of year 3013, and the report file is saved to
        // disk.
        assertEquals(((String) Gui.year("101", "3013").get("report")).trim(), Gui.find(notes.getContentPane(), JTextArea.class, null).getText());
        assertTrue(new File(ElriRelApp.getReportFile(player, "101", "3013", "7")).isFile());
    }
}
