package elrirel;

import javax.swing.JFrame;

import elrirel.data.ShipData;
import elrirel.data.ShipInfoData;

/**
 * Window that shows one ship's stats against its class; closing it disposes only this frame.
 */
public class ShipFrame extends JFrame {
    public ShipFrame(ShipData ship, ShipInfoData info) {
        // Titled with the ship's ID and NAME values, e.g. Ship F-CA-1 Lancer.
        super("Ship " + ship.getValue("ID") + " " + ship.getValue("NAME"));
        getContentPane().add(new ShipPanel(ship, info));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Sized to fit the ship panel.
        pack();
    }
}
