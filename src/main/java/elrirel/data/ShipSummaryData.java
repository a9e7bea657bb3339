package elrirel.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.dbf.data.DbfData;

/**
 * Represents a summarized fleet data at one location.  A fleet of "one" is used
 * for single ships.
 *
 *
 */
public class ShipSummaryData implements Comparable<ShipSummaryData> {

    private String location; // location is used for identifying the fleet

    private int numOfShips;

    private int defense;
    private int optionalDefense; // fighters + pf's + MRS + troop bombs + commandos

    private int offense;
    private int optionalOffense; // fighters + pf's + MRS + troop bombs + commandos

    /**
     * Populates a list of ship summary data for a list of found ship data.
     * @param ships The list of Ship data objects.
     * @return A summary list for those ships.  List is not sorted in any way.
     */
    public static List<ShipSummaryData> createSummaryList (List<DbfData> ships) {
        List<ShipSummaryData> summary = new ArrayList<ShipSummaryData>();

        for (DbfData data : ships) {
            ShipData ship = (ShipData)data;
            ShipSummaryData summ = new ShipSummaryData();
            summ.setLocation((String)ship.getValue("LOCATION"));
            int index = summary.indexOf(summ);
            if (index >= 0) {
                summ = summary.get(index);
            } else {
                summary.add(summ);
            }
            summ.addShip(ship);
        }

        return summary;
    }

    /**
     * Equality depends on location only; hashCode is not overridden, so these objects do not
     * behave correctly in hash-based collections.
     */
    public boolean equals (Object obj) {
        if (!(obj instanceof ShipSummaryData)) {
            return false;
        }
        ShipSummaryData other = (ShipSummaryData)obj;
        if (location == null && other.location == null) {
            return true;
        } else if (location != null && other.location == null) {
            return false;
        } else if (location == null && other.location != null) {
            return false;
        } else {
            return location.equals(other.location);
        }
    }


    public int compareTo (ShipSummaryData other) {
        if (location == null && other.location == null) {
            return 0;
        } else if (location != null && other.location == null) {
            return 1;
        } else if (location == null && other.location != null) {
            return -1;
        } else {
            return location.compareTo(other.location);
        }



    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return the numOfShips
     */
    public int getNumOfShips() {
        return numOfShips;
    }

    /**
     * @param numOfShips the numOfShips to set
     */
    public void setNumOfShips(int numOfShips) {
        this.numOfShips = numOfShips;
    }

    /**
     * @return the defense
     */
    public int getDefense() {
        return defense;
    }

    /**
     * @param defense the defense to set
     */
    public void setDefense(int defense) {
        this.defense = defense;
    }

    /**
     * @return the optionalDefense
     */
    public int getOptionalDefense() {
        return optionalDefense;
    }

    /**
     * @param optionalDefense the optionalDefense to set
     */
    public void setOptionalDefense(int optionalDefense) {
        this.optionalDefense = optionalDefense;
    }

    /**
     * @return the offense
     */
    public int getOffense() {
        return offense;
    }

    /**
     * @param offense the offense to set
     */
    public void setOffense(int offense) {
        this.offense = offense;
    }

    /**
     * @return the optionalOffense
     */
    public int getOptionalOffense() {
        return optionalOffense;
    }

    /**
     * @param optionalOffense the optionalOffense to set
     */
    public void setOptionalOffense(int optionalOffense) {
        this.optionalOffense = optionalOffense;
    }

    /**
     * Adds a ship to the fleet.
     * @param data The ship to be added.
     * @return True if the ship was added, otherwise false.
     */
    public boolean addShip (ShipData data) {
        if (data == null) {
            return false;
        }
        // The first ship sets the fleet location; a later ship at another location is rejected. A
        // null location matches only another null one, as in equals.
        String locShip = (String)data.getValue("LOCATION");
        if (getNumOfShips() == 0) {
            setLocation(locShip);
        } else if (!Objects.equals(getLocation(), locShip)) {
            return false;
        }

        setNumOfShips(getNumOfShips() + 1);
        // AF and DF must be present, since a null value throws here, while the optional columns
        // default to zero or false.
        setOffense(getOffense() + ((Long)data.getValue("AF")).intValue());
        setDefense(getDefense() + ((Long)data.getValue("DF")).intValue());

        int fighters = 0;
        int fighterFactor = 4;
        if (data.getValue("FTRS") != null) {
            fighters = ((Long)data.getValue("FTRS")).intValue();
        }
        
        int pfs = 0;
        int pfFactor = 15;
        if (data.getValue("PFS") != null) {
            pfs = ((Long)data.getValue("PFS")).intValue();
        }
        boolean legendaryAce = false;
        if (data.getValue("LA") != null) {
            legendaryAce = (Boolean)data.getValue("LA");
        }
        if (legendaryAce) {
            pfFactor = 18;
        }

        int commandos = 0;
        int commandoFactor = 2;
        if (data.getValue("COMDOS") != null) {
            commandos = ((Long)data.getValue("COMDOS")).intValue();
        }
        boolean legendaryMarine = false;
        if (data.getValue("LM") != null) {
            legendaryMarine = (Boolean)data.getValue("LM");
        }
        if (legendaryMarine) {
            commandoFactor = 3;
        }

        int tbs = 0;
        int tbFactor = 3;
        if (data.getValue("TBS") != null)  {
            tbs = ((Long)data.getValue("TBS")).intValue();
        }

        boolean mrs = false;
        int mrsFactor = 0;
        if (data.getValue("MRS") != null) {
            mrs = (Boolean)data.getValue("MRS");
        }
        if (mrs) {
            // MRS adds 15% of this ship's AF, rounded down: an AF of 20 gives 3.
            mrsFactor = (int)(((Long)data.getValue("AF")).intValue() * 0.15);
        }

        // Optional offense and defense receive the same total. For example 2 fighters, 1 PF, 1 TB
        // and no legendary flags give 2*4 + 15 + 3 = 26.
        setOptionalOffense(getOptionalOffense() + (fighters * fighterFactor + pfs * pfFactor) + mrsFactor);
        setOptionalDefense(getOptionalDefense() + (fighters * fighterFactor + pfs * pfFactor)  + mrsFactor);
        setOptionalOffense(getOptionalOffense() + (tbs * tbFactor + commandos * commandoFactor));
        setOptionalDefense(getOptionalDefense() + (tbs * tbFactor + commandos * commandoFactor));
        
        return true;

    }


}
