/*
 * Holds a game number, a corporation number and a year, each kept as the string given to the
 * constructor, with no setters.
 */
package elrirel.data;

public class GameFile {
	private String gameNumber;
	private String corpNumber;
	private String year;
	
	public GameFile(String game, String corp, String fileYear) {
		gameNumber = game;
		corpNumber = corp;
		year = fileYear;
	}
	
	public String getGameNumber() {
		return gameNumber;
	}
	public String getCorpNumber() {
		return corpNumber;
	}
	public String getYear() {
		return year;
	}
}
