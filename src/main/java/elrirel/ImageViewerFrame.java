package elrirel;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows a picture file, such as a sector picture, in a scroll pane.
 */
public class ImageViewerFrame extends JFrame {

    public ImageViewerFrame(String title, String path) {
        super(title);
        ImagePanel imagePanel = new ImagePanel(new ImageIcon(path));
        getContentPane().add(new JScrollPane(imagePanel));
        // Ten pixels more than the picture leaves room for the borders, e.g. 50 by 40 opens as 60
        // by 50.
        setSize(imagePanel.getImage().getIconWidth() + 10, imagePanel.getImage().getIconHeight() + 10);
    }
}
