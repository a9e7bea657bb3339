/*
 * Builds a single-row Swing panel that reads "title: value of max", with the value and the maximum
 * in editable three-column text fields, arranged by GridBagLayout. Each text field is held only in
 * a local variable, so nothing in this class reads back edits made to it.
 */
package elrirel.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProgressPanel extends JPanel {


    /**
     * Both numbers become text by string concatenation, so value 3 and maxValue 10 appear as "3"
     * and "10".
     */
    public ProgressPanel(String title, int value, int maxValue) {

        JLabel label = new JLabel(title + ":");
        JLabel of = new JLabel(" of ");
        JTextField textField = new JTextField(3);
        textField.setText("" + value);
        JTextField maxField = new JTextField(3);
        maxField.setText("" + maxValue);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        // At zero weight the label stays at its preferred width, while the three cells after it
        // take 0.5 each and split any extra width equally.
        c.weightx = 0.0;
        c.gridx = 0; c.gridy = 0;
        add(label, c);
        // A new constraints object is made before each add so that settings such as anchor or
        // ipadx do not carry over to the next component.
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 1; c.gridy = 0;
        c.ipadx = 2;
        add(textField, c);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 2; c.gridy = 0;
        add(of, c);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.anchor = GridBagConstraints.LINE_END;
        c.gridx = 3; c.gridy = 0;
        add(maxField, c);

    }

}
