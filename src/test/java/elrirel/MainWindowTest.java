/*
 * Drives the main window of ElriRelApp through the Gui helper, covering player creation and
 * switching, game-file import, the game list, login, Help/About and Exit. One app is started in
 * @BeforeClass and shared by every test, and windows are closed after each test. Tests that change
 * the player, the properties, the system properties or the login state restore them in finally
 * blocks, so later tests still see Alice offline. A dialog's answer is registered with Gui.answer
 * before the call that opens it. restartedTitle runs the Restart class in a second JVM on the same
 * home to check what a restart keeps.
 */
package elrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.EventObject;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;

import org.jdesktop.application.Application;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

    @BeforeClass
    public static void start() throws Exception {
        Gui.start();
    }

    @After
    public void closeWindows() throws Exception {
        Gui.closeWindows();
    }

    private static String title() throws Exception {
        return Gui.edt(() -> Gui.app.getMainFrame().getTitle());
    }

    /**
     * Copies the list model's elements in model order, so tests can compare both the order and the
     * count, which is zero after a failed login.
     */
    private static Object[] games() throws Exception {
        return Gui.edt(() -> {
            JList list = Gui.view().gameList.listOfGames;
            Object[] games = new Object[list.getModel().getSize()];
            for (int i = 0; i < games.length; i++) {
                games[i] = list.getModel().getElementAt(i);
            }
            return games;
        });
    }

    @Test
    public void firstStartAsksForThePlayerAndTitlesTheWindow() throws Exception {
        // Checks the prompt text and the window title that Gui holds from the first start, and
        // that the player was written as Player1 in the properties file under the OS-specific root
        // directory.
        assertEquals("Enter Player Name:", Gui.firstStartQuestion);
        assertEquals("Player: Alice (Offline)", Gui.firstStartTitle);
        assertTrue(Files.readString(new File(ElriRelApp.getOsSpecificRootDir(), "elrirel.properties").toPath()).contains("Player1=Alice"));
    }

    @Test
    public void newAndSwitchedPlayerSurviveARestart() throws Exception {
        // The handler is registered before newPlayer opens its input dialog; it types Bob and
        // presses OK.
        Gui.answer(d -> {
            Gui.type(d, "Bob");
            Gui.click(d, "OK");
        });
        Gui.edt(() -> Gui.view().newPlayer());
        assertEquals("Player: Bob (Offline)", title());
        // After the new player is made current, the player's game and order directories must exist
        // and the game list must follow that player.
        String bob = Gui.app.getCurrentPlayer();
        assertTrue(new File(ElriRelApp.getGameDirectory(bob)).isDirectory());
        assertTrue(new File(ElriRelApp.getOrderDirectory(bob)).isDirectory());
        assertEquals(bob, Gui.view().gameList.player);

        // switchPlayers shows a choice dialog, and clicking the button named after a player
        // selects that player.
        Gui.answer(d -> Gui.click(d, "Alice"));
        Gui.edt(() -> Gui.view().switchPlayers());
        assertEquals("Player: Alice (Offline)", title());
        Gui.answer(d -> Gui.click(d, "Bob"));
        Gui.edt(() -> Gui.view().switchPlayers());
        // The finally switches back to Alice even when the restart check fails, because the other
        // tests expect Alice as the player.
        try {
            assertEquals("Player: Bob (Offline)", restartedTitle());
        } finally {
            Gui.answer(d -> Gui.click(d, "Alice"));
            Gui.edt(() -> Gui.view().switchPlayers());
        }
    }

    @Test
    public void switchPlayerWithNoPlayersLeavesThePlayerAsItIs() throws Exception {
        // Every PlayerN key is removed from the app's properties and the saved clone's entries are
        // put back afterwards; putAll restores the removed keys but would not drop keys added in
        // between.
        java.util.Properties props = Gui.app.getProperties();
        java.util.Properties saved = (java.util.Properties) props.clone();
        String current = Gui.app.getCurrentPlayer();
        // The pattern matches Player1 or Player12 but not a bare Player or PlayerName, so only
        // numbered player entries are removed.
        props.keySet().removeIf(key -> key.toString().matches("Player\\d+"));
        try {
            Gui.edt(() -> Gui.view().switchPlayers());
            assertEquals(current, Gui.app.getCurrentPlayer());
        } finally {
            props.putAll(saved);
        }
    }

    @Test
    public void aNewerWindowsKeepsTheFilesInTheUsersHome() throws Exception {
        // System properties are shared by the whole JVM, so the real os.name and os.version are
        // saved here and put back in the finally.
        String name = System.getProperty("os.name");
        String version = System.getProperty("os.version");
        System.setProperty("os.name", "Windows 11");
        System.setProperty("os.version", "10.0");
        try {
            // The separator after the home path makes a sibling directory such as a home path
            // followed by 2 fail the prefix test.
            assertTrue(ElriRelApp.getOsSpecificRootDir().startsWith(ElriRelApp.getHomeDir() + File.separator));
        } finally {
            System.setProperty("os.name", name);
            System.setProperty("os.version", version);
        }
    }

    /** Starts the program again in a JVM of its own on the same home and reads its window title. */
    private static String restartedTitle() throws Exception {
        // The child uses the same java executable, class path and user.home, so it reads the same
        // properties and player directories; stderr is merged into stdout so one read loop drains
        // both streams and the child cannot stall on a full pipe.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
                Restart.class.getName()).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            // Other output is skipped up to the first line with the TITLE prefix; substring(6)
            // drops those six characters, so "TITLE Player: Bob (Offline)" gives "Player: Bob
            // (Offline)".
            while ((line = out.readLine()) != null) {
                if (line.startsWith("TITLE ")) {
                    return line.substring(6);
                }
            }
        } finally {
            // destroy ends the child even if it hangs after printing; if the stream ends without a
            // title line, null is returned and the caller's assertEquals fails.
            process.destroy();
        }
        return null;
    }

    public static class Restart {
        public static void main(String[] args) throws Exception {
            // out keeps System.out as it was before launch, so the title line still reaches the
            // parent if System.out is reassigned during startup.
            java.io.PrintStream out = System.out;
            try {
                Application.launch(ElriRelApp.class, args);
                out.println("TITLE " + Gui.playerFrame().getTitle());
            } finally {
                out.flush();
                // exit runs in the finally so the child JVM ends even when launch or the title
                // read throws, since an open Swing window keeps the JVM running; the flush just
                // before it pushes the title line out first.
                System.exit(0);
            }
        }
    }

    /**
     * Entry entries[i] holds the bytes of files[i], so files needs at least entries.length
     * elements; each zip goes into a new temp directory, so the same name can be used again.
     */
    static File zip(String name, String[] entries, File[] files) throws Exception {
        File zip = new File(Files.createTempDirectory("zip").toFile(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(Files.readAllBytes(files[i].toPath()));
            }
        }
        return zip;
    }

    /** Answers the next file chooser with the file. */
    static void choose(File file) {
        Gui.answer(d -> {
            // Sets the file on the chooser in the dialog and approves it, as a user picking the
            // file and pressing the approve button would.
            JFileChooser chooser = Gui.find(d, JFileChooser.class, null);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static void openGameFile(File zip) throws Exception {
        // choose must come first, because its handler answers the chooser that openGameFile opens.
        choose(zip);
        Gui.edt(() -> Gui.view().openGameFile());
    }

    @Test
    public void openGameFileUnpacksTheYearAndListsTheGame() throws Exception {
        File turn = Files.createTempDirectory("turn").toFile();
        // Builds game 121, year 3012, under the player Turn and zips the files of that year
        // directory into Corp7.zip.
        Gui.writeYear("Turn", "121", "7", "3012", Gui.year("101", "3012"));
        File year = new File(ElriRelApp.getGameDirectory("Turn") + "121" + File.separator + "3012");
        File zip = zip("Corp7.zip", new String[] {"CORP7.121", "SHIPS7.121", "Corp7.txt"}, year.listFiles());

        openGameFile(zip);

        // The import unpacks into the current player's game directory, under the game and then the
        // year.
        File unpacked = new File(ElriRelApp.getGameDirectory() + "121" + File.separator + "3012");
        assertTrue(new File(unpacked, "CORP7.121").isFile());
        assertTrue(new File(unpacked, "SHIPS7.121").isFile());
        assertTrue(new File(unpacked, "Corp7.txt").isFile());
        assertTrue(java.util.Arrays.asList(games()).contains("121"));
        assertTrue(turn.delete());
    }

    @Test
    public void aZipWithNeitherCorporationNorSectorsIsAnInvalidGameFile() throws Exception {
        // The zip holds only notes.txt, with no corporation file and no sector file.
        File notes = File.createTempFile("notes", ".txt");
        File zip = zip("Corp9.zip", new String[] {"notes.txt"}, new File[] {notes});
        choose(zip);
        // The message handler is set before openGameFile, and its array is read after the call
        // returns.
        String[] message = Gui.message();
        Gui.edt(() -> Gui.view().openGameFile());
        assertEquals("Invalid Game File", message[0]);
    }

    @Test
    public void theGameListOpensAGameWindow() throws Exception {
        Gui.writeYear(Gui.app.getCurrentPlayer(), "131", "7", "3012", Gui.year("101", "3012"));
        Gui.edt(() -> Gui.view().gameList.updateList());
        Gui.edt(() -> {
            JList list = Gui.view().gameList.listOfGames;
            list.setSelectedValue("131", false);
            // The event is a click with clickCount 2 at (5,5), dispatched straight to the list
            // while "131" is selected; the list answers it with a GameFrame titled with the game
            // and the player.
            list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 2, false));
        });
        assertEquals("Game 131 (Alice)", Gui.window(GameFrame.class).getTitle());
    }

    @Test
    public void loginListsTheServersGamesAndSaysOnline() throws Exception {
        try {
            // The wrong password must leave the list empty; the right one lists 101 and 102 in
            // that order and marks the title Online. The finally logs out so later tests run
            // offline.
            Gui.login("pilot", "wrong");
            assertEquals(0, games().length);
            Gui.login("pilot", "secret");
            assertEquals("Player: Alice (Online)", title());
            assertEquals(java.util.Arrays.asList("101", "102"), java.util.Arrays.asList(games()));
        } finally {
            Gui.logout();
        }
    }

    @Test
    public void helpAboutShowsTheApplicationsResources() throws Exception {
        String[] labels = new String[1];
        // The handler joins the dialog title and every JLabel's text with "|", then closes the
        // dialog; an array is used because a lambda cannot assign a local variable.
        Gui.answer(d -> {
            labels[0] = d.getTitle();
            for (JLabel label : Gui.all(d, JLabel.class)) {
                labels[0] += "|" + label.getText();
            }
            Gui.click(d, "Close");
        });
        Gui.edt(() -> Gui.find(Gui.app.getMainFrame().getJMenuBar(), JMenuItem.class, "aboutMenuItem").doClick());
        assertTrue(labels[0], labels[0].startsWith("About ElriRel|ElriRel|Version: 1.0|"));
        assertTrue(labels[0], labels[0].contains("A client for a play-by-e-mail space strategy game"));
    }

    @Test
    public void playerExitQuits() throws Exception {
        // The veto listener answers false from canExit, so clicking Exit reaches the exit check
        // without ending the test JVM, and a recorded event shows exit was requested. The listener
        // is removed in the finally.
        EventObject[] asked = new EventObject[1];
        Application.ExitListener veto = new Application.ExitListener() {
            public boolean canExit(EventObject event) {
                asked[0] = event;
                return false;
            }

            public void willExit(EventObject event) {
            }
        };
        Gui.app.addExitListener(veto);
        try {
            JMenuItem exit = Gui.find(Gui.app.getMainFrame().getJMenuBar(), JMenuItem.class, "exitMenuItem");
            assertEquals("Exit", exit.getText());
            Gui.edt(() -> exit.doClick());
            assertFalse(asked[0] == null);
        } finally {
            Gui.app.removeExitListener(veto);
        }
    }
}
