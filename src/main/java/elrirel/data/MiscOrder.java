/*
 * Holds one miscellaneous order slot: a two-letter code, up to MAX_PARTS short parameters and a
 * free-text description. processLine reads the slot from a fixed-width text line and createLine
 * writes it back. The line is one prefix letter, two code characters, six 4-character parts, then
 * up to 94 description characters. A blank code or description is stored as null, and isEmpty
 * tells OrderFile whether the slot has to be written. isValidOrder checks the parameters against
 * static lookup tables chosen by the code; for PS it asks the built-in ship file whether the named
 * ship exists.
 */
package elrirel.data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiscOrder {
	/**
	 * processLine, createLine and the column arithmetic all take their widths from this value, so
	 * changing it changes the line layout.
	 */
	public static int MAX_PARTS = 6;

	private String order;
	private String[] parts;
	private String description;

	public MiscOrder() {
		setParts(new String[MAX_PARTS]);
	}

	public void processLine(String line) {
		// Character 0 is the S/N prefix; it is skipped here because createLine works it out again
		// from the code. A line shorter than 3 characters throws StringIndexOutOfBoundsException.
		setOrder(line.substring(1, 3));
		int pos;
		setParts(new String[MAX_PARTS]);
		for (int i = 0; i < MAX_PARTS; i++) {
			// Part i takes columns 3+4i up to 6+4i, so part 2 starts at column 11. A field cut
			// short by the end of the line is kept as far as it goes, and parts past the end stay
			// null.
			pos = 3 + i * 4;
			if (pos < line.length()) {
				getParts()[i] = line.substring(pos, Math.min(pos + 4, line.length())).trim();
			}
		}
		// The description starts at column 27 (3 + 6*4) and runs to the end of the line.
		pos = 3 + MAX_PARTS * 4;
		if (pos < line.length()) {
			setDescription(line.substring(pos).trim());
		}
	}

	public String createLine() {
		StringBuffer buf = new StringBuffer();
		if (isEmpty()) {
			// An empty slot is written as "N" padded with spaces to 121 characters (3 + 24 + 94),
			// the same width as a filled line (1 + 2 + 24 + 94).
			buf.append(OrderFile.padData("N", 3 + MAX_PARTS * 4 + 94, false));
			return buf.toString();
		}
		// These codes get an "S" prefix and all others, a blank code too, get "N"; this list is
		// not the same as scanOrders.
		if (getOrder() != null && (getOrder().equals("SC") || getOrder().equals("SH")
				|| getOrder().equals("SS") || getOrder().equals("SA")
				|| getOrder().equals("SV") || getOrder().equals("SX")
				|| getOrder().equals("SF") || getOrder().equals("SP"))) {
			buf.append("S");
		} else {
			buf.append("N");
		}
		// padData turns a null code into two spaces, which keeps the columns aligned.
		buf.append(OrderFile.padData(getOrder(), 2, false));
		for (int i = 0; i < MAX_PARTS; i++) {
			if (getParts() == null) {
				buf.append("    ");
			} else {
				buf.append(OrderFile.padData(getParts()[i], 4, false));
			}
		}
		// The description is padded or cut to exactly 94 characters, so every line ends at the
		// same column.
		buf.append(OrderFile.padData(getDescription(), 94, false));

		return buf.toString();
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
		// Storing a blank code as null makes isValidOrder pass the slot and lets isEmpty ignore
		// it.
		if (this.order != null && this.order.trim().length() == 0) {
			this.order = null;
		}
	}

	public String[] getParts() {
		return parts;
	}

	public void setParts(String[] parts) {
		this.parts = parts;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		if (this.description != null && this.description.trim().length() == 0) {
			this.description = null;
		}
	}

	/**
	 * num must be 0 to MAX_PARTS-1, or the array access throws ArrayIndexOutOfBoundsException.
	 */
	public void setPart(String part, int num) {
		parts[num] = part;
	}

	public String getPart(int num) {
		return parts[num];
	}

	/**
	 * Blank means null or whitespace only, for the code, the description and each part alike.
	 * parts must be non-null here, since the loop walks it directly.
	 */
	public boolean isEmpty() {
		if (order != null && order.trim().length() > 0) {
			return false;
		}
		if (description != null && description.trim().length() > 0) {
			return false;
		}
		for (String part : parts) {
			if (part != null && part.trim().length() > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Lookup tables for isValidOrder, filled once in the static block below. Each holds two-letter
	 * codes, except validEmpires, which holds one-letter codes.
	 */
	static final Set validOrders = new HashSet();
	static final Set singleNumberOrders = new HashSet();
	static final Set onOffOrders = new HashSet();
	static final Set scanOrders = new HashSet();
	static final Set validEmpires = new HashSet();
	static final Set validTrades = new HashSet();
	/**
	 * The RACE-CLASS names of the built-in ship list, as ShipInfoFile.setupShipList hands them on.
	 */
	static List<String> availableShips;

	/**
	 * Keeps the reference it is given; later changes to that list show through here.
	 */
	public static void setAvailableShip(List<String> ships) {
		availableShips = ships;
	}

	static {
		validEmpires.add("A");// AVIAN_PRIME
		validEmpires.add("D");// AVIAN_DOMINION
		validEmpires.add("F");// FELIS_CONFEDERATION
		validEmpires.add("G");// GORN_ALLIANCE
		validEmpires.add("H");// HUMAN_TERRAN_FED
		validEmpires.add("I");// INSECTOID_HIVE
		validEmpires.add("J");// MEDUSA_AGGREOSOCIETY
		validEmpires.add("K");// OPHIUCHI_CULTURE
		validEmpires.add("L");// RPLIAN_HEGEMONY
		validEmpires.add("M");// MANTIS_SOCIALISTREP
		validEmpires.add("O");// ORION_SYNDICAGE
		validEmpires.add("R");// ROMULAN_CONFEDERACY
		validEmpires.add("Q"); // KLINGON
		validEmpires.add("S");// SHEEVAN_SPIREOCRACY
		validEmpires.add("T");// T_METAMORPHIC_COLLECTIVE
		validEmpires.add("U");// ULTRON_DOMINION
		validEmpires.add("W");// IOTRAN_UNION
		validEmpires.add("X");// Black Company
		validEmpires.add("Z");// ZYNARTI_RAIDERS

		onOffOrders.add("RM");
		onOffOrders.add("RO");
		onOffOrders.add("VT");

		scanOrders.add("SH");
		scanOrders.add("SV");
		scanOrders.add("SF");
		scanOrders.add("SJ");
		scanOrders.add("SC");
		scanOrders.add("SP");
		scanOrders.add("SM");
		scanOrders.add("SE");

		singleNumberOrders.add("BC");
		singleNumberOrders.add("BD");
		singleNumberOrders.add("BM");
		singleNumberOrders.add("BF");
		singleNumberOrders.add("BO");
		singleNumberOrders.add("BP");
		singleNumberOrders.add("BT");
		singleNumberOrders.add("BY");
		singleNumberOrders.add("RL");
		singleNumberOrders.add("PL");
		singleNumberOrders.add("EV");
		singleNumberOrders.add("AC");
		singleNumberOrders.add("DC");
		singleNumberOrders.add("SX");
		singleNumberOrders.add("LB");
		singleNumberOrders.add("A%");
		singleNumberOrders.add("P%");

		validOrders.add("PS");
		validOrders.add("PR");
		validOrders.add("TO");
		validOrders.add("AA");
		validOrders.add("FS");
		validOrders.add("FA");
		validOrders.add("AF");
		validOrders.add("AL");
		validOrders.add("DS");
		validOrders.add("US");
		validOrders.add("IR");
		validOrders.add("IB");
		validOrders.add("IS");
		validOrders.add("TE");
		validOrders.add("EC");
		validOrders.add("BX");
		validOrders.add("AO");
		validOrders.add("BB");
		validOrders.add("FD");
		validOrders.add("FG");

		validTrades.add("OR");
		validTrades.add("PE");
		validTrades.add("FP");
		validTrades.add("DC");
		validTrades.add("EP");

	}

	public boolean isValidOrder() {
		// A slot with no code passes, so blank slots never block validation.
		if (order == null) {
			return true;
		}

		// For on/off orders, part 0 must be exactly ON or OFF; the other parts are not looked at.
		if (onOffOrders.contains(order)) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}
			if (parts[0] != null && (parts[0].equals("ON") || parts[0].equals("OFF"))) {
				return true;
			}
			return false;
		} else if (order.equals("RA")) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}
			if (parts[0].equals("ALL") || parts[0].equals("PERM") || validEmpires.contains(parts[0].trim())) {
				return true;
			}
			return false;
		} else if (order.equals("CP")) {
			if (parts[0] == null || parts[0].isEmpty() || parts[1] == null || parts[1].isEmpty()) {
				return false;
			}
			if (validEmpires.contains(parts[0].trim()) && validEmpires.contains(parts[1].trim())) {
				return true;
			}
			return false;
		} else if (order.equals("PR")) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}

			for (int i = 1; i < parts.length; i++) {
				if (parts[i] != null && !parts[i].isEmpty()) {
					return false;
				}
			}
			if (validEmpires.contains(parts[0].trim())) {
				return true;
			}
			return false;
		} else if (order.equals("CT") || order.equals("BS")) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}
			if (parts[1] == null || parts[1].isEmpty()) {
				return false;
			}

			int i;
			try {
				Integer.valueOf(parts[0].trim());
				Integer.valueOf(parts[1].trim());
				i = 2;
			} catch (Exception e) {
				return false;
			}
			for (; i < parts.length; i++) {
				if (parts[i] != null && !parts[i].isEmpty()) {
					return false;
				}
			}
			return true;
		} else if (order.equals("EG")) {
			for (int i = 0; i < 3; i++) {
				if (parts[i] == null || parts[i].isEmpty()) {
					return false;
				}
			}

			try {
				Integer.valueOf(parts[0].trim());
				Integer.valueOf(parts[2].trim());
			} catch (Exception e) {
				return false;
			}

			if (!validTrades.contains(parts[1])) {
				return false;
			}
			return true;
		} else if (order.equals("TE")) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}
			if (parts[1] == null || parts[1].isEmpty()) {
				return false;
			}
			if (parts[2] == null || parts[2].isEmpty()) {
				return false;
			}

			
			try {
				Integer.valueOf(parts[0].trim());
				if (!validTrades.contains(parts[1].trim())) {
					return false;
				}
				if (!validTrades.contains(parts[2].trim())) {
					return false;
				}
			} catch (Exception e) {
				try {
					Integer.valueOf(parts[1].trim());
					if (!validTrades.contains(parts[0].trim())) {
						return false;
					}
					if (!validTrades.contains(parts[2].trim())) {
						return false;
					}
				} catch (Exception se) {
					try {
						Integer.valueOf(parts[2].trim());
						if (!validTrades.contains(parts[0].trim())) {
							return false;
						}
						if (!validTrades.contains(parts[1].trim())) {
							return false;
						}
					} catch (Exception sse) {
						return false;
					}
				}
			}
			
			for(int i = 3; i<parts.length; i++) {
				if(parts[i] != null && !parts[i].isEmpty()) {
					return false;
				}
			}
			return true;
		} else if (scanOrders.contains(order) || order.equals("RP") || order.equals("LP")) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}
			if (parts[1] == null || parts[1].isEmpty()) {
				return false;
			}

			try {
				int sector = Integer.valueOf(parts[0].trim());
				if (sector > 99) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			ShipOrders.Hex hex = new ShipOrders.Hex(parts[1].trim());
			if (hex.isValid()) {
				return true;
			}
			return false;
		} else if (singleNumberOrders.contains(order)) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}
			// BO also takes PERM instead of a number; that early return skips the check that later
			// parts are blank.
			if(order.equals("BO")) {
				if(parts[0] != null && parts[0].equals("PERM")) {
					return true;
				}
			}

			int i;
			try {
				Integer.valueOf(parts[0].trim());
				i = 1;
			} catch (Exception e) {
				return false;
			}
			for (; i < parts.length; i++) {
				if (parts[i] != null && !parts[i].isEmpty()) {
					return false;
				}
			}
			return true;
		} else if (order.equals("PS")) {
			if (parts[0] == null || parts[0].isEmpty()) {
				return false;
			}
			if (parts[1] == null || parts[1].isEmpty()) {
				return false;
			}

			ShipInfoFile shipFile = ShipInfoFile.getBuiltInFile();
			if (!shipFile.doesShipExist(parts[0], parts[1])) {
				return false;
			}

			// size counts only the leading non-blank parts, so anything after the first gap is
			// ignored.
			int size = 0;
			for (; size < parts.length; size++) {
				if (parts[size] == null || parts[size].isEmpty()) {
					break;
				}
			}
			if (size < 3) {
				return true;
			}
			
			int pos = 2;
			try {
				// try parsing the amount of fuel
				Integer.valueOf(parts[pos].trim());
				pos++;
			} catch (Exception e) {
				// ignore, they could be entering something not valid
			}
			// if we reached the end, it is valid
			if(pos >= size) {
				return true;
			}
			
			// validate the CLOAK flag
			if("CLOA".equals(parts[pos])) {
				pos++;
			}
			if(pos >= size) {
				return true;
			}
			
			// check the wormgate
			if("WG".equals(parts[pos])) {
				pos++;
				if(pos >= size) {
					// WG must not be the last item
					return false;
				}

				try {
					// try parsing the wormhole
					Integer.valueOf(parts[pos].trim());
					pos++;
				} catch (Exception e) {
					// they could be trying to set the WG flag, but didn't enter a valid hole number
					return false;
				}				
			}
			
			if(pos >= size) {
				return true;
			} else {
				return false;
			}
		} else if (validOrders.contains(order)) {
			return true;
		} else {
			return false;
		}
	}

	public Object clone() {
		MiscOrder result = new MiscOrder();
		result.setDescription(description);
		result.setOrder(order);
		// Copies the part references into the new object's own MAX_PARTS array, so setting a part
		// on the clone leaves this one unchanged. parts must be no longer than MAX_PARTS.
		System.arraycopy(parts, 0, result.parts, 0, parts.length);

		return result;
	}
}
