// Stand-in for the pd.pfranz.map hex map library (not served by any registry): a plain renderer of flat-topped
// hexes, the even columns half a hex lower, so that from an even column a diagonal step reaches the same or the
// next row and from an odd column the same or the previous row.
package pd.pfranz.map.hex;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

public class HexMap extends Map {
    private static final int MARGIN = 2;

    private double hexHeight() {
        return Math.sqrt(3) * cellSize;
    }

    /** The centre of the hex in column x and row y, both counted from 1. */
    private Point center(int x, int y) {
        double shift = (x % 2 == 0) ? hexHeight() / 2 : 0;
        return new Point((int) Math.round(MARGIN + cellSize + (x - 1) * 1.5 * cellSize),
                (int) Math.round(MARGIN + hexHeight() / 2 + (y - 1) * hexHeight() + shift));
    }

    @Override
    public Point getBoardSize() {
        return new Point((int) Math.ceil(2 * MARGIN + 2 * cellSize + (mapSize.getX() - 1) * 1.5 * cellSize),
                (int) Math.ceil(2 * MARGIN + (mapSize.getY() + 0.5) * hexHeight()));
    }

    @Override
    public void draw(Graphics g, Rectangle bounds, ImageObserver observer) {
        g.setColor(lineColor);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, cellSize / 3)));
        FontMetrics metrics = g.getFontMetrics();
        for (int x = 1; x <= mapSize.getX(); x++) {
            for (int y = 1; y <= mapSize.getY(); y++) {
                Point c = center(x, y);
                Polygon hex = new Polygon();
                for (int corner = 0; corner < 6; corner++) {
                    double angle = Math.PI / 3 * corner;
                    hex.addPoint((int) Math.round(c.x + cellSize * Math.cos(angle)),
                            (int) Math.round(c.y + cellSize * Math.sin(angle)));
                }
                g.drawPolygon(hex);
                if (drawLabels) {
                    String label = String.format("%02d%02d", x, y);
                    g.drawString(label, c.x - metrics.stringWidth(label) / 2, (int) (c.y - hexHeight() / 4 + metrics.getAscent() / 2));
                }
            }
        }
        for (java.util.Map.Entry<BoardLocation, String> cell : overlay.getTextCells().entrySet()) {
            Point c = center(cell.getKey().getX(), cell.getKey().getY());
            String text = cell.getValue();
            g.drawString(text, c.x - metrics.stringWidth(text) / 2, c.y + metrics.getAscent());
        }
    }
}
