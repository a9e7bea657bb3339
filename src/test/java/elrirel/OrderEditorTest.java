/*
 * Tests the order editor, OrderFrame, on three local games that are written once before the class
 * runs. Games 301 and 303 hold the same year, and 302 is the same except that its first
 * corporation has REVERSEM set to "T". The class logs out first, so the games are read from local
 * files. orders() opens a game window, clicks Orders and disposes the game window, leaving only
 * the order window. Cell values and renderer colours are read through Gui.edt. The save test uses
 * game 303 alone, so the order file it writes does not change what the tests on 301 see.
 */
package elrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class OrderEditorTest {
    static String player;

    @BeforeClass
    public static void writeGames() throws Exception {
        Gui.start();
        Gui.logout();
        // Every game is written for the player who is current after logout.
        player = Gui.app.getCurrentPlayer();
        Gui.writeYear(player, "301", "7", "3012", Gui.year("101", "3012"));
        Gui.writeYear(player, "303", "7", "3012", Gui.year("101", "3012"));
        // This is a copy of the same year with REVERSEM set to "T" on its first corporation; in
        // game 302 it moves the cruiser's NONE slots from the last two columns to the first two.
        JSONObject reverse = Gui.year("101", "3012");
        ((JSONObject) ((JSONArray) reverse.get("corporations")).get(0)).put("REVERSEM", "T");
        Gui.writeYear(player, "302", "7", "3012", reverse);
    }

    @After
    public void closeWindows() throws Exception {
        Gui.closeWindows();
    }

    /** Opens the game's window and clicks Orders. */
    static OrderFrame orders(String game) throws Exception {
        // The game frame is disposed once the order window has been found, so only the order
        // window stays open.
        GameFrame frame = Gui.openGame(game);
        Gui.edt(() -> Gui.find(frame.panel, JButton.class, "orderBtn").doClick());
        OrderFrame orders = Gui.window(OrderFrame.class);
        Gui.edt(() -> frame.dispose());
        return orders;
    }

    /**
     * Reads each column of the row in view order into a list, so a whole row can be compared with
     * List.of.
     */
    static List<Object> row(JTable table, int row) throws Exception {
        return Gui.edt(() -> {
            List<Object> values = new ArrayList<Object>();
            for (int column = 0; column < table.getColumnCount(); column++) {
                values.add(table.getValueAt(row, column));
            }
            return values;
        });
    }

    /**
     * prepareRenderer sets up the cell's renderer as it would for painting, and a red background
     * is how the editor marks an invalid entry.
     */
    static boolean red(JTable table, int row, int column) throws Exception {
        return Gui.edt(() -> Color.RED.equals(table.prepareRenderer(table.getCellRenderer(row, column), row, column).getBackground()));
    }

    @Test
    public void ordersOpenWithARowPerShipAndNoneBeyondItsSpeed() throws Exception {
        OrderFrame frame = orders("301");
        // There are eight columns: ship, location and six slots. Slots past a ship's speed hold
        // NONE and cannot be edited, so the destroyer has six open slots, the cruiser four and the
        // carrier three.
        assertEquals(4, frame.shipTable.getRowCount());
        assertEquals(List.of("F-DD-2", "4-0709", "", "", "", "", "", ""), row(frame.shipTable, 0));
        assertEquals(List.of("F-CA-1", "4-0808", "", "", "", "", "NONE", "NONE"), row(frame.shipTable, 1));
        assertEquals(List.of("F-CV-1", "4-0808", "", "", "", "NONE", "NONE", "NONE"), row(frame.shipTable, 2));
        assertEquals("H-FF-3", frame.shipTable.getValueAt(3, 0));

        OrderFrame reverse = orders("302");
        assertEquals(List.of("F-CA-1", "4-0808", "NONE", "NONE", "", "", "", ""), row(reverse.shipTable, 1));
    }

    @Test
    public void editingFollowsTheOrderRulesAndShowsInvalidEntries() throws Exception {
        OrderFrame frame = orders("301");
        JTable ships = frame.shipTable;
        ShipOrdersTableModel model = frame.shipModel;
        Gui.edt(() -> {
            // "cloak" is upper-cased and cut to CLOA. 0909 is a neighbour of 0808 (even column 08,
            // next column, next row), so it is not red; 0101 does not follow from 0909, so it is
            // red.
            model.setValueAt("cloak", 1, 2);
            model.setValueAt("0909", 1, 3);
            model.setValueAt("0101", 1, 4);
        });
        assertEquals(List.of("F-CA-1", "4-0808", "CLOA", "0909", "0101", "", "NONE", "NONE"), row(ships, 1));
        assertFalse(red(ships, 1, 3));
        assertTrue(red(ships, 1, 4));
        assertFalse(model.isCellEditable(1, 6));

        // After dupMove(2), the carrier in row 2 holds the cruiser's moves from row 1, and its own
        // NONE slots are kept.
        Gui.edt(() -> model.dupMove(2));
        assertEquals(List.of("F-CV-1", "4-0808", "CLOA", "0909", "0101", "NONE", "NONE", "NONE"), row(ships, 2));
        Gui.edt(() -> model.clearMove(1));
        assertEquals(List.of("F-CA-1", "4-0808", "", "", "", "", "NONE", "NONE"), row(ships, 1));

        // With LINK as the destroyer's first order, that cell can no longer be edited, slot 6
        // stays editable and slot 7 does not. clearAllMoves empties every row, keeps the NONE
        // slots and unlocks the first slot again.
        Gui.edt(() -> model.setValueAt("link", 0, 2));
        assertFalse(model.isCellEditable(0, 2));
        assertTrue(model.isCellEditable(0, 6));
        assertFalse(model.isCellEditable(0, 7));
        Gui.edt(() -> model.clearAllMoves());
        assertEquals(List.of("F-CV-1", "4-0808", "", "", "", "NONE", "NONE", "NONE"), row(ships, 2));
        assertTrue(model.isCellEditable(0, 2));

        JTable misc = frame.miscTable;
        Gui.edt(() -> {
            // Values are upper-cased; RA with the part YY is invalid and shows red, and with ALL
            // it is valid. The empty row 1 is not red.
            misc.setValueAt("ra", 0, 0);
            misc.setValueAt("yy", 0, 1);
        });
        assertEquals(List.of("RA", "YY", "", "", "", "", "", ""), row(misc, 0));
        assertTrue(red(misc, 0, 0));
        Gui.edt(() -> misc.setValueAt("all", 0, 1));
        assertFalse(red(misc, 0, 0));
        assertFalse(red(misc, 1, 0));
    }

    @Test
    public void saveWritesTheOrderFileAndOrdersRestoresIt() throws Exception {
        OrderFrame frame = orders("303");
        Gui.edt(() -> {
            frame.shipTable.setValueAt("0710", 0, 2);
            frame.shipTable.setValueAt("0711", 0, 3);
            frame.miscTable.setValueAt("ra", 2, 0);
            frame.miscTable.setValueAt("all", 2, 1);
            frame.miscTable.setValueAt("Open to all", 2, 7);
            frame.miscTable.setValueAt("Note to self", 14, 7);
        });
        Gui.edt(() -> Gui.click(frame.getContentPane(), "Save"));

        // This is the order file for the player, game 303, year 3012 and 7, in the argument order
        // the call takes.
        File saved = new File(ElriRelApp.getOrderFile(player, "303", "3012", "7"));
        List<String> lines = Files.readAllLines(saved.toPath());
        // the header counts the twelve misc lines always written and the note in slot 15
        assertEquals("303  710042  4 13", lines.get(0));
        // A ship line runs race and class, the number, then the moves with no separator: F, DD, 2,
        // 0710, 0711. The cruiser's line keeps four spaces for each of its four empty slots before
        // NONENONE.
        assertEquals("FDD   207100711", lines.get(1).trim());
        assertEquals("FCA   1                NONENONE", lines.get(2));
        // One header line, four ship lines and thirteen misc lines.
        assertEquals(1 + 4 + 13, lines.size());
        // Misc rows start at index 5, after the header and the four ships, so row 2 is index 7.
        // The note in row 14 is written as the thirteenth misc line, at 5 + 12 = 17.
        assertEquals("NRAALL                     Open to all", lines.get(7).trim());
        assertEquals("N                          Note to self", lines.get(17).trim());
        // Lines end in CRLF.
        assertTrue(Files.readString(saved.toPath()).contains("\r\n"));

        // Opening the orders again reads the saved file, which brings back both the moves and the
        // misc row.
        OrderFrame again = orders("303");
        assertEquals(List.of("F-DD-2", "4-0709", "0710", "0711", "", "", "", ""), row(again.shipTable, 0));
        assertEquals(List.of("RA", "ALL", "", "", "", "", "", "Open to all"), row(again.miscTable, 2));
    }
}
