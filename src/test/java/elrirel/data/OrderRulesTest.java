/*
 * Unit tests for the order rules. They cover the validity of ShipOrders moves and orders, the
 * validity of MiscOrder parts, and the MiscOrder and ship-order line formats. They also check that
 * ShipInfoFile's built-in table loads under a class loader of its own, and they check
 * ShipSummaryData totals. check builds one set of ship orders from 4-0405 and returns y or n for
 * each slot. misc sets every part up to MAX_PARTS and returns y or n for the whole order.
 */
package elrirel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import elrirel.ElriRelApp;

/** The rules that the order editor and the summary rest on. */
public class OrderRulesTest {

    /** Which of the moves isValidMove accepts, for a ship starting at 4-0405. */
    static String check(String... moves) {
        ShipOrders orders = new ShipOrders(false, 6);
        orders.setInitialLocation("4-0405");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < moves.length; i++) {
            // All moves are set before any is checked, because a slot's validity depends on the
            // slots before it, for example on the first order.
            orders.setMove(moves[i], i);
        }
        for (int i = 0; i < moves.length; i++) {
            result.append(orders.isValidMove(i) ? 'y' : 'n');
        }
        return result.toString();
    }

    @Test
    public void movesStepToANeighbouringHexFromTheLastOne() {
        // even column 04: next column same or next row; odd column 05: same or previous row
        assertEquals("yyyy", check("0505", "0605", "0604", "0504"));
        // From 0405 (even column 04), the next column allows only 0505 or 0506, so 0504 is
        // rejected.
        assertEquals("n", check("0504"));
        // 0506 is valid, but from there (odd column 05) the next column allows 0606 or 0605, so
        // 0607 is not.
        assertEquals("yn", check("0506", "0607"));
        // 0406 is one row down; 0408 skips a row and 1705 is not a neighbour of 0406.
        assertEquals("ynn", check("0406", "0408", "1705"));
        // Stepping left from 0105 to 1605 is accepted, so columns wrap from 01 to 16.
        assertEquals("yyyy", check("0305", "0205", "0105", "1605"));
        assertEquals("yyy", check("0404", "0403", "NONE"));
    }

    @Test
    public void ordersDependOnTheirSlotAndTheFirstOrder() {
        // PRSP is accepted in slot 0 and CLOA in slot 2, but LINK in slot 1 is not.
        assertEquals("yny", check("PRSP", "LINK", "CLOA"));
        assertEquals("yyn", check("SCAN", "SITE", "0505"));
        assertEquals("yn", check("SCAN", "0505"));
        // DISP takes 03 and then a hex, 1212, but a further 0101 is rejected; TELE with the single
        // digit 3 is rejected, and so is what follows it.
        assertEquals("yyyn", check("DISP", "03", "1212", "0101"));
        assertEquals("ynn", check("TELE", "3", "0000"));
        // LINK takes a one-letter race, a class and a number, and a hex after them is rejected; FF
        // as the race and X as the number are rejected.
        assertEquals("yyyyn", check("LINK", "F", "CA", "2", "0505"));
        assertEquals("ynyn", check("LINK", "FF", "CA", "X"));
    }

    static String misc(String order, String... parts) {
        MiscOrder misc = new MiscOrder();
        misc.setOrder(order);
        for (int i = 0; i < MiscOrder.MAX_PARTS; i++) {
            // Parts past the given ones are set to "", so every part up to MAX_PARTS is filled.
            misc.setPart(i < parts.length ? parts[i] : "", i);
        }
        return misc.isValidOrder() ? "y" : "n";
    }

    @Test
    public void miscOrdersCheckTheirParts() {
        // An empty order is valid, so blank misc rows are not errors.
        assertEquals("y", misc(""));
        assertEquals("yn", misc("RM", "ON") + misc("VT", "YES"));
        assertEquals("yyn", misc("RA", "ALL") + misc("RA", "F") + misc("RA", "Y"));
        assertEquals("yn", misc("CP", "F", "H") + misc("CP", "F"));
        assertEquals("yn", misc("PR", "F") + misc("PR", "F", "H"));
        assertEquals("ynn", misc("CT", "1", "2") + misc("BS", "1", "X") + misc("CT", "1", "2", "3"));
        assertEquals("yn", misc("EG", "1", "OR", "2") + misc("EG", "1", "XX", "2"));
        assertEquals("yyyn", misc("TE", "1", "OR", "PE") + misc("TE", "OR", "1", "PE") + misc("TE", "OR", "PE", "1") + misc("TE", "OR", "PE", "XX"));
        // SH with sector 4 and hex 0512 is valid; SC with 100, LP with hex 1701 and SE with no hex
        // are rejected.
        assertEquals("ynnn", misc("SH", "4", "0512") + misc("SC", "100", "0512") + misc("LP", "4", "1701") + misc("SE", "4"));
        assertEquals("ynyn", misc("BC", "5") + misc("BC", "5", "6") + misc("BO", "PERM") + misc("EV", "X"));
        assertEquals("yn", misc("AA") + misc("ZZ"));
    }

    @Test
    public void aPlaceShipOrderNamesABuiltInClassAndItsOptions() {
        assertEquals("yn", misc("PS", "F", "CA") + misc("PS", "F", "ZZ"));
        assertEquals("yyy", misc("PS", "F", "CA", "100") + misc("PS", "F", "CA", "CLOA") + misc("PS", "F", "CA", "100", "CLOA", "WG", "7"));
        assertEquals("nnn", misc("PS", "F", "CA", "WG") + misc("PS", "F", "CA", "WG", "X") + misc("PS", "F", "CA", "CLOA", "XX"));
    }

    @Test
    public void aMiscOrderLineKeepsItsCodePartsAndDescription() {
        MiscOrder scan = new MiscOrder();
        // After reading an N line for SH, createLine writes S before SH; when that line is turned
        // into NRA, the RA order keeps the parts 4 and 0512.
        scan.processLine("NSH4   0512                Look at the base");
        assertEquals("SSH4   0512                Look at the base", scan.createLine().trim());
        MiscOrder other = new MiscOrder();
        other.processLine(scan.createLine().replace("SSH", "NRA"));
        assertEquals("NRA4   0512", other.createLine().substring(0, 11));
        // Even an empty order's line is 3 + 24 + 94 = 121 characters long.
        assertEquals(3 + 24 + 94, new MiscOrder().createLine().length());
    }

    @Test
    public void aShipOrderLineMayEndInAShortMove() {
        ShipOrders orders = new ShipOrders(false, 6);
        // The line ends in the three-character DUP after 0710, and that short final move is read
        // as the second move.
        orders.processLine("FCA   10710DUP");
        assertEquals("0710 DUP", orders.getMove(0) + " " + orders.getMove(1));
    }

    @Test
    public void theBuiltInShipTableLoadsWhenTheProgramHasAClassLoaderOfItsOwn() throws Exception {
        // The child's class path holds only the test classes; the jars or directories of
        // ShipInfoFile and DBFReader are passed as arguments for OwnLoader to load.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", location(OrderRulesTest.class),
                OwnLoader.class.getName(), location(ShipInfoFile.class), location(com.linuxense.javadbf.DBFReader.class))
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(out, out.contains("LOADED true"));
    }

    static String location(Class<?> type) throws Exception {
        // Converting through the URI decodes escaped characters in the code source location before
        // it is turned into a file path.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** Loads the program's classes from its arguments, beside a class path that holds only the tests. */
    public static class OwnLoader {
        public static void main(String[] args) throws Exception {
            URL[] urls = new URL[args.length];
            for (int i = 0; i < args.length; i++) {
                urls[i] = new File(args[i]).toURI().toURL();
            }
            // With the platform loader as parent, the application class path is not visible, so
            // ShipInfoFile and its resources come only from the given URLs. getBuiltInFile is
            // called by reflection because the class belongs to that loader, and it is static, so
            // the receiver is null.
            Class<?> file = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()).loadClass("elrirel.data.ShipInfoFile");
            System.out.println("LOADED " + (file.getMethod("getBuiltInFile").invoke(null) != null));
        }
    }

    @Test
    public void theSummaryCountsOptionalPowerWithLegendaryOfficers() throws Exception {
        JSONArray rows = new JSONArray();
        // Two carriers in the same sector and hex, one with N and one with T in LA and LM.
        String[][] ships = {{"F", "CV", "N", "N"}, {"F", "CV", "T", "T"}};
        for (String[] ship : ships) {
            JSONObject row = new JSONObject();
            row.put("SECTOR", "4");
            row.put("HEX", "0808");
            row.put("RACE", ship[0]);
            row.put("CLASS", ship[1]);
            row.put("AF", "10");
            row.put("DF", "20");
            row.put("PFS", "2");
            row.put("COMDOS", "3");
            row.put("LA", ship[2]);
            row.put("LM", ship[3]);
            rows.add(row);
        }
        File file = File.createTempFile("SHIPS", ".dbf");
        ElriRelApp.createFromJSon("elrirel/resources/SHIPS.DBF", rows, file.getPath());
        List<ShipSummaryData> summary = ShipSummaryData.createSummaryList(new ShipFile(file.getPath()).getRows());
        // Both ships are in one place, so they form a single summary entry.
        assertEquals(1, summary.size());
        ShipSummaryData fleet = summary.get(0);
        List<Integer> totals = new ArrayList<Integer>(List.of(fleet.getNumOfShips(), fleet.getOffense(), fleet.getDefense()));
        totals.add(fleet.getOptionalOffense());
        // 2 PFs at 15 and 3 commandos at 2, then 2 PFs at 18 and 3 commandos at 3 with legendary officers
        assertEquals(List.of(2, 20, 40, 36 + 45), totals);
        // In this data the optional defense equals the optional offense, 81.
        assertEquals(fleet.getOptionalOffense(), fleet.getOptionalDefense());
    }
}
