/*
 * Renders a sector scan read from a CSV file as a labelled hex map image shown by the ImagePanel
 * base. Each CSV row gives a location in its HEX column and text in its RESULT column; the rows
 * become a text overlay drawn on a fixed 16 by 16 hex grid on a white background. If the file
 * cannot be read, an error dialog appears and the panel keeps no image.
 */
package elrirel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.dbf.file.csv.CsvFile;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;

public class SectorMapPanel extends ImagePanel {
    public SectorMapPanel(String csvFilename) {
        // Starts with no image; setImage runs only after the CSV is read, the overlay built and
        // the image drawn.
        super(null);
        try {
            CsvFile csvSector = new CsvFile(csvFilename);
            MapOverlay overlay = createOverlay(csvSector);
            BufferedImage img = getImage(overlay);
            setImage(new ImageIcon(img));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "The sector scan could not be read: " + e.getMessage(), "Sector Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected MapOverlay createOverlay(CsvFile csvSector) {
        MapOverlay overlay = new MapOverlay();
        int numOfRows = csvSector.getRowCount();
        for (int i = 0; i < numOfRows; i++) {
            String hex = csvSector.getValueAt(i, "HEX");
            String result = csvSector.getValueAt(i, "RESULT");
            // BoardLocation.decode turns the HEX text into a grid position; a repeated location
            // adds another overlay entry for the same cell.
            overlay.addTextCellOverlay(BoardLocation.decode(hex), result);
        }
        return overlay;
    }

    protected static BufferedImage getImage(MapOverlay overlay) throws IOException {
        Map map = getMap();
        map.setMapOverlay(overlay);
        // The image size comes from the configured map, so a change to map or cell size in getMap
        // changes the picture size too.
        Point size = map.getBoardSize();

// Create an image that does not support transparency
        BufferedImage img = new BufferedImage(size.x, size.y,
                BufferedImage.TYPE_INT_RGB);
        drawMap(img.getGraphics(), map);

        return img;
    }

    protected static Map getMap() {
        Map map = new HexMap();
        map.setMapSize(new BoardLocation(16, 16));
        map.setDrawLabels(true);
        map.setCellSize(28);
        map.setLineColor(Color.BLACK);
        return map;
    }

    protected static Color getBoardColor() {
        return Color.WHITE;
    }

    protected static void drawMap(Graphics g, Map map) {
        Point pt = map.getBoardSize();
        Rectangle bndRect = new Rectangle(0, 0, pt.x, pt.y);

        g.setColor(getBoardColor());
        // The board is filled first because the image has no transparency and would otherwise stay
        // black under the grid.
        g.fillRect(0, 0, pt.x, pt.y);

        map.draw(g, bndRect, null);
    }
}
