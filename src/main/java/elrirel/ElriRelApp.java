/*
 * Serves as the desktop application's entry point and as a static hub of helpers for the rest of
 * the program. Each lookup of games, years, sectors or the corporation is routed by the loggedIn
 * flag. It goes either to a JSON servlet on the game server or to folders under a per-player root
 * directory. Several online paths write server data into the same local file layout that the
 * offline readers scan. Credentials and player settings live in one lazily loaded Properties
 * object, which startup reads before showing the main view and which saveProperties writes back to
 * disk. Zip and DBF helpers import and export sector scans and turn JSON records into DBF files
 * laid out by bundled templates.
 */
package elrirel;

import com.franzgames.http.HttpPost;
import com.franzgames.utils.Base64;
import com.franzgames.utils.StreamUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.dbf.column.DbfColumn;
import org.dbf.data.DbfData;
import org.dbf.file.DbfReader;
import org.dbf.file.DbfWriter;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import elrirel.data.CorpData;
import elrirel.data.CorpFile;
import elrirel.data.MiscOrder;
import elrirel.data.OrderFile;
import elrirel.data.SectorFile;
import elrirel.data.ShipOrders;

public class ElriRelApp extends SingleFrameApplication {

	/**
	 * Chunk size in bytes for the copy loops in extractFiles and exportSectorFiles, and the buffer
	 * size given to their buffered streams.
	 */
	static final int BUFFER = 2048;

	/**
	 * Holds a properties key such as "Player1", not a display name. It selects which stored
	 * user_name and pass pair every server call sends and which per-player folder tree the path
	 * helpers build.
	 */
	String currentPlayer = "Player1";
	
	/**
	 * When true, getListOfGames, getListOfYears, getListOfSectors, getCorporation and getCorpData
	 * go to the server instead of the local folders. It changes only through setLoggedIn.
	 */
	boolean loggedIn;

	/**
	 * Filled on the first getProperties call; null means the file has not been read yet.
	 */
	Properties properties;
	
    /**
     * At startup create and show the main frame of the application.
     */
    protected void startup() {
    	
    	//Redirect the System streams
		try {
			// The log folder must exist before rotation and before the append streams open. Any
			// failure in this block is swallowed, so System.out and System.err then stay where
			// they were.
			File dir = new File(getLogDirectory());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Rotation runs before the new streams open, so each run starts fresh files while up
			// to five older copies are kept.
			rotateLogs(getLogDirectory()+"debug.out", 5);
			rotateLogs(getLogDirectory()+"debug.err", 5);
			
			PrintStream newOut = new PrintStream(new FileOutputStream(getLogDirectory()+"debug.out", true));
			PrintStream newErr = new PrintStream(new FileOutputStream(getLogDirectory()+"debug.err", true));

			
			System.setOut(newOut);
			System.setErr(newErr);
			
			// One timestamp is written to both streams so the two files of the same run can be
			// matched.
			Date startDate = new Date();
			
			System.out.println("Start Date is " + startDate);
			System.err.println("Start Date is " + startDate);
			
			
		} catch (Throwable e) {
			//if we can't rotate the logs then no logging
		}

		
		// getGameDirectory and getOrderDirectory read the currentPlayer field as it stands at this
		// point, which is its initial value, because the stored CurrentPlayer is only read further
		// down.
		File gameDir = new File(getGameDirectory());
		if (!gameDir.exists()) {
			gameDir.mkdirs();
		}

		File orderDir = new File(getOrderDirectory());
		if (!orderDir.exists()) {
			orderDir.mkdirs();
		}

		// On a first run there is no CurrentPlayer key. setCurrentPlayer puts "Player1" into the
		// in-memory properties so the read below yields a value; nothing is written to disk here.
		Properties props = getProperties();
		if (props.getProperty("CurrentPlayer") == null) {
			setCurrentPlayer("Player1");
		}
		currentPlayer = props.getProperty("CurrentPlayer");
		// The view is built with this instance, and the framework's show displays it as the main
		// frame.
		show(new ElriRelView(this));
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of ElriRelApp
     */
    public static ElriRelApp getApplication() {
        return Application.getInstance(ElriRelApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(ElriRelApp.class, args);
    }
    
    /**
     * Shifts numbered copies up by one. With maxLogs 5, name.5 is deleted, then name.4 becomes
     * name.5, and so on down to name.1 becoming name.2; finally the live file becomes name.1.
     * Walking from the highest index down means no rename lands on a file that has not yet moved.
     * The result of renameTo is not checked, so a failed rename leaves that file where it was.
     */
    public static void rotateLogs(String filename, int maxLogs) {
		// delete old logs
		if ((new File(filename + "." + maxLogs)).exists()) {
			try {
				(new File(filename + "." + maxLogs)).delete();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		for (int i = maxLogs - 1; i > 0; i--) {
			File logFile = new File(filename + "." + i);
			if (logFile.exists()) {
				logFile.renameTo(new File(filename + "." + (i + 1)));
			}
		}
		File file = new File(filename);
		if (file.exists()) {
			file.renameTo(new File(filename + ".1"));
		}
	}

    /**
     * Any os.name containing "Mac" counts; a missing property gives false.
     */
    public static boolean isRunningOnMac() {
		String os = System.getProperty("os.name");

		if (os == null) {
			return false;
		}

		return (os.indexOf("Mac") >= 0);
	}

	public String getCurrentPlayer() {
		return currentPlayer;
	}

	/**
	 * Changes both the field and the CurrentPlayer property in memory. The value reaches disk only
	 * on a later saveProperties call.
	 */
	public void setCurrentPlayer(String player) {
		this.currentPlayer = player;
		getProperties().setProperty("CurrentPlayer", player);
	}

	/**
	 * Accepts subfolders whose names do not end in ".inactive". The name test runs first, so those
	 * entries get no filesystem check.
	 */
	static class ActiveGameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			File file = new File(dir.getPath() + File.separator + name);
			if (name.endsWith(".inactive"))
				return false;
			return file.isDirectory();
		}
	}

	/**
	 * The filters keep no state, so one shared instance of each serves every caller.
	 */
	static ActiveGameFilter activeGameFilter = new ActiveGameFilter();

	static class DirFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			File file = new File(dir.getPath() + File.separator + name);
			return file.isDirectory();
		}
	}

	static DirFilter dirFilter = new DirFilter();

	/**
	 * Matches plain files whose names start with "Sector", the prefix getSectorFile uses for scan
	 * files ("Sector" + id + ".csv").
	 */
	static class SectorFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			File file = new File(dir.getPath() + File.separator + name);
			if (!name.startsWith("Sector")) {
				return false;
			}
			return file.isFile();
		}
	}

	static SectorFilter sectorFilter = new SectorFilter();

	/**
	 * The player argument matters only on the local branch. The online variants always send the
	 * current player's credentials.
	 */
	public static List<String> getListOfGames(String player) {
		if (getApplication().isLoggedIn()) {
			return getListOfOnlineGames(player);
		}
		return getListOfLocalGames(player);
	}
	
	
	/**
	 * Returns true only when the reply's success value is the string "true". A missing key, any
	 * other value or an IOException gives false. Exceptions other than IOException propagate to
	 * the caller.
	 */
	public static boolean submitOrders(String game, String year) {
		// Credentials are read from keys such as "Player1.user_name" and "Player1.pass" for the
		// current player and Base64 encoded before going into the query string. The same pair of
		// lines opens each server call in this class.
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));
		
		try {
			
			Object result = callJsonServlet("/GameSubmitOrdersServlet?user=" + user64 + "&pass=" + pass64 + "&game=" + game
			                + "&year=" + year);
			        // parse JSON text
			        JSONObject jObj = (JSONObject) result;

			        String strResult = (String) jObj.get("success");
			        
			        if (strResult != null && strResult.equals("true")) {
			        	return true;
			        }
			        
		} catch (IOException ioe) { 
			return false;
		}
		return false;
		
	}
	
	/**
	 * Asks the server to share one sector with the corporation toCorp, using the same success test
	 * as submitOrders.
	 */
	public static boolean shareSector(String game, String sector, String toCorp) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));
		
		try {
			
			Object result = callJsonServlet("/GameShareSectorServlet?user=" + user64 + "&pass=" + pass64 + "&game=" + game
			                + "&sector=" + sector + "&to_corp=" + toCorp);
			        // parse JSON text
			        JSONObject jObj = (JSONObject) result;

			        String strResult = (String) jObj.get("success");
			        
			        if (strResult != null && strResult.equals("true")) {
			        	return true;
			        }
			        
		} catch (IOException ioe) { 
			return false;
		}
		return false;
		
	}
	
	
	
	/**
	 * On an IOException the list is still empty, since nothing is added before the call returns,
	 * so callers get an empty list rather than an error.
	 */
	public static List<String> getListOfOnlineGames(String player) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));
		
		List<String> games = new ArrayList<String>();
		
		try {
			        Object result = callJsonServlet("/GameListServlet?user="+user64+"&pass="+pass64+"&status=Started,Running");
			        // parse JSON text
			        JSONObject jObj = (JSONObject) result;

			        // Expects games to be an array of strings; each string is a game id that later
			        // calls pass back as the game parameter.
			        JSONArray jsonGames = (JSONArray)jObj.get("games");
			        Iterator itr = jsonGames.iterator();
			        while (itr.hasNext()) {
			        	String game = (String)itr.next();
			        	games.add(game);
			        }
			        
		} catch (IOException ioe) { }
		
		return games;
	}

	/**
	 * Lists active game folders under the player's Games folder in whatever order listFiles
	 * returns, unsorted. A missing folder makes listFiles return null, which gives an empty list.
	 */
	public static List<String> getListOfLocalGames(String player) {
		File gameDir = new File(getGameDirectory(player));

		List<String> games = new ArrayList<String>();

		File gameDirs[] = gameDir.listFiles(activeGameFilter);
		if (gameDirs == null) {
			return games;
		}

		for (int i = 0; i < gameDirs.length; i++) {
			games.add(gameDirs[i].getName());
		}

		return games;
	}

	public static List<String> getListOfYears(String player, String game) {
		if (getApplication().isLoggedIn()) {
			return getListOfOnlineYears(player, game);
		}
		return getListOfLocalYears(player, game);
	}

	/**
	 * Years are kept in the order the server sends them, while the local variant sorts its list.
	 */
	public static List<String> getListOfOnlineYears(String player, String game) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		List<String> years = new ArrayList<String>();

		try {
			Object result = callJsonServlet("/GameYearListServlet?user=" + user64 + "&pass=" + pass64 + "&game=" + game);
			// parse JSON text
			JSONObject jObj = (JSONObject) result;

			JSONArray jsonYears = (JSONArray) jObj.get("years");
			Iterator itr = jsonYears.iterator();
			while (itr.hasNext()) {
				String year = (String) itr.next();
				years.add(year);
			}

		} catch (IOException ioe) {
		}

		return years;
	}

	/**
	 * Each subfolder of the game folder counts as a year except "imported". Sorting is by string,
	 * so "10" sorts before "9" unless the names are padded to equal width.
	 */
	public static List<String> getListOfLocalYears(String player, String game) {
		File gameDir = new File(getGameDirectory(player) + game);
		List<String> years = new ArrayList<String>();

		File yearDirs[] = gameDir.listFiles(dirFilter);
		if (yearDirs == null) {
			return years;
		}

		for (int i = 0; i < yearDirs.length; i++) {
			if (yearDirs[i].getName().equals("imported")) {
				continue;
			}
			years.add(yearDirs[i].getName());
		}

		// getLocalCorporation takes the last entry of this sorted list as the latest year.
		Collections.sort(years);
		return years;
	}

	public static List<SectorFile> getListOfSectors(String player, String game) {
		if (getApplication().isLoggedIn()) {
			return getListOfOnlineSectors(player, game);
		}
		return getListOfLocalSectors(player, game);
	}

	/**
	 * Each sector name from the server becomes a SectorFile built from the string, not from a file
	 * on disk.
	 */
	public static List<SectorFile> getListOfOnlineSectors(String player,
			String game) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		List<SectorFile> sectors = new ArrayList<SectorFile>();

		try {
			Object result = callJsonServlet("/GameSectorListServlet?user="
					+ user64 + "&pass=" + pass64 + "&game=" + game);
			// parse JSON text
			JSONObject jObj = (JSONObject) result;

			JSONArray jsonSectors = (JSONArray) jObj.get("sectors");
			Iterator itr = jsonSectors.iterator();
			while (itr.hasNext()) {
				String sector = (String) itr.next();
				sectors.add(new SectorFile(sector));
			}

		} catch (IOException ioe) {
		}

		return sectors;
	}

	/**
	 * Collects Sector files lying directly in the game folder first, then those in each subfolder.
	 * dirFilter does not exclude "imported" or "scans", so both are searched, and the result is
	 * grouped by folder.
	 */
	public static List<SectorFile> getListOfLocalSectors(String player, String game) {
		File gameDir = new File(getGameDirectory(player) + game);
		List<SectorFile> sectors = new ArrayList<SectorFile>();

		File yearDirs[] = gameDir.listFiles(dirFilter);
		File sectorFiles[] = gameDir.listFiles(sectorFilter);
		if (sectorFiles != null) {
			for (File file: sectorFiles) {
				sectors.add(new SectorFile(file));
			}
		}
		// A null array here means listFiles found no game folder, so only the root-level files
		// gathered above are returned.
		if (yearDirs == null) {
			return sectors;
		}

		for (int i = 0; i < yearDirs.length; i++) {
			sectorFiles = yearDirs[i].listFiles(sectorFilter);
			for (File file: sectorFiles) {
				sectors.add(new SectorFile(file));				
			}
		}

		return sectors;
	}

	public static String getCorporation(String player, String game) {
		if (getApplication().isLoggedIn()) {
			return getOnlineCorporation(player, game);
		}
		return getLocalCorporation(player, game);
	}

	/**
	 * getListOfYears dispatches on loggedIn, but this method is reached from getCorporation only
	 * when logged out, so it gets the local years. It then scans the latest year's folder for a
	 * name containing "CORP". The id is the text between "CORP" and the last dot: "CORP12.G7"
	 * gives "12". Returns null when there are no years or no match.
	 */
	public static String getLocalCorporation(String player, String game) {
		List<String> years = getListOfYears(player, game);

		if (years.size() == 0)
			return null;

		File gameDir = new File(getGameDirectory(player) + game + File.separator + years.get(years.size() - 1));
		
		File files[] = gameDir.listFiles();
		
		for(File file: files)
		{
			// indexOf finds "CORP" anywhere in the name, and the first match in listFiles order
			// wins.
			int index = file.getName().indexOf("CORP");
			if (index >= 0) {
				int dotIndex = file.getName().lastIndexOf(".");
				if (dotIndex >= 0) {
					return file.getName().substring(index+4, dotIndex);
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns null if the call fails or the reply has no corporationId.
	 */
	public static String getOnlineCorporation(String player, String game) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		String corpId = null;

		try {
			Object result = callJsonServlet("/GameCorporationNumberServlet?user=" + user64 + "&pass=" + pass64
							+ "&game=" + game);
			// parse JSON text
			JSONObject jObj = (JSONObject) result;

			corpId = (String) jObj.get("corporationId");

		} catch (IOException ioe) {
		}

		return corpId;
	}

	/**
	 * When logged in, the corporation file is downloaded only if no local copy exists, so a file
	 * fetched once is reused afterwards. Both branches then read the file from disk.
	 */
	public static CorpData getCorpData(String player, String game, String year, String corpId) {
		if (getApplication().isLoggedIn()) {
			File file = new File(getCorporationFile(player, game, year, corpId));
			if (!file.exists()) {
				downloadCorporationFile(game, year, file.getPath());
			}
		}
		
		return getLocalCorpData(player, game, year, corpId);
	}
	
	/**
	 * Treats the first DBF row as this corporation's record. A read error is logged and gives
	 * null.
	 */
	public static CorpData getLocalCorpData(String player, String game, String year, String corpId) {
		try {
			CorpFile file = new CorpFile(getCorporationFile(player, game, year, corpId));
			List<DbfData> records = file.getRows();

			return (CorpData) records.get(0);
		} catch (IOException ex) {
			Logger.getLogger(ElriRelApp.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return null;
	}

	
	
		
	/**
	 * Writes the server's hex list as CSV to the scans path from getSectorFile, with a HEX,RESULT
	 * header and one "hex,terrain" line per entry. Returns that path, or null if the call or the
	 * write fails. The writer is closed in finally either way.
	 */
	public static String downloadSectorScanFile(String game, String sector) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		FileWriter file = null;
		String filename = getSectorFile(getApplication().getCurrentPlayer(), game, sector);
		try {
			Object result = callJsonServlet("/GameSectorTerrainServlet?user="+user64+"&pass="+pass64+"&game="
									+ game + "&sector=" + sector);
			// parse JSON text
			JSONObject jObj = (JSONObject) result;

			JSONArray jsonHexes = (JSONArray) jObj.get("hexes");
			
			File fileCsv = new File(filename);
			// mkdirs creates the scans folder on the first download; on later calls it finds the
			// folder present and does nothing.
			fileCsv.getParentFile().mkdirs();
			file = new FileWriter(filename);
			
			file.write("HEX,RESULT\n");

			Iterator itr = jsonHexes.iterator();
			while (itr.hasNext()) {
				JSONObject jsonHex = (JSONObject) itr.next();
				String hex = (String) jsonHex.get("hex");
				String terrain = (String) jsonHex.get("terrain");

				file.write(hex);
				file.write(",");
				file.write(terrain);
				file.write("\n");
			}

		} catch (IOException ioe) {
			filename = null;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException ex) {
					Logger.getLogger(
							ElriRelApp.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		
		return filename;
	}



	/**
	 * Builds an OrderFile in memory from the reply's movement_orders and extra_orders arrays. On
	 * an IOException it still returns an OrderFile, one with no orders added.
	 */
	public static OrderFile downloadOrderFile(String game, String year, boolean reverseMovement) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		OrderFile file = new OrderFile();

		try {
			Object result = callJsonServlet("/GameOrderFileServlet?user=" + user64 + "&pass=" + pass64 + "&game="
							+ game + "&year=" + year);
			// parse JSON text
			JSONObject jObj = (JSONObject) result;

			
			JSONArray jsonShips = (JSONArray) jObj.get("movement_orders");
			JSONArray jsonExtraOrders = (JSONArray) jObj.get("extra_orders");
			
			
			Iterator itr = jsonShips.iterator();
			while (itr.hasNext()) {
				JSONObject ship = (JSONObject) itr.next();
				// The JSON parser yields integers as Long, so the speed is narrowed to int before
				// it and reverseMovement go to the ShipOrders constructor.
				Long speed = (Long)ship.get("ship_speed");
				ShipOrders orders = new ShipOrders(reverseMovement, speed.intValue());
				orders.setRace(ship.get("ship_race").toString());
				orders.setType(ship.get("ship_class").toString());
				orders.setDesignator(ship.get("ship_designator").toString());
				// Keys move1 to moveN fill slots 0 to N-1, with N = ShipOrders.MAX_SPEED. A
				// missing key stores an empty string, so every slot is set.
				for (int i = 1; i <= ShipOrders.MAX_SPEED; i++) {
					String move = (ship.get("move"+i) == null) ? "" : ship.get("move"+i).toString();
					orders.setMove(move, i-1);
				}
				file.addShipOrder(orders);
			}
			
			// Missing long_line, order or partN values become empty strings. part1 to part
			// MAX_PARTS fill slots 0 to MAX_PARTS-1.
			List<MiscOrder> miscOrders = new ArrayList<MiscOrder>();
			itr = jsonExtraOrders.iterator();
			while (itr.hasNext()) {
				JSONObject order = (JSONObject)itr.next();
				MiscOrder orders = new MiscOrder();
				if (order.get("long_line") != null)
					orders.setDescription(order.get("long_line").toString());
				else
					orders.setDescription("");
					
				if (order.get("order") != null)
					orders.setOrder(order.get("order").toString());
				else
					orders.setOrder("");
				
				for (int i = 1; i <= MiscOrder.MAX_PARTS; i++) {
					if (order.get("part"+i) != null)
						orders.setPart(order.get("part"+i).toString(), i-1);
					else
						orders.setPart("", i-1);
				}
				miscOrders.add(orders);
			}
			file.setMiscOrders(miscOrders);
			

		} catch (IOException ioe) {
		}

		return file;
	}

	/**
	 * Writes the ships array to a DBF at shipFilePath, with columns laid out by the bundled
	 * SHIPS.DBF template. IOExceptions are swallowed, and the player argument plays no part in the
	 * request.
	 */
	public static void downloadShipFile(String player, String game, String year, String shipFilePath) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		try {
			Object result = callJsonServlet("/GameShipFileServlet?user=" + user64 + "&pass=" + pass64 + "&game=" + game + "&year=" + year);
			// parse JSON text
			JSONObject jObj = (JSONObject) result;

			JSONArray jsonShips = (JSONArray) jObj.get("ships");
			
			createFromJSon("elrirel/resources/SHIPS.DBF", jsonShips, shipFilePath);

		} catch (IOException ioe) {
		}

		return;
	}

	/**
	 * Same pattern as downloadShipFile, using the corporations array and the CORP.DBF template.
	 * getCorpData passes the path from getCorporationFile here.
	 */
	public static void downloadCorporationFile(String game, String year, String corpFilePath) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		try {
			Object result = callJsonServlet("/GameCorporationFileServlet?user=" + user64 + "&pass=" + pass64 + "&game=" + game + "&year=" + year);
			// parse JSON text
			JSONObject jObj = (JSONObject) result;

			JSONArray jsonCorporations = (JSONArray) jObj.get("corporations");
			
			createFromJSon("elrirel/resources/CORP.DBF", jsonCorporations, corpFilePath);

		} catch (IOException ioe) {
		}

		return;
	}

	/**
	 * Saves the servlet's raw response to reportFilePath; a failed download is swallowed.
	 */
	public static void downloadReportFile(String game, String year, String reportFilePath) {
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));

		try {
			StreamUtil.downloadUrl(getServer() + "/GameReportDownloadServlet?user="+user64+"&pass="+pass64+"&game=" + game + "&year=" + year, reportFilePath);
		} catch (IOException ioe) {
		}

		return;
	}

	/**
	 * The path helpers define the layout that downloads write and local readers scan. Scans go to
	 * root/player/Games/game/scans/Sector<sector>.csv.
	 */
	public static String getSectorFile(String player, String game, String sector) {
		return getGameDirectory(player) + game + File.separator + "scans" + File.separator + "Sector" + sector + ".csv";
	}

	/**
	 * Pattern is game/year/CORP<corpId>.<game>; getLocalCorporation parses the id back out of this
	 * name.
	 */
	public static String getCorporationFile(String player, String game, String year, String corpId) {
		return getGameDirectory(player) + game + File.separator + year + File.separator + "CORP" + corpId + "." + game;
	}

	public static String getShipFile(String player, String game, String year, String corpId) {
		return getGameDirectory(player) + game + File.separator + year + File.separator + "SHIPS" + corpId + "." + game;
	}

	public static String getReportFile(String player, String game, String year, String corpId) {
		return getGameDirectory(player) + game + File.separator + year + File.separator + "Corp" + corpId + ".txt";
	}

	/**
	 * Order files sit flat in the player's Orders folder. Corp 12, year 3 and game G7 give
	 * C12Y3.G7.
	 */
	public static String getOrderFile(String player, String game, String year, String corpId) {
		return getOrderDirectory(player) + "C" + corpId + "Y" + year + "." + game;
	}

	public static String getLogDirectory()
	{
		// Logs sit under the shared root, not under a player's folder.
		return getOsSpecificRootDir() + "Logs" + File.separator;
	}
	
	public static String getUserDirectory(String player)
	{
		return getOsSpecificRootDir() + player + File.separator;
	}
	
	public static String getGameDirectory() {
		return getGameDirectory(getApplication().getCurrentPlayer());
	}

	public static String getGameDirectory(String player) {
		return getUserDirectory(player) + "Games" + File.separator;
	}

	public static String getOrderDirectory() {
		return getOrderDirectory(getApplication().getCurrentPlayer());
	}
	
	public static String getOrderDirectory(String player) {
		return getUserDirectory(player) + "Orders" + File.separator;
	}
	
	/**
	 * Chooses the per-user root that every other path builds on. On Windows, os.version 5.1 puts
	 * an "Application Data" folder in front of the subfolder, and every other version uses the
	 * subfolder directly under home. On macOS the debugAide property switches from Documents to
	 * Library/Application Support. Any other system gets a hidden .sfw_aide folder in home.
	 */
	public static String getOsSpecificRootDir() {
		if (isWindows()) {
			boolean isWindows8 = ("6.2".equals(System.getProperty("os.version")));
			boolean isWindows7 = ("6.1".equals(System.getProperty("os.version")));
			boolean isVista = ("6.0".equals(System.getProperty("os.version")));
			boolean isWindows2000 = ("5.0".equals(System.getProperty("os.version")));
			boolean isWindowsXP = ("5.1".equals(System.getProperty("os.version")));
			if (isVista || isWindows7 || isWindows8) {
				return getHomeDir() + File.separator + "Franz Games\\SFW Aide" + File.separator;
			} else if (isWindowsXP) { 
				return getHomeDir() + File.separator + "Application Data\\Franz Games\\SFW Aide" + File.separator;
			} else if (isWindows2000) {
				return getHomeDir() + File.separator + "Franz Games\\SFW Aide" + File.separator;
			} else { 
				return getHomeDir() + File.separator + "Franz Games\\SFW Aide" + File.separator;
			}
		}
		else if (isRunningOnMac()) {
			if (System.getProperty("debugAide", "false").equals("true")) {
				return getHomeDir() + File.separator + "Library/Application Support/SFW Aide" + File.separator;
			} else {
				return getHomeDir() + File.separator + "Documents" + File.separator;
			}
		} else {
			return getHomeDir() + File.separator + ".sfw_aide" + File.separator;
		}
		
	}
	
	/**
	 * Strips one trailing separator so callers can append File.separator without doubling it.
	 * Returns null when user.home is unset.
	 */
	public static String getHomeDir() {
		String path = System.getProperty("user.home"); 
		if (path == null) {
			return null;
		}
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * getAbsolutePath keeps a trailing "." from the default, so "/home/u/." is cut back to
	 * "/home/u".
	 */
	public static String getCurrentDir() {
		String curDir = System.getProperty("curDir", "."); //can be overridden with the curDir system property
		
		File file = new File(curDir);
		String path = file.getAbsolutePath();
		
		if (path.endsWith(File.separator + ".")) {
			path = path.substring(0, path.length() - 2);
		}
		return path;
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}
	
	/**
	 * Scans down from Player1000 to the highest existing PlayerN key and returns the next one:
	 * with Player1 and Player3 present it returns Player4. With no such key in that range the loop
	 * stops at 0 and the result is Player1.
	 */
	public String nextPlayerKey() {
		Properties props = getProperties();
		int i;
		for (i = 1000; i > 0 && !props.containsKey("Player"+i); i--) {		
		}
		return "Player" + (i+1);
	}
	
	/**
	 * Collects Player1 to Player9999 in numeric order, pairing each key with the display name
	 * stored under it; gaps in the numbering are skipped.
	 */
	public List<Player> getListOfPlayers() {
		Properties props = getProperties();
		List<Player> result = new ArrayList<Player>();
		
		for (int i = 1; i < 10000; i++) {
			if (props.containsKey("Player"+i)) {
				result.add(new Player("Player"+i, props.getProperty("Player"+i)));
			}
		}
		return result;
	}
	
	/**
	 * Linear search over a list rebuilt from properties on every call; null if the key is not
	 * present.
	 */
	public Player findPlayer(String playerKey) {
		List<Player> players = getListOfPlayers();
		for (Player player: players) {
			if (player.getPlayerKey().equals(playerKey)) {
				return player;
			}
		}
		return null;
	}
	
	public Properties getProperties() {
		if (properties == null) {
			loadProperties();
		}
		return properties;
	}
	
	/**
	 * A missing file gives empty properties. A read error is logged and keeps whatever loaded
	 * before the failure. In each case the field is set, so getProperties does not retry.
	 */
	public void loadProperties() {
		Properties props = new Properties();
		String file = getOsSpecificRootDir() + "elrirel.properties";
		File f = new File(file);
		if (!f.exists()) {
			properties = props;
			return;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException ex) {
			Logger.getLogger(ElriRelApp.class.getName()).log(Level.SEVERE, null, ex);
		} 
		properties = props;
	}
	
	/**
	 * Overwrites the whole file with every key in memory. If the root folder is missing,
	 * FileWriter throws and the error is only logged.
	 */
	public void saveProperties() {
		Properties props = getProperties();
		
		try (FileWriter out = new FileWriter(getOsSpecificRootDir() + "elrirel.properties")) {
			props.store(out, "SFW Aide Properties");
		} catch (IOException ex) {
			Logger.getLogger(ElriRelApp.class.getName()).log(Level.SEVERE, null, ex);
		}
		
	}
	
	/**
	 * Bounds are stored as "x,y,width,height" and all properties are saved at once.
	 */
	public void saveWindowBounds(Window win, String propKey) {
		setUserInfoProp(propKey, win.getBounds());
		saveProperties();
	}

	/**
	 * A missing key leaves the window untouched. If the stored corner is within 5 pixels of the
	 * right or bottom edge, or beyond it, the origin resets to 0,0 while the size is kept. For
	 * example, x = 1916 on a 1920-wide screen gives 1921 > 1920, so the window moves to the
	 * corner.
	 */
	public void restoreWindowBounds(Window win, String propKey) {
		Rectangle rect = getUserInfoPropRectangle(propKey, null);

		if (rect != null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Dimension screen = tk.getScreenSize();

			if ((rect.x + 5 > screen.width) || (rect.y + 5 > screen.height)) {
				rect.x = 0;
				rect.y = 0;
			}

			win.setBounds(rect);
		}
	}
	
	public void setUserInfoProp(String key, Rectangle rect) {
		if (rect == null) {
			return;
		}

		String str = "" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height;

		getProperties().put(key, str);
	}
	
	/**
	 * null is stored as an empty string, since Properties, being a Hashtable, rejects null values.
	 */
	public void setUserInfoProp(String key, String value) {
		if (value == null) {
			value = "";
		}
		
		getProperties().put(key, value);
	}
	
	/**
	 * Returns null for a missing key. The cast holds because every value put through this class,
	 * and every value loaded from the file, is a String.
	 */
	public String getUserInfoProp(String key) {
		return (String)getProperties().get(key);
	}
	
	/**
	 * The default comes back only for a missing or empty value. Otherwise exactly four
	 * comma-separated integers are read, for example "10,20,800,600".
	 */
	public Rectangle getUserInfoPropRectangle(String key, Rectangle rect) {
		String str = getProperties().getProperty(key, "");

		if (str == null || str.length() == 0) {
			return rect;
		}

		StringTokenizer t = new StringTokenizer(str, ",");
		int value1 = Integer.valueOf(t.nextToken().trim());
		int value2 = Integer.valueOf(t.nextToken().trim());
		int value3 = Integer.valueOf(t.nextToken().trim());
		int value4 = Integer.valueOf(t.nextToken().trim());
		
		return new Rectangle(value1, value2, value3, value4);
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	public void setLoggedIn(boolean b) {
		this.loggedIn = b;
	}
	
	/**
	 * Setting debugAide to true points each call at a local server instead of the public one.
	 */
	public static String getServer() {
		if (System.getProperty("debugAide", "false").equals("true")) {
			return "http://localhost:8080/SFW";
		} else {
			return "https://pbem-server.example/servlet";
		}
	}
	
	/**
	 * Downloads the whole response, decodes it with the platform default charset and parses it.
	 * JSONValue.parse returns null rather than throwing when the text is not valid JSON.
	 */
	public static Object callJsonServlet(String uri) throws IOException {
				
		String url = getServer() + uri;
		
		byte[] bytes = StreamUtil.downloadUrl(url);
		
		String jsonText = new String(bytes); 

        return JSONValue.parse(jsonText);
	}
	
	
	/**
	 * Sends one ship's moves as move1 to moveN fields, together with the race, class and
	 * designator that identify the ship. Errors propagate to the caller as IOException.
	 */
	public static void postShipMovementOrder(ShipOrders order, String gameNumber, String year) throws IOException {
		Map postValues = new HashMap();
		
		postValues.put("game", gameNumber);
		postValues.put("year", year);
		
		postValues.put("ship_race", order.getRace());
		postValues.put("ship_class", order.getType());
		postValues.put("ship_designator", order.getDesignator());
		for (int move = 1; move <= ShipOrders.MAX_SPEED; move++) {
			postValues.put("move"+move, order.getMove(move-1));
		}
		
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));
		
		postValues.put("user", user64);
		postValues.put("pass", pass64);
		
		
		HttpPost.post(getServer() + "/GameUpdateShipOrderServlet", postValues);
	}
	
	/**
	 * line tells the server which extra-order row this is and is sent as a string, with one partN
	 * field for each slot.
	 */
	public static void postExtraOrder(int line, MiscOrder order, String gameNumber, String year) throws IOException {
		Map postValues = new HashMap();
		
		postValues.put("game", gameNumber);
		postValues.put("year", year);
		
		postValues.put("line", ""+line);
		postValues.put("order", order.getOrder());
		postValues.put("long_line", order.getDescription());
		for(int part = 1; part <= MiscOrder.MAX_PARTS; part++) {
			postValues.put("part"+part, order.getPart(part-1));
		}
		
		String user64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".user_name"));
		String pass64 = Base64.encode(getApplication().getUserInfoProp(getApplication().getCurrentPlayer() + ".pass"));
		
		postValues.put("user", user64);
		postValues.put("pass", pass64);
		
		
		HttpPost.post(getServer() + "/GameUpdateMiscOrderServlet", postValues);
	}
	

	/**
	 * Unpacks each file entry under dir, skipping directory entries and entries with empty names,
	 * and creates parent folders as needed.
	 */
	public static void extractFiles(String filename, String dir) throws IOException {

		ZipInputStream zipFile = null;
		byte data[] = new byte[BUFFER];

		// length() is 0 both for an empty file and for a missing one, so either case returns
		// without opening a stream.
		if ( new File(filename).length() == 0 ) {
			return;
		}
		
		zipFile = new ZipInputStream(new FileInputStream(filename));

		try {
			ZipEntry entry;
			while ((entry = zipFile.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}

				BufferedOutputStream dataFile = null;
				try {
					String fileName = entry.getName();
					if (fileName.length() == 0) {
						continue;
					}

					File file = new File(dir + File.separator + fileName);
					// skip entries that would land outside the target directory
					if (!file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
						continue;
					}
					File parent = new File(file.getParent());
					if (!parent.exists() && !parent.mkdirs()) {
						throw new IOException(
								"Unable to create the directory "
										+ parent.getPath());
					}
					FileOutputStream fo = new FileOutputStream(file.getPath());
					dataFile = new BufferedOutputStream(fo, BUFFER);

					int count;
					// On a ZipInputStream, read returns -1 at the end of the current entry, so
					// this loop copies exactly one entry.
					while ((count = zipFile.read(data, 0, BUFFER)) != -1) {
						dataFile.write(data, 0, count);
					}

				} finally {
					// Flushing and closing each output before the next entry means a failed close
					// cannot stop the remaining entries.
					try {
						if (dataFile != null) {
							dataFile.flush();
							dataFile.close();
						}
					} catch (Throwable e) {
						// ignore
					}
				}

			}
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (Throwable e) {
				// ignore
			}
		}
	}

	/**
	 * Joins lines with "\n" and no trailing newline. readLine strips "\r\n", "\n" or "\r", so
	 * files with Windows line endings come back with "\n" only. On error the stack trace is
	 * printed, the stream is closed and the exception is rethrown.
	 */
	public static StringBuffer readFileIntoBuffer(String filename)
			throws IOException {
		StringBuffer lines = new StringBuffer();
		boolean first = true;
	
		DataInputStream data = null;
		try {
			data = new DataInputStream(new BufferedInputStream(
					new FileInputStream(filename)));

			String line;
			while ((line = data.readLine()) != null) {
				if (first == false) {
					lines.append("\n");
				}
				lines.append(line);
				first = false;
			}
			data.close();
		}catch (IOException ioe) {
			ioe.printStackTrace();
			if (data != null) {
				try {
					data.close();
				} catch (IOException ie) {
					// no problem
				}
			}
			throw ioe;
		}
		return lines;
	}

	
	/**
	 * Entry names come from each file's own name.
	 */
	public static void exportSectorFiles(String filename, SectorFile[] files, String gameId, String corpId)
			throws IOException {
		exportSectorFiles(filename, files, null, gameId, corpId);
	}

	/**
	 * When entries is given, entry i is named entries[i], so it must be at least as long as files.
	 * An IOException is printed and rethrown, and the zip stream is closed in finally.
	 */
	public static void exportSectorFiles(String filename, SectorFile[] files,
			String entries[], String gameId, String corpId)
			throws IOException {
		ZipOutputStream out = null;
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(filename);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];

			
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i].getFile());
				origin = new BufferedInputStream(fi, BUFFER);

				try {
					ZipEntry entry;
					if (entries == null) {
						entry = new ZipEntry(files[i].getFile().getName());
					} else {
						entry = new ZipEntry(entries[i]);
					}
					out.putNextEntry(entry);

					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					origin.close();
				}
			}
			
			// After the sector files, a marker entry "imported.<gameId>" is added whose ASCII text
			// ends with the source corp id, for example "...Corp Id12".
			ZipEntry importEntry = new ZipEntry("imported." + gameId);
			String contents = "Sector Maps Imported From Corp Id" + corpId;
			byte[] bytes = contents.getBytes("US-ASCII");
			
			out.putNextEntry(importEntry);
			out.write(bytes, 0, bytes.length);
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					// no problem
				}
			}
		}
	}

	/**
	 * Reads column definitions from a DBF template on the classpath and writes one record per JSON
	 * object to outFile. Each column is looked up by its upper-cased name, and a missing key goes
	 * through valueOf(""), so every column gets a value. The values array is reused for each
	 * record.
	 */
	public static void createFromJSon(String templateFile, JSONArray records,
			String outFile) throws IOException {
		DbfReader reader = null;
		DbfWriter writer = null;

		makeFileDir(outFile);

		try {
			reader = new DbfReader(ElriRelApp.class.getClassLoader().getResourceAsStream(templateFile));
			writer = new DbfWriter(outFile, reader.getColumns());

			Object values[] = new Object[reader.getColumnCount()];

			Iterator itr = records.iterator();
			while (itr.hasNext()) {
				JSONObject jObj = (JSONObject) itr.next();
				for (int j = 0; j < reader.getColumnCount(); j++) {
					DbfColumn field = reader.getColumn(j);
					String value = (String) jObj.get(field.getName()
							.toUpperCase());
					if (value == null) {
						values[j] = field.valueOf("");
					} else {
						values[j] = field.valueOf(value);
					}
				}
				writer.addRecord(values);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Returns the result of mkdirs, which is false when the folder already exists; the caller in
	 * this class ignores it.
	 */
	public static boolean makeFileDir(String filePath) {
		File file = new File(filePath);
		return file.getParentFile().mkdirs();
	}

	/**
	 * Pairs a properties key such as "Player2" with the name stored under it. toString returns the
	 * name, so anything that renders a Player as text shows the name rather than the key.
	 */
	static public class Player
	{
		private String playerKey;
		private String name;
		
		public Player(String k, String n) {
			playerKey = k;
			name = n;
		}
		
		public String toString() {
			return getName();
		}
		
		public String getPlayerKey() {
			return playerKey;
		}
		public void setPlayerKey(String playerKey) {
			this.playerKey = playerKey;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}
}
