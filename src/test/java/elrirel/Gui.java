/*
 * Test driver shared by the UI tests. start wipes the program's root directory, answers the
 * first-start prompt and launches ElriRelApp once, keeping it in a static field. Dialogs are
 * answered from a queue that a daemon thread hands out, one action to each newly shown dialog in
 * the order dialogs appear, so a test must queue its answer before the step that opens the dialog.
 * edt runs work on the Swing event thread and rethrows its failure in the test thread; waitFor and
 * window poll there until something shows up.
 */
package elrirel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

/**
 * Starts the program once for all the tests, with its home in target/test-home, and drives its
 * windows on the event thread as a user would.
 */
final class Gui {
    /**
     * The same JSON file feeds the game server and the year lookups below.
     */
    static final String DATA = "stubs/gameserver/game-data.json";
    static ElriRelApp app;
    /**
     * Captured on first start so tests can check the prompt text and the title that follows.
     */
    static String firstStartQuestion;
    static String firstStartTitle;
    static HttpServer server;

    /**
     * synchronized plus the null check launch the program at most once, however many test classes
     * call start.
     */
    static synchronized ElriRelApp start() throws Exception {
        if (app == null) {
            // a first start: no players yet
            deleteTree(new File(ElriRelApp.getOsSpecificRootDir()));
            // Queued before launch so the watcher has an action ready when the prompt appears.
            answer(d -> {
                firstStartQuestion = (String) find(d, JOptionPane.class, null).getMessage();
                type(d, "Alice");
                click(d, "OK");
            });
            Application.launch(ElriRelApp.class, new String[0]);
            // Launch returns before the window is ready, so this waits for the frame titled with
            // the new player.
            firstStartTitle = playerFrame().getTitle();
            app = ElriRelApp.getApplication();
        }
        return app;
    }

    static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, so recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Deleting after the children matters because File.delete fails on a directory that is not
        // empty.
        file.delete();
    }

    static ElriRelView view() {
        return (ElriRelView) app.getMainView();
    }

    /** Starts the stand-in game server on 127.0.0.1:8080, once. */
    static synchronized void server() throws Exception {
        if (server == null) {
            // Started at most once per JVM, on port 8080, serving the DATA file.
            server = GameServer.start(DATA, 8080);
        }
    }

    /** Logs in through Player > Login with the stand-in's account. */
    static void login(String user, String pass) throws Exception {
        server();
        // Queued before the login call so the dialog it opens is filled and confirmed.
        answer(d -> {
            LoginDialog login = (LoginDialog) d;
            login.userField.setText(user);
            login.passwordField.setText(pass);
            login.okBtn.doClick();
        });
        edt(() -> view().loginToServer());
    }

    /** Opens the current player's game window. */
    static GameFrame openGame(String game) throws Exception {
        GameFrame frame = edt(() -> new GameFrame(app.getCurrentPlayer(), game));
        edt(() -> frame.setVisible(true));
        return frame;
    }

    static void logout() throws Exception {
        edt(() -> {
            app.setLoggedIn(false);
            // The game list is refreshed so it shows the local games again.
            view().gameList.updateList();
        });
    }

    static void edt(Runnable action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
    }

    static <T> T edt(Callable<T> action) throws Exception {
        // Slot 0 carries the result and slot 1 any Throwable out of the event thread, since the
        // lambda cannot assign local variables.
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = action.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        // Exceptions are rethrown as they are and anything else as an Error, so assertion failures
        // inside the action still fail the test.
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        } else if (result[1] != null) {
            throw (Error) result[1];
        }
        return (T) result[0];
    }

    /**
     * A concurrent queue, because tests add to it while the watcher thread polls it.
     */
    private static final Queue<Consumer<Dialog>> answers = new ConcurrentLinkedQueue<Consumer<Dialog>>();
    private static Thread watcher;

    /**
     * Queues the action for the next dialog that shows, run on the event thread; a dialog still
     * showing ten seconds later is closed, so that a test fails rather than hangs.
     */
    static synchronized void answer(Consumer<Dialog> action) {
        answers.add(action);
        // The watcher starts lazily on the first answer, as a daemon, so it never keeps the JVM
        // alive.
        if (watcher == null) {
            watcher = new Thread(Gui::watch);
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    private static void watch() {
        // Maps each showing dialog to the time it was first seen.
        Map<Window, Long> shown = new HashMap<Window, Long>();
        while (true) {
            // Hidden windows are forgotten, so a dialog shown again counts as new and takes
            // another answer.
            shown.keySet().removeIf(window -> !window.isShowing());
            for (Window window : Window.getWindows()) {
                if (!(window instanceof Dialog) || !window.isShowing()) {
                    continue;
                }
                if (!shown.containsKey(window)) {
                    shown.put(window, System.currentTimeMillis());
                    // Each new dialog takes at most one queued action; with none left, it stays
                    // open until the timeout.
                    Consumer<Dialog> action = answers.poll();
                    if (action != null) {
                        // The action runs later on the event thread because this loop runs on the
                        // watcher thread.
                        SwingUtilities.invokeLater(() -> action.accept((Dialog) window));
                    }
                } else if (shown.get(window) < System.currentTimeMillis() - 10000) {
                    SwingUtilities.invokeLater(window::dispose);
                }
            }
            pause(50);
        }
    }

    /** Answers the next message dialog with its first button and gives back its message. */
    static String[] message() {
        // The message is filled in only once the dialog has been answered, so callers read slot 0
        // after the step that shows it.
        String[] message = new String[1];
        answer(d -> {
            message[0] = String.valueOf(find(d, JOptionPane.class, null).getMessage());
            // The first JButton in tree order is the one clicked.
            find(d, JButton.class, null).doClick();
        });
        return message;
    }

    static void type(Container root, String text) {
        // Fills the first text component found in the tree.
        find(root, JTextComponent.class, null).setText(text);
    }

    static void click(Container root, String text) {
        // Searches every button, menu items included, and fails the test when no label matches
        // exactly.
        for (AbstractButton button : all(root, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                button.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (T component : all(root, type)) {
            // A null name matches any component, so this returns the first of that type in
            // depth-first order, or null if none.
            if (name == null || name.equals(component.getName())) {
                return component;
            }
        }
        return null;
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A JMenu's items are not its child components, so they are read through
        // getMenuComponents.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component child : children) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                // Descendants follow their parent in the result, giving a depth-first,
                // parent-first order.
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The showing window of that type that opened last, waiting for it. */
    static <T extends Window> T window(Class<T> type) throws Exception {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // The last match in the getWindows order wins.
                if (type.isInstance(window) && window.isShowing()) {
                    found[0] = window;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The program's main window, once it is titled with the player. */
    static Frame playerFrame() throws Exception {
        Frame[] found = new Frame[1];
        waitFor(() -> {
            for (Frame frame : Frame.getFrames()) {
                // The frame counts only once its title starts with "Player".
                if (frame.isShowing() && frame.getTitle().startsWith("Player")) {
                    found[0] = frame;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void closeWindows() throws Exception {
        edt(() -> {
            for (Frame frame : Frame.getFrames()) {
                // Disposing a frame also disposes the windows it owns; the main frame is kept for
                // the next test.
                if (frame != app.getMainFrame()) {
                    frame.dispose();
                }
            }
        });
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // 400 tries, 50 milliseconds apart, give a limit of about 20 seconds plus the time spent
        // on the event thread.
        for (int i = 0; i < 400; i++) {
            if (edt(() -> condition.getAsBoolean())) {
                return;
            }
            pause(50);
        }
        throw new AssertionError("timed out");
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** A year of a game in the stand-in server's data. */
    static JSONObject year(String game, String year) throws Exception {
        // The file is parsed again on every call, and null is returned when no game matches.
        JSONObject data = (JSONObject) JSONValue.parse(new FileReader(DATA));
        for (Object each : (JSONArray) data.get("games")) {
            if (game.equals(((JSONObject) each).get("game"))) {
                // The years object is keyed by year string, such as "3012".
                return (JSONObject) ((JSONObject) ((JSONObject) each).get("years")).get(year);
            }
        }
        return null;
    }

    /** Writes a year's ship, corporation and report files where an imported turn file puts them. */
    static void writeYear(String player, String game, String corp, String year, JSONObject data) throws Exception {
        // The ship and corporation arrays are written as DBF files built from the templates in the
        // program's resources.
        ElriRelApp.createFromJSon("elrirel/resources/SHIPS.DBF", (JSONArray) data.get("ships"), ElriRelApp.getShipFile(player, game, year, corp));
        ElriRelApp.createFromJSon("elrirel/resources/CORP.DBF", (JSONArray) data.get("corporations"), ElriRelApp.getCorporationFile(player, game, year, corp));
        Files.writeString(Paths.get(ElriRelApp.getReportFile(player, game, year, corp)), (String) data.get("report"));
    }
}
