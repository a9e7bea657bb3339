/*
 * Builds a modal About dialog from the resource map of ElriRelApp. A bold title, a version line
 * and a wrapped description sit in a vertical box above a centred Close button, which disposes the
 * dialog.
 */
package elrirel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.ResourceMap;

/**
 * Shows the application's title, version and description from ElriRelApp's resources.
 */
public class ElriRelAboutBox extends JDialog {

    public ElriRelAboutBox(JFrame owner) {
        // The second argument makes the dialog modal, so showing it blocks input to the owner
        // frame until it is disposed.
        super(owner, true);
        // All three texts come from this one map, so the keys Application.title,
        // Application.version and Application.description must exist under ElriRelApp.
        ResourceMap resourceMap = ElriRelApp.getApplication().getContext().getResourceMap(ElriRelApp.class);
        setName("aboutBox");
        setTitle("About " + resourceMap.getString("Application.title"));

        JLabel title = new JLabel(resourceMap.getString("Application.title"));
        // The title is bold and 4 points larger than the label's default size; for example, 12
        // becomes 16.
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize() + 4));
        JPanel text = new JPanel();
        text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        text.add(title);
        text.add(new JLabel("Version: " + resourceMap.getString("Application.version")));
        // An HTML paragraph fixed at 320 pixels makes the label wrap a long description instead of
        // stretching the dialog to one line.
        text.add(new JLabel("<html><p style='width:320px'>" + resourceMap.getString("Application.description") + "</p></html>"));

        JButton closeBtn = new JButton("Close");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnPanel.add(closeBtn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        // With Close as the default button, pressing Enter closes the dialog.
        getRootPane().setDefaultButton(closeBtn);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        pack();
    }
}
