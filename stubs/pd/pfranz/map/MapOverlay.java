// Stand-in for the pd.pfranz.map hex map library (not served by any registry): texts drawn inside cells.
package pd.pfranz.map;

import java.util.LinkedHashMap;

public class MapOverlay {
    private final java.util.Map<BoardLocation, String> textCells = new LinkedHashMap<BoardLocation, String>();

    public void addTextCellOverlay(BoardLocation location, String text) {
        textCells.put(location, text);
    }

    public java.util.Map<BoardLocation, String> getTextCells() {
        return textCells;
    }
}
