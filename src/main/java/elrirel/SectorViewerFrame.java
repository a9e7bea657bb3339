/*
 * Window that shows a sector scan map in a scroll pane, sized to fit the image.
 */
package elrirel;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class SectorViewerFrame extends JFrame {

    private JScrollPane scrollPane;

    public SectorViewerFrame(String title, String path) {
        super(title);
        SectorMapPanel sectorPanel = new SectorMapPanel(path);
        scrollPane = new JScrollPane();
        scrollPane.setViewportView(sectorPanel);
        getContentPane().add(scrollPane);
        // The image is null when reading failed, so the window keeps its default size then.
        if (sectorPanel.getImage() != null){
            setSize(sectorPanel.getImage().getIconWidth()+10, sectorPanel.getImage().getIconHeight()+10);
        }
    }
}
