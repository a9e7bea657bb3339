/*
 * Lays out a labelled user field and password field above OK and Cancel, centred on the owner. The
 * caller reads getUserName and getPassword after the dialog closes. Only OK stores a user name
 * before disposing; Cancel and the window's close box just dispose.
 */
package elrirel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the user name and password of the game's server; the user name stays null when the
 * dialog is cancelled.
 */
public class LoginDialog extends JDialog {
    /**
     * These fields and the OK button are package-visible, so the test driver fills them and clicks
     * OK directly.
     */
    JTextField userField = new JTextField(15);
    JPasswordField passwordField = new JPasswordField(15);
    JButton okBtn = new JButton("OK");
    /**
     * Stays null until OK is pressed.
     */
    private String userName;

    public LoginDialog(Frame owner, boolean modal) {
        super(owner, "Login", modal);
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("User Name:"));
        fields.add(userField);
        fields.add(new JLabel("Password:"));
        fields.add(passwordField);

        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the user name is copied here; getPassword reads the password field each
                // time it is called.
                userName = userField.getText();
                dispose();
            }
        });
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        // Enter in either field presses OK.
        getRootPane().setDefaultButton(okBtn);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        // A new String is built from the field's char array on every call.
        return new String(passwordField.getPassword());
    }
}
