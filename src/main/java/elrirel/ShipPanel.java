/*
 * Displays one ship's record in four sections, each wrapped in a black line border. A top row
 * shows location, two flags and damage status. A grid of gauges compares current values with their
 * maxima, and there are checkbox grids for variants and legendary officers. Values are read by
 * field name from ShipData. Most gauges also take their maxima from ShipData, but AF, DF, SF and
 * HP take theirs from ShipInfoData. A missing numeric or flag field shows as zero or unchecked.
 */
package elrirel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import elrirel.data.ShipData;
import elrirel.data.ShipInfoData;
import elrirel.ui.ProgressPanel;

/**
 * Panel to display the stats of a ShipFile entry.  (FC, PC, etc).
 */
public class ShipPanel extends JPanel {
    public ShipPanel(ShipData ship, ShipInfoData info) {
        setLayout(new BorderLayout());
        JPanel statsPanel = new JPanel();
        JPanel attrPanel = new JPanel();
        JPanel topPanel = new JPanel();
        statsPanel.setLayout(new BorderLayout());
        statsPanel.add(new JLabel("Stats:"), BorderLayout.NORTH);
        statsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        attrPanel.setLayout(new GridBagLayout());
        statsPanel.add(attrPanel, BorderLayout.CENTER);
        topPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for the top row and the stats grid, so each cell sets
        // gridx, gridy and anchor again. Any setting that is not reset, such as gridwidth, carries
        // over to the next add.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        topPanel.add(new JLabel("Location: " + ship.getValue("LOCATION")), c);
        c.gridx = 1; c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        topPanel.add(createCheckBox("MRS", ship.getValue("MRS")), c);
        c.gridx = 2; c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        topPanel.add(createCheckBox("Prime Team", ship.getValue("PRIME")), c);
        // REMAINDER stays set on the constraints object until gridwidth is set back to 1 for the
        // first stats cell.
        c.gridx = 3; c.gridy = 0; c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.LINE_END;
        // One-letter damage codes become text. Any other code is shown unchanged, and a missing
        // status shows as blank.
        String status = (String)ship.getValue("STATUS");
        if (status == null)
            status = "";
        else if(status.equals("L"))
            status = "Light Damage";
        else if(status.equals("M"))
            status = "Moderate Damage";
        else if(status.equals("H"))
            status = "High Damage";
        else if (status.equals("C"))
            status = "Crippled";
        topPanel.add(new JLabel("Status: " + status), c);
        // gridy restarts at 0 because this is the first cell of attrPanel, a grid separate from
        // topPanel.
        c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_START;
        // The stats form two columns, one pair per row. Left cells anchor to the line start and
        // right cells to the line end.
        attrPanel.add(createProgressPanel("AF", ship.getValue("AF"),
                info.getValue("AFMAX")), c);
        c.gridx = 1; c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_END;
        attrPanel.add(createProgressPanel("DF", ship.getValue("DF"),
                info.getValue("DFMAX")), c);
        c.gridx = 0; c.gridy = 1;
        c.anchor = GridBagConstraints.LINE_START;
        attrPanel.add(createProgressPanel("SF", ship.getValue("SF"),
                info.getValue("SFMAX")), c);
        c.gridx = 1; c.gridy = 1;
        c.anchor = GridBagConstraints.LINE_END;
        attrPanel.add(createProgressPanel("HP", ship.getValue("HP"),
                info.getValue("HPMAX")), c);
        c.gridx = 0; c.gridy = 2;
        c.anchor = GridBagConstraints.LINE_START;
        attrPanel.add(createProgressPanel("FC", ship.getValue("FTRS"),
                ship.getValue("FTRCAP")), c);
        c.gridx = 1; c.gridy = 2;
        c.anchor = GridBagConstraints.LINE_END;
        attrPanel.add(createProgressPanel("PC", ship.getValue("PFS"),
                ship.getValue("PFCAP")), c);
        c.gridx = 0; c.gridy = 3;
        c.anchor = GridBagConstraints.LINE_START;
        attrPanel.add(createProgressPanel("TBs", ship.getValue("TBS"),
                ship.getValue("TBCAP")), c);
        c.gridx = 1; c.gridy = 3;
        c.anchor = GridBagConstraints.LINE_END;
        attrPanel.add(createProgressPanel("HDs", ship.getValue("HDS"),
                ship.getValue("HDSCAP")), c);
        c.gridx = 0; c.gridy = 4;
        c.anchor = GridBagConstraints.CENTER;
        // Cmdos is the only gauge spanning both columns, so gridwidth is 2 here and is set back to
        // 1 for the Speed row.
        c.gridwidth = 2;
        attrPanel.add(createProgressPanel("Cmdos", ship.getValue("COMDOS"),
                ship.getValue("COMBOCAP")), c);
        c.gridx = 0; c.gridy = 5;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 1;
        attrPanel.add(createProgressPanel("Speed", ship.getValue("SPEED"),
                ship.getValue("SPEEDMAX")), c);
        c.gridx = 1; c.gridy = 5;
        c.anchor = GridBagConstraints.LINE_END;
        attrPanel.add(createProgressPanel("Crew", ship.getValue("CREW"),
                ship.getValue("MAXCREW")), c);
        // In this BorderLayout the top row goes north, stats go in the centre, variants go east
        // and officers go south.
        add(createBorderPanel(topPanel), BorderLayout.NORTH);
        add(createBorderPanel(statsPanel), BorderLayout.CENTER);
        add(createBorderPanel(createVariantsPanel(ship)), BorderLayout.EAST);
        add(createBorderPanel(createOfficersPanel(ship)), BorderLayout.SOUTH);
    }
    /**
     * The border panel's BorderLayout stretches the wrapped component to fill it inside the line
     * border.
     */
    protected JPanel createBorderPanel(JComponent comp) {
        JPanel borderPanel = new JPanel();
        borderPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        borderPanel.setLayout(new BorderLayout());
        borderPanel.add(comp, BorderLayout.CENTER);
        return borderPanel;
    }
    /**
     * Field values are expected to be Long and are narrowed to int. Null for either the value or
     * the maximum gives 0; a ship without a TBCAP field gets a TBs gauge with maximum 0.
     */
    protected final ProgressPanel createProgressPanel(String name, Object fieldValue, Object maxFieldValue) {
        int value = 0;
        if (fieldValue != null)
            value = ((Long)fieldValue).intValue();
        int maxValue = 0;
        if (maxFieldValue != null)
            maxValue = ((Long)maxFieldValue).intValue();
        return new ProgressPanel(name, value, maxValue);
    }
    /**
     * A null value leaves the box unchecked; a non-null value must be a Boolean.
     */
    protected final JCheckBox createCheckBox(String text, Object value) {
        JCheckBox checkBox = new JCheckBox(text);
        if (value != null)
            checkBox.setSelected(((Boolean)value).booleanValue());
        return checkBox;
    }
    protected final JCheckBox createVariantCheckBox(String text, String variants, String variant) {
        JCheckBox checkBox = new JCheckBox(text);
        // The box is checked when the variant letter occurs anywhere in the variants string, so
        // "BK" checks Btl and CVS.
        checkBox.setSelected(variants.indexOf(variant) >=0);
        return checkBox;
    }
    protected final JPanel createOfficersPanel(ShipData ship) {
        JLabel officers = new JLabel("Legendary Officers:");
        JPanel panel = new JPanel();
        JPanel officersCheckboxes = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(officers, BorderLayout.NORTH);
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        officersCheckboxes.setLayout(new GridBagLayout());
        // Each officer gets fresh constraints, so nothing carries over between cells. The layout
        // is two rows of four, with Capt and Doc first in each row.
        GridBagConstraints c = new GridBagConstraints();
        // Capt
        c.anchor = GridBagConstraints.LINE_START; c.weightx = 0;
        c.gridx = 0; c.gridy = 0;
        officersCheckboxes.add(createCheckBox("Capt", ship.getValue("LC")), c);
        // Wpn
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5;
        c.gridx = 1; c.gridy = 0;
        c.ipadx = 2;
        officersCheckboxes.add(createCheckBox("Wpn", ship.getValue("LW")), c);
        // Eng
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5;
        c.gridx = 2; c.gridy = 0;
        c.ipadx = 2;
        officersCheckboxes.add(createCheckBox("Eng", ship.getValue("LE")), c);
        // Nav
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5;
        c.gridx = 3; c.gridy = 0;
        c.ipadx = 2;
        officersCheckboxes.add(createCheckBox("Nav", ship.getValue("LN")), c);
        // Doc
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START; c.weightx = 0.5;
        c.gridx = 0; c.gridy = 1;
        c.ipadx = 2;
        officersCheckboxes.add(createCheckBox("Doc", ship.getValue("LD")), c);
        // Sci
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5;
        c.gridx = 1; c.gridy = 1;
        c.ipadx = 2;
        officersCheckboxes.add(createCheckBox("Sci", ship.getValue("LS")), c);
        // Mar
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5;
        c.gridx = 2; c.gridy = 1;
        c.ipadx = 2;
        officersCheckboxes.add(createCheckBox("Mar", ship.getValue("LM")), c);
        // Ace 
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5;
        c.gridx = 3; c.gridy = 1;
        c.ipadx = 2;
        officersCheckboxes.add(createCheckBox("Ace", ship.getValue("LA")), c);
        panel.add(officersCheckboxes, BorderLayout.CENTER);
        return panel;
    }
    protected final JPanel createVariantsPanel(ShipData ship) {
        JLabel variants = new JLabel("Variants:");
        JPanel panel = new JPanel();
        JPanel variantsCheckboxes = new JPanel();
        String variantsStr = (String)ship.getValue("VARIANTS");
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(variants, BorderLayout.NORTH);
        variantsCheckboxes.setLayout(new GridBagLayout());
        // names and letters are parallel arrays: the checkbox labelled names[i] is checked by
        // letters[i], so both must keep the same length and order.
        String [] names = 
            {"Aegis", "Btl", "Clk", "Def", "Expl", "Tug", 
             "Hosp", "Intg", "Disp", "CVS", "Drn", "Mine",
             "Not", "Obs", "PF", "SFG", "Rep", "Sct", "Trp",
             "Mauler", "Web", "XShp", "Srvy", "HSct"};
        String [] letters =
            {"A", "B", "C", "D", "E", "G",
             "H", "I", "J", "K", "L", "M",
             "N", "O", "P", "Q", "R", "S", "T",
             "U", "W", "X", "Y", "Z"};
        // This starts at -1 because the loop increments it on each first-column entry, giving row
        // 0 for the first checkbox.
        int gridy = -1;
        for(int i=0; i<letters.length; i++) {
            GridBagConstraints c = new GridBagConstraints();
            // Four checkboxes go on each row: i % 4 picks the column, and a new row starts at
            // every multiple of 4. So 24 entries give six rows, and i = 5 (Tug) lands at column 1,
            // row 1.
            c.gridx = i % 4;
            // First-column cells anchor left without fill, while the other three fill horizontally
            // and share spare width, matching the officers grid.
            if (c.gridx == 0) {
                gridy++; c.anchor = GridBagConstraints.LINE_START;
                c.weightx = 0;
            }
            else {
                c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5;
                c.ipadx = 2;
            }
            c.gridy = gridy;
            variantsCheckboxes.add(createVariantCheckBox(names[i], variantsStr, letters[i]), c);
        }
        panel.add(variantsCheckboxes, BorderLayout.CENTER);
        return panel;
    }
}
