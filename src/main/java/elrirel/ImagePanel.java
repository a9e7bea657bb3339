/*
 * Holds an ImageIcon, sizes itself to it, and paints it at the top-left corner. A scroll pane
 * around it can then scroll over the whole image.
 */
package elrirel;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Paints an image at its own size.
 */
public class ImagePanel extends JPanel {
    private ImageIcon image;

    public ImagePanel(ImageIcon icon) {
        setImage(icon);
    }

    public void setImage(ImageIcon icon) {
        image = icon;
        // A null icon keeps the earlier preferred size and paints only the background.
        if (icon != null) {
            setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        }
        // revalidate lets an enclosing scroll pane pick up the new size.
        revalidate();
        repaint();
    }

    public ImageIcon getImage() {
        return image;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            image.paintIcon(this, g, 0, 0);
        }
    }
}
