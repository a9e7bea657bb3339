/*
 * Loads and saves a text order file. The first line is a fixed-width header (game number,
 * corporation id, account id, ship count, misc order count). After it come the ship order lines,
 * handled by ShipOrders, and then the misc order lines, handled by MiscOrder; lines are written
 * with CRLF endings. After a load the misc list is padded with blank slots up to MAX_MISC_ORDERS.
 * On save the first MIN_MISC_ORDERS slots are always written, plus any later slot that is filled.
 * setReverseMove has to be called before loadFile, because each ship order is built with the flag
 * as it stands at that moment.
 */
package elrirel.data;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OrderFile {
	/**
	 * Save writes at least this many misc lines; the editing list is padded to MAX_MISC_ORDERS
	 * slots.
	 */
	public static int MIN_MISC_ORDERS = 12;
	public static int MAX_MISC_ORDERS = 40;

	private String filename;
	private String gameNumber;
	private String corpId;
	private String accountId;
	private String year;
	private boolean reverseMove;
	private List<ShipOrders> shipOrders;
	private List<MiscOrder> miscOrders;

	/**
	 * A new file starts with 40 blank misc slots. The ship list stays null until loadFile,
	 * setShipOrders or addShipOrder sets it.
	 */
	public OrderFile() {
		setMiscOrders(new ArrayList<MiscOrder>());
		for (int i = 0; i < MAX_MISC_ORDERS; i++) {
			MiscOrder mo = new MiscOrder();
			getMiscOrders().add(mo);
		}
	}

	/**
	 * Cuts or pads data to exactly size characters, treating null as empty. For example, ("7", 3,
	 * true) gives "  7", ("7", 3, false) gives "7  ", and ("ABCD", 2, false) gives "AB".
	 */
	public static String padData(String data, int size, boolean alignRight) {
		StringBuffer buf = null;
		if (data == null) {
			data = "";
		}

		if (data.length() > size) {
			buf = new StringBuffer(data.substring(0, size));
		} else {
			buf = new StringBuffer();
			// right justified: pad before the data
			if (alignRight) {
				for (int i = data.length(); i < size; i++) {
					buf.append(" ");
				}
			}
			buf.append(data);
			if (!alignRight) {
				for (int i = data.length(); i < size; i++) {
					buf.append(" ");
				}
			}
		}

		return buf.toString();
	}

	static void writeData(Writer writer, String data, int size,
			boolean alignRight) throws IOException {
		writer.write(padData(data, size, alignRight));
	}

	public void loadFile(String filepath) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(filepath)));
		try {
			setFilename(filepath);
			setShipOrders(new ArrayList<ShipOrders>());
			setMiscOrders(new ArrayList<MiscOrder>());

			String line = reader.readLine();
			// For an empty file the method returns with an empty ship list; the finally block
			// still fills in 40 blank misc slots.
			if (line == null) {
				return;
			}
			String str;
			int pos = 0;

			// The header columns are 0-2 game, 3-5 corporation, 6-10 account, 11-13 ship count and
			// 14-16 misc count. A shorter header throws, and a non-numeric count throws
			// NumberFormatException. The stored ids keep any padding spaces.
			setGameNumber(line.substring(pos, pos + 3));
			pos += 3;

			setCorpId(line.substring(pos, pos + 3));
			pos += 3;

			setAccountId(line.substring(pos, pos + 5));
			pos += 5;
			str = line.substring(pos, pos + 3);
			pos += 3;
			int numOfShips = Integer.valueOf(str.trim());

			// the misc order count must be numeric, but is not otherwise used
			str = line.substring(pos, pos + 3);
			Integer.valueOf(str.trim());

			int orderNum = 0;
			while ((line = reader.readLine()) != null) {
				// The first numOfShips lines after the header are read as ship orders whatever
				// they contain; every line after them is read as a misc order.
				if (orderNum < numOfShips) {
					ShipOrders savedOrder = new ShipOrders(isReverseMove(), ShipOrders.MAX_SPEED);
					savedOrder.processLine(line);
					getShipOrders().add(savedOrder);
				} else {
					MiscOrder savedOrder = new MiscOrder();
					savedOrder.processLine(line);
					getMiscOrders().add(savedOrder);
				}
				orderNum++;
			}
		} finally {
			reader.close();
			// Add blank slots up to MAX_MISC_ORDERS, an empty file too; loaded lists longer than
			// that are left as they are.
			while (getMiscOrders().size() < MAX_MISC_ORDERS) {
				MiscOrder mo = new MiscOrder();
				getMiscOrders().add(mo);
			}
		}
	}

	/**
	 * The year and the reverse-movement flag are not written; only the header fields and the order
	 * lines go into the file.
	 */
	public void saveFile(String filepath) throws IOException {
		Writer writer = new FileWriter(filepath);
		try {
			int numOfShips = 0;
			if (getShipOrders() != null) {
				numOfShips = getShipOrders().size();
			}

			int numOfOrders = 0;
			if (getMiscOrders() != null) {
				List<MiscOrder> orders = getMiscOrders();
				// For example, with 40 slots where slots 0 to 2 and slot 20 are filled, the first
				// 12 slots are counted and then slot 20, giving 13.
				for (MiscOrder order : orders) {
					// counts the lines written below: the first MIN_MISC_ORDERS slots, then each
					// filled one
					if (!order.isEmpty() || numOfOrders < MIN_MISC_ORDERS) {
						numOfOrders++;
					}
				}
			}
			if (numOfOrders < MIN_MISC_ORDERS) {
				numOfOrders = MIN_MISC_ORDERS;
			}

			// These widths and alignments match the columns loadFile reads back: the game number
			// is left-aligned, the other fields right-aligned.
			writeData(writer, getGameNumber(), 3, false);
			writeData(writer, getCorpId(), 3, true);
			writeData(writer, getAccountId(), 5, true);
			writeData(writer, "" + numOfShips, 3, true);
			writeData(writer, "" + numOfOrders, 3, true);
			writer.write("\r\n");

			if (getShipOrders() != null) {
				List<ShipOrders> orders = getShipOrders();
				for (int i = 0; i < orders.size(); i++) {
					writer.write(orders.get(i).createLine());
					writer.write("\r\n");
				}
			}

			if (getMiscOrders() != null) {
				List<MiscOrder> orders = getMiscOrders();
				for (int i = 0; i < orders.size(); i++) {
					// This uses the same rule as the count above, so when the list has at least
					// MIN_MISC_ORDERS entries the header count equals the number of lines written.
					if (!orders.get(i).isEmpty() || i < MIN_MISC_ORDERS) {
						writer.write(orders.get(i).createLine());
						writer.write("\r\n");
					}
				}
			}
		} finally {
			writer.close();
		}
	}

	public String getGameNumber() {
		return gameNumber;
	}

	public void setGameNumber(String gameNumber) {
		this.gameNumber = gameNumber;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public List<ShipOrders> getShipOrders() {
		return shipOrders;
	}

	public void setShipOrders(List<ShipOrders> shipOrders) {
		this.shipOrders = shipOrders;
	}

	public List<MiscOrder> getMiscOrders() {
		return miscOrders;
	}

	public void setMiscOrders(List<MiscOrder> miscOrders) {
		this.miscOrders = miscOrders;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the first ship order whose race, type and designator all match, or null if none
	 * matches or there is no ship list.
	 */
	public ShipOrders findShip(String race, String className, String desig) {
		if (shipOrders == null) {
			return null;
		}
		for (ShipOrders savedOrder : shipOrders) {
			if (savedOrder.getRace().equals(race)
					&& savedOrder.getType().equals(className)
					&& savedOrder.getDesignator().equals(desig)) {
				return savedOrder;
			}
		}
		return null;
	}

	public void validateShips(Set ships) {
		if (shipOrders == null) {
			return;
		}
		for (int i = 0; i < shipOrders.size(); i++) {
			if (!ships.contains(shipOrders.get(i).getShipDesignation())) {
				// Stepping i back after the removal makes the loop check the element that has just
				// shifted into position i. Without it, two unknown ships in a row would leave the
				// second one in place.
				shipOrders.remove(i);
				i--;
			}
		}
	}

	/**
	 * The list is created on first use, so ships can be added to a file that was never loaded.
	 */
	public void addShipOrder(ShipOrders newShip) {
		if (shipOrders == null) {
			shipOrders = new ArrayList();
		}
		shipOrders.add(newShip);
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * The clone gets its own new lists, filled with clones of each ship and misc order.
	 * getShipOrders must be non-null here, or the loop throws.
	 */
	public Object clone() {
		OrderFile newFile = new OrderFile();
		newFile.setFilename(filename);
		newFile.setGameNumber(gameNumber);
		newFile.setCorpId(corpId);
		newFile.setAccountId(accountId);
		newFile.setYear(year);

		List<ShipOrders> orders = new ArrayList();
		for (ShipOrders order : getShipOrders()) {
			orders.add((ShipOrders) order.clone());
		}
		newFile.setShipOrders(orders);

		List<MiscOrder> mOrders = new ArrayList();
		for (MiscOrder order : getMiscOrders()) {
			mOrders.add((MiscOrder) order.clone());
		}
		newFile.setMiscOrders(mOrders);

		return newFile;
	}

	public boolean isReverseMove() {
		return reverseMove;
	}

	public void setReverseMove(boolean reverseMove) {
		this.reverseMove = reverseMove;
	}
}
