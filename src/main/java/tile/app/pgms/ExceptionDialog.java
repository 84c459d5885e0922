/*
 * Builds a modal error dialog over the home frame: a bold message with an error icon on top, the
 * full stack trace in a scroll pane in the middle and a Close button below.
 */
package tile.app.pgms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import valbezo.app.component.MyWebButton;
import valbezo.app.util.GlobalUse;
import tile.app.ui.TilesAppHomeFrame;

/**
 * Modal dialog showing an unexpected error: its message and stack trace.
 */
public class ExceptionDialog extends JDialog {

    public ExceptionDialog(String title, String message, Throwable ex) {
        // true makes the dialog modal, so setVisible(true) blocks its caller until Close or the
        // window's close button disposes it.
        super(TilesAppHomeFrame.STOCK_HOME_FRAME, title, true);

        // A null message falls back to the exception's toString. ex itself must not be null,
        // because its trace is printed below.
        JTextArea messageArea = new JTextArea(message == null ? ex.toString() : message);
        messageArea.setEditable(false);
        messageArea.setOpaque(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        GlobalUse.setBoldFont(messageArea);
        JPanel messagePanel = new JPanel(new BorderLayout(10, 0));
        messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        messagePanel.add(new JLabel(GlobalUse.getIcon("noti_err.png")), BorderLayout.WEST);
        messagePanel.add(messageArea);

        StringWriter trace = new StringWriter();
        // The trace is captured as text through a StringWriter instead of going to standard error.
        ex.printStackTrace(new PrintWriter(trace));
        JTextArea traceArea = new JTextArea(trace.toString());
        traceArea.setEditable(false);
        // Caret at 0 keeps the scroll pane at the first trace line rather than the end.
        traceArea.setCaretPosition(0);

        MyWebButton closeButton = new MyWebButton();
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);

        add(messagePanel, BorderLayout.NORTH);
        add(new JScrollPane(traceArea), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 420);
        setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
    }
}
