package elrirel;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files ending in one extension.
 */
public class ExtensionFilter extends FileFilter {
    String extension;
    String description;

    public ExtensionFilter(String ext, String description) {
        this.extension = ext;
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        // Folders stay shown so the user can browse into them. The match needs the dot and is
        // case-sensitive.
        return file.isDirectory() || file.getName().endsWith("." + extension);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
