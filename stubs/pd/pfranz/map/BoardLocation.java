// Stand-in for the pd.pfranz.map hex map library (not served by any registry): a cell of the board.
package pd.pfranz.map;

public class BoardLocation {
    private final int x;
    private final int y;

    public BoardLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A hex written XXYY: "0512" is column 5, row 12.
     */
    public static BoardLocation decode(String hex) {
        return new BoardLocation(Integer.parseInt(hex.substring(0, 2)), Integer.parseInt(hex.substring(2)));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
