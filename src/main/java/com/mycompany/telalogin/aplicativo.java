package com.mycompany.telalogin;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The main window, open for the whole workday; MonitorDeAtividade follows its focus.
 */
public class aplicativo extends JFrame {

    public aplicativo() {
        super("Expediente");
        add(new JLabel("Seu expediente está sendo monitorado.", SwingConstants.CENTER));
        setSize(400, 150);
        setLocationRelativeTo(null);
    }
}
