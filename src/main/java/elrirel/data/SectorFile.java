package elrirel.data;

import java.io.File;
import java.util.Comparator;

/**
 * encapsulates all information about a particular sector file
 */
public class SectorFile implements Comparator {
	private String sector;
	private File file;
	
	/**
	 * A sector the server lists by its number; it has no file until its scan is downloaded.
	 */
	public SectorFile(String sector) {
		this.sector = sector;
	}

	public SectorFile(File sourceFile) {
		this.file = sourceFile;
		int index = sourceFile.getName().indexOf('_');
		if(index < 0) {
			index = sourceFile.getName().indexOf('.');
			if(index < 0) {
				this.sector = sourceFile.getName();
			} else {
				this.sector = sourceFile.getName().substring(0, index);
			}
		} else {
			this.sector = sourceFile.getName().substring(0, index);
		}
		// Assumes the name begins with "Sector"; a shorter name throws. e.g. "Sector12_x.dbf"
		// gives "Sector 12".
		this.sector = "Sector "+this.sector.substring("Sector".length());
	}
	
	public String toString() {
		return this.sector;
	}
	/**
	 * @return the sector
	 */
	public String getSector() {
		return sector;
	}
	/**
	 * @param sector the sector to set
	 */
	public void setSector(String sector) {
		this.sector = sector;
	}
	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}
	/**
	 * @param file the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Objects that are not SectorFile sort before SectorFile ones; comparison is by text, so
		// "Sector 10" sorts before "Sector 9".
		if(! (o1 instanceof SectorFile)) {
			return -1;
		}
		if(! (o2 instanceof SectorFile)) {
			return 1;
		}
		
		SectorFile s1 = (SectorFile)o1;
		SectorFile s2 = (SectorFile)o2;
		
		return s1.getSector().compareTo(s2.getSector());
	}
}
