/*
 * Fills a single-selection list with the games that ElriRelApp.getListOfGames returns for the
 * current player. A mouse listener opens a GameFrame for that player and the selected game.
 * setPlayer and updateList let the main window switch players or reload the list later.
 */
package elrirel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the games of one player, the local ones or, when logged in, the server's; a double click
 * on a game opens its game window.
 */
public class GameListPanel extends JPanel {
    String player;
    JList listOfGames = new JList();

    public GameListPanel(String p) {
        setLayout(new BorderLayout());
        add(new JLabel("Games:"), BorderLayout.NORTH);
        add(new JScrollPane(listOfGames), BorderLayout.CENTER);
        listOfGames.setName("listOfGames");
        listOfGames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listOfGames.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A click count above one catches double and triple clicks, and the null check
                // ignores clicks on an empty list or one with no selection.
                if (evt.getClickCount() > 1 && listOfGames.getSelectedValue() != null) {
                    // The player field is read when the click happens, so a later setPlayer also
                    // changes which player the game opens for.
                    new GameFrame(player, (String) listOfGames.getSelectedValue()).setVisible(true);
                }
            }
        });
        // The list is filled last, after the listener is attached and the component is built.
        setPlayer(p);
    }

    public void setPlayer(String p) {
        player = p;
        updateList();
    }

    public void updateList() {
        // Each call rebuilds the list from a fresh array, which also clears the current selection.
        listOfGames.setListData(ElriRelApp.getListOfGames(player).toArray());
    }
}
