// Stand-in for the pd.pfranz.map hex map library (not served by any registry): a board of cells that draws itself.
package pd.pfranz.map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public abstract class Map {
    protected BoardLocation mapSize = new BoardLocation(1, 1);
    protected boolean drawLabels;
    protected int cellSize = 20;
    protected Color lineColor = Color.BLACK;
    protected MapOverlay overlay = new MapOverlay();

    public void setMapSize(BoardLocation size) {
        mapSize = size;
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public void setCellSize(int size) {
        cellSize = size;
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    public void setMapOverlay(MapOverlay mapOverlay) {
        overlay = mapOverlay;
    }

    /**
     * The size of the whole board in pixels.
     */
    public abstract Point getBoardSize();

    public abstract void draw(Graphics g, Rectangle bounds, ImageObserver observer);
}
