package elrirel.data;

import java.util.Comparator;
import java.util.HashSet;

/**
 * This class holds the orders for an individual ship.
 *
 *
 */
public class ShipOrders {

    public static final int MAX_SPEED = 6;
    public static final Comparator sortByLocation =  new SortByLocation();

    private String race;
    private String type;
    private String designator;
    private String initialLocation;
    /**
     * Move slots are fixed at MAX_SPEED; callers index 0 to 5, and other indices throw.
     */
    private String[] moves = new String[MAX_SPEED];
    private int speed; // max number of moves for this ship.
    /**
     * Cached by getInitialHexLocation and cleared when a new initial location is set.
     */
    private transient String initialHex; // hex of starting location

    /**
     * Constructor.  A speed is needed as the default for the initial moves.
     * @param reverseMoves True to mark the moves before the last speed slots as NONE, false to mark the moves after the speed.
     * @param speed The max speed for the ship.
     */
    public ShipOrders (boolean reverseMoves, int speed) {
        setSpeed(speed);
        fillMoves(reverseMoves);
    }


    /**
     *
     * @param reverseMove True implies the first moves are filled with NONE.  False implies the moves after the speed.
     */
    protected void fillMoves (boolean reverseMove) {

        // Marks the unused slots NONE: with speed 4, reverse fills slots 0 and 1, otherwise slots
        // 4 and 5. A speed above MAX_SPEED fills nothing when reverse is false and throws when
        // true.
        if (reverseMove) {
            for (int i = 0; i < MAX_SPEED - getSpeed(); i++) {
                moves[i] = "NONE";
            }

        } else {
            for (int i = getSpeed(); i < MAX_SPEED; i++) {
                moves[i] = "NONE";
            }

        }
    }

    /**
     * Processes a Ship order line from an order file.
     * @param line The order line.
     */
    public void processLine (String line) {
        // get the race and type stuff first
        race = line.substring(0, 1);
        type = line.substring(1, 5).trim();
        designator = line.substring(5, 7).trim();
        // Replaces the array, so NONE markers from the constructor are lost; fields starting past
        // the line end stay null.
        moves = new String[ShipOrders.MAX_SPEED];

        for (int i = 0; i < ShipOrders.MAX_SPEED; i++) {
            int pos = 7 + i * 4;
            if (pos < line.length()) {
                // A final field shorter than 4 characters is read up to the line end.
                moves[i] = line.substring(pos, Math.min(pos + 4, line.length())).trim();
            }
        }
    }

    /**
     * Generates the data to be added to the order file for this ship.
     * @return The data for this line.
     */
    public String createLine () {
        StringBuffer buf = new StringBuffer();
        buf.append(OrderFile.padData(race, 1, false));
        buf.append(OrderFile.padData(type, 4, false));
        // The designator is padded with the flag true, unlike the other fields, keeping its
        // 2-character column aligned as processLine expects.
        buf.append(OrderFile.padData(designator, 2, true));
        for (int i = 0; i < ShipOrders.MAX_SPEED; i++) {
            if (moves != null) {
                buf.append(OrderFile.padData(moves[i], 4, false));
            }
        }
        return buf.toString();
    }

    public String getShipDesignation () {
        return race + "-" + type + "-" + designator;
    }

    /**
     * @return the race
     */
    public String getRace() {
        return race;
    }

    /**
     * @param race the race to set
     */
    public void setRace(String race) {
        this.race = race;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the designator
     */
    public String getDesignator() {
        return designator;
    }

    /**
     * @param designator the designator to set
     */
    public void setDesignator(String designator) {
        this.designator = designator;
    }

    /**
     * @return the moves
     */
    public String[] getMoves() {
        return moves;
    }

    /**
     * @param moves the moves to set
     */
    public void setMoves(String[] moves) {
        this.moves = moves;
    }

    /**
     * @return the initialLocation
     */
    public String getInitialLocation() {
        return initialLocation;
    }

    /**
     * @param initialLocation the initialLocation to set
     */
    public void setInitialLocation(String initialLocation) {
        this.initialLocation = initialLocation;
        initialHex = null;
    }

    /**
     * Return the hex description of the location only.
     * @return Hex description, or null.
     */
    public String getInitialHexLocation () {
        if (initialHex != null) {
            return initialHex;
        }
        if (getInitialLocation() == null) {
            return null;
        }
        // Location is read as prefix-hex; only text after the first dash is kept, for example
        // "2-0512" gives "0512". With no dash, or a dash first, null is returned.
        int index = getInitialLocation().indexOf("-");
        if (index > 0) {
            initialHex = getInitialLocation().substring(index + 1);
        }

        return initialHex;
    }

    /**
     * @return the speed
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * @param speed the speed to set
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setMove (String move, int num) {
        if (move != null) {
            move = move.trim();
            // Trims and truncates to the 4-character field width used by createLine.
            if (move.length() > 4) {
                move = move.substring(0, 4);
            }
        }

        moves[num] = move;
    }

    public String getMove (int num) {
        return moves[num];
    }


    /**
     * Orders allowed in the single slot after SCAN.
     */
    static final HashSet validScanOrders = new HashSet();
    static final HashSet validShipOrders;
    /**
     * Orders that isValidMove accepts only in slot 0.
     */
    static final HashSet requiresFirstColumn;
    static {
        validScanOrders.add("CLOA");
        validScanOrders.add("TERR");
        validScanOrders.add("SHIP");
        validScanOrders.add("SITE");

        requiresFirstColumn = new HashSet();
        requiresFirstColumn.add("PRSP");
        requiresFirstColumn.add("PROS");
        requiresFirstColumn.add("PRPS");
        requiresFirstColumn.add("LINK");
        requiresFirstColumn.add("DISP");

        validShipOrders = new HashSet();
        validShipOrders.add("PRSP");
        validShipOrders.add("PROS");
        validShipOrders.add("PRPS");
        validShipOrders.add("CLOA");
        validShipOrders.add("SHIP");
        validShipOrders.add("TERR");
        validShipOrders.add("RAD1");
        validShipOrders.add("RAD2");
        validShipOrders.add("RAD3");
        validShipOrders.add("RAD4");
        validShipOrders.add("RAD5");
        validShipOrders.add("RAD6");
        validShipOrders.add("CURE");
        validShipOrders.add("NUKE");
        validShipOrders.add("TRNG");
        validShipOrders.add("TELE");
        validShipOrders.add("TELP");
        validShipOrders.add("UPGR");
        validShipOrders.add("REFT");
        validShipOrders.add("XFIT");
        validShipOrders.add("REPR");
        validShipOrders.add("SCRA");
        validShipOrders.add("SCRP");
        validShipOrders.add("GARR");
        validShipOrders.add("GARX");
        validShipOrders.add("DECC");
        validShipOrders.add("DECY");
        validShipOrders.add("GIVE");
        validShipOrders.add("COLL");
        validShipOrders.add("REST");
        validShipOrders.add("GETC");
        validShipOrders.add("GDFG");
        validShipOrders.add("GBGG");
        validShipOrders.add("DUP");
        validShipOrders.add("FIX");
        validShipOrders.add("ASSA");
        validShipOrders.add("BOMB");
        validShipOrders.add("SWP1");
        validShipOrders.add("SWP2");
        validShipOrders.add("SWP3");
        validShipOrders.add("SWP4");
        validShipOrders.add("SWP5");
        validShipOrders.add("SWP6");
        validShipOrders.add("SRVY");
        validShipOrders.add("GLOA");
        validShipOrders.add("GLOM");
        validShipOrders.add("GLOS");
        validShipOrders.add("GLON");
        validShipOrders.add("GLOP");
        validShipOrders.add("GLOE");
        validShipOrders.add("GLOD");
        validShipOrders.add("GLOW");
        validShipOrders.add("GLOC");
        validShipOrders.add("GLOX");
        validShipOrders.add("FLOA");
        validShipOrders.add("FLOM");
        validShipOrders.add("FLOS");
        validShipOrders.add("FLOP");
        validShipOrders.add("FLON");
        validShipOrders.add("FLOE");
        validShipOrders.add("FLOD");
        validShipOrders.add("FLOW");
        validShipOrders.add("FLOC");
        validShipOrders.add("FLOX");
        validShipOrders.add("GEOA");
        validShipOrders.add("GEOM");
        validShipOrders.add("GEOS");
        validShipOrders.add("GEON");
        validShipOrders.add("GEOP");
        validShipOrders.add("GEOE");
        validShipOrders.add("GEOD");
        validShipOrders.add("GEOW");
        validShipOrders.add("GEOC");
        validShipOrders.add("GEOX");
        validShipOrders.add("FEOA");
        validShipOrders.add("FEOM");
        validShipOrders.add("FEOS");
        validShipOrders.add("FEOP");
        validShipOrders.add("FEON");
        validShipOrders.add("FEOE");
        validShipOrders.add("FEOD");
        validShipOrders.add("FEOW");
        validShipOrders.add("FEOC");
        validShipOrders.add("LOGB");
        validShipOrders.add("MSNB");
        validShipOrders.add("MSND");
        validShipOrders.add("MSNE");
        validShipOrders.add("MSNF");
        validShipOrders.add("MSNH");
        validShipOrders.add("MSNI");
        validShipOrders.add("MSNK");
        validShipOrders.add("MSNL");
        validShipOrders.add("MSNM");
        validShipOrders.add("MSNN");
        validShipOrders.add("MSNP");
        validShipOrders.add("MSNR");
        validShipOrders.add("MSNS");
        validShipOrders.add("MSNT");
        validShipOrders.add("MSNV");
        validShipOrders.add("MSNY");
        validShipOrders.add("MSNZ");
        validShipOrders.add("IMPR");
        validShipOrders.add("DELT");
        validShipOrders.add("GRAV");
        validShipOrders.add("PUTE");

    }

    /**
     * Accepts XXYY with both parts from 1 to 16: "0512" is valid, "1701" is not. Parse failures
     * leave -1, which fails the range check; characters after the fourth are parsed as part of Y.
     */
    public static boolean validHex (String hex) {
        if (hex == null || hex.trim().length() < 4) {
            return false;
        }
        int xHex = -1;
        try {
            xHex = Integer.valueOf(hex.substring(0,2));
        } catch (Throwable thr) { }

        if (xHex < 1 || xHex > 16) {
            return false;
        }
        int yHex = -1;
        try {
            yHex = Integer.valueOf(hex.substring(2));
        } catch (Throwable thr) { }

        if (yHex < 1 || yHex > 16) {
            return false;
        }

        return true;
    }

    /**
     * @return -1 if there is no valid move, or the index of the move.
     */
    protected int findFirstMove () {
        for (int i = 0; i < moves.length; i++) {
            if (validHex(moves[i])) {
                return i;
            }
        }
        return -1;
    }

    protected int findLastMoveBefore (int last) {
        for (int i = last - 1; i >= 0; i--) {
            if (validHex(moves[i])) {
                return i;
            }
        }
        return -1;
    }

    protected int findFirstOrder () {
        for (int i = 0; i < moves.length; i++) {
            if (moves[i] != null && !"NONE".equals(moves[i]) && moves[i].trim().length() != 0) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Coordinates are set to -1 when out of range, and a string shorter than 4 leaves both at 0;
     * isValid accepts neither, since valid coordinates start at 1.
     */
    public static class Hex {
        private int x;
        private int y;

        public Hex (String hex) {
            if (hex == null || hex.trim().length() < 4) {
                return;
            }
            int xHex = -1;
            try {
                xHex = Integer.valueOf(hex.substring(0,2));
            } catch (Throwable thr) { }

            if (xHex < 1 || xHex > 16) {
                xHex = -1;
            }
            int yHex = -1;
            try {
                yHex = Integer.valueOf(hex.substring(2));
            } catch (Throwable thr) { }

            if (yHex < 1 || yHex > 16) {
                yHex = -1;
            }
            setX(xHex);
            setY(yHex);
        }

        public boolean isValid () {
            return getX() > 0 && getY() > 0;
        }

        /**
         * @return the x
         */
        public int getX() {
            return x;
        }

        /**
         * @param x the x to set
         */
        public void setX(int x) {
            this.x = x;
        }

        /**
         * @return the y
         */
        public int getY() {
            return y;
        }

        /**
         * @param y the y to set
         */
        public void setY(int y) {
            this.y = y;
        }


    }

    /**
     * Checks if the from hex can move to the to hex
     * @param fromHex The starting hex.
     * @param toHex The destination hex.
     * @return True if the movement is valid, otherwise false.
     */
    public static boolean isValidMovement (String fromHex, String toHex) {

        if (fromHex == null || toHex == null) {
            return false;
        }

        Hex from = new Hex(fromHex);
        Hex to = new Hex(toHex);

        // special case for world wrapping
        if (from.getX() == 1 && to.getX() == 16) {
            to.setX(0);
        } else if (from.getX() == 16 && to.getX() == 1) {
            from.setX(0);
        } else if (Math.abs(from.getX() - to.getX()) > 1) {
            // more than one move over.  Error
            return false;
        }

        if (from.getY() == 1 && to.getY() == 16)  {
            to.setY(0);
        } else if (from.getY() == 16 && to.getY() == 1)  {
            from.setY(0);
        } else if (Math.abs(from.getY() - to.getY()) > 1) {
            // more than one move over.  error.
            return false;
        }


        if (from.getX() == to.getX()) {
            return true;
        }

        // Column parity sets which diagonal neighbours exist: from an even column the target row
        // must not be lower, from an odd column it must not be higher. For example 0405 may reach
        // 0505 or 0506 but not 0504.
        if (from.getX() % 2 == 0) {
            if (from.getY() > to.getY()) {
                return false;
            }
        } else {
            if (from.getY() < to.getY()) {
                return false;
            }
        }

        return true;


    }



    /**
     * Empty, null or NONE slots always pass. Later slots are checked against the first non-empty
     * order: SCAN allows one scan order, DISP/TELE/TELP allow a 2-digit sector then a hex, LINK
     * allows three arguments. Anything else must be a hex next to the previous hex.
     */
    public boolean isValidMove (int num) {
        if (moves[num] == null || "NONE".equals(moves[num]) || moves[num].trim().length() == 0) {
            return true;
        }
        String move = moves[num].trim();

        // no order requiring a first column may be in another column
        if (requiresFirstColumn.contains(move) && num != 0) {
            return false;
        }

        // general ship orders are good anywhere
        if (validShipOrders.contains(move)) {
            return true;
        }

        // if there is no valid first move, move on.
        int firstMove = findFirstOrder();
        // When there is no order at or before this slot, no context rule applies.
        if (firstMove < 0 || firstMove > num) {
            return true;
        }

        String strFirstOrder = moves[firstMove].trim();
        
        if (strFirstOrder.equals("SCAN")) {
            // can only be scans after the first move
            if (firstMove == num) {
                // always true
                return true;
            }
            if (num > firstMove + 1) {
                // can be only one order after scan
                return false;
            }
            
            // must also be a valid scan order
            return validScanOrders.contains(move);
        }

        if (strFirstOrder.equals("DISP") || strFirstOrder.equals("TELE") || strFirstOrder.equals("TELP")) {
            
            if (firstMove == num) {
                // always true
                return true;
            }

            if (num > firstMove + 2) {
                // can be only two valid positions
                return false;
            }

            // The sector must be exactly two characters and parse to a positive number, for
            // example "03".
            if (num == firstMove + 1) {
                // verify the sector number
                if (move.length() == 2) {
                    int sector = -1;
                    try {
                        sector = Integer.valueOf(move);
                    } catch (Throwable thr) { }
                    return sector > 0;
                } else {
                    return false;
                }
            }
            if (num == firstMove + 2) {
                // verify the hex location
                return validHex(move);
            }
        }
        if (strFirstOrder.equals("LINK")) {
            if (firstMove == num) {
                return true;
            }

            if (num > firstMove + 3) {
                // can be only three valid positions
                return false;
            }

            if (num == firstMove + 3) {
                // verify the designator number
                int desigNum = -1;
                try {
                    desigNum = Integer.valueOf(move);
                } catch (Throwable thr) { }
                return desigNum > 0;
            }
            if (num == firstMove + 1) {
                // must be a single character
                return move.length() == 1;
            }
            if (num == firstMove + 2) {
                // not checked here
                return true;
            }
        }

        // Below here is ship movement.  If the move is not a hex, then it is not valid at this point.
        if (!validHex(move)) {
            return false;
        } else {
            // we have a hex.  It can only be a movement.  Check the adjacency.
            String fromHex = getInitialHexLocation();
            // Adjacency is measured from the nearest earlier hex, or from the starting hex when
            // there is none.
            firstMove = findLastMoveBefore(num);
            if (firstMove >= 0 && firstMove < num) {
                fromHex = moves[firstMove];
            }

            return isValidMovement(fromHex, move);

        }

    }

    @Override
    public Object clone () {
        // Passing false fills slots past the speed with NONE, but arraycopy then overwrites every
        // slot with this ship's moves.
        ShipOrders copy = new ShipOrders(false, getSpeed());
        copy.setRace(race);
        copy.setType(type);
        copy.setDesignator(designator);
        copy.setInitialLocation(initialLocation);
        copy.setSpeed(speed);
        System.arraycopy(moves, 0, copy.moves, 0, moves.length);
        
        return copy;
    }
    
    static class SortByLocation implements Comparator<ShipOrders> {

        /**
         * Null locations sort before non-null ones.
         */
        public int compare(ShipOrders first, ShipOrders second) {
            if (second.getInitialLocation() == null && first.getInitialLocation() == null) {
                return 0;
            }
            if (second.getInitialLocation() == null) {
                return 1;
            }
            if (first.getInitialLocation() == null) {
                return -1;
            }
            return first.getInitialLocation().compareTo(second.getInitialLocation());
        }

    }

}
