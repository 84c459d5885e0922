/*
 * Shows the application's log files: a table of the files in the logs folder, newest first, and
 * beneath it the full text of whichever file is selected. Its two static helpers build a read-only
 * name/date/size table model and fill it from any folder with any file filter. The selection
 * listener maps the chosen table row back to its model row to find the file name.
 */
package tile.app.ui;

import com.alee.laf.panel.WebPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebTextArea;
import valbezo.app.util.TableRowUtilities;

public class LogArchivePanel extends JPanel {

    // the log4j configuration writes logs/tileapp.log, rolled daily to tileapp.log.yyyy-MM-dd
    private final File LOG_DIRECTORY = new File("logs");

    /**
     * Three columns: file name, last-modified Date and size in KB.
     */
    private DefaultTableModel tableModel;
    private MyTable myTable = new MyTable();
    private MyWebTextArea logTextArea = new MyWebTextArea(0);

    public LogArchivePanel() {
        defaultSettings();
    }

    private void defaultSettings() {
        WebPanel logPanel = new WebPanel();
        logPanel.setLayout(new BorderLayout());

        tableModel = fileTableModel("Log File");
        myTable.setName("Log");
        myTable.setModel(tableModel);
        JScrollPane tableScrollPane = new JScrollPane(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);

        // show the text of the selected log file
        logTextArea.setEditable(false);
        logTextArea.setLineWrap(false);
        myTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events of a selection change and any event that leaves no
                // row selected.
                if (!e.getValueIsAdjusting() && myTable.getSelectedRow() >= 0) {
                    // The view row is converted to a model row because the table can be sorted;
                    // column 0 holds the file name, which is resolved inside the logs folder.
                    int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    File logFile = new File(LOG_DIRECTORY, (String) tableModel.getValueAt(row, 0));
                    try {
                        // Reads the whole file into memory and decodes it with the platform's
                        // default charset.
                        logTextArea.setText(new String(Files.readAllBytes(logFile.toPath())));
                    } catch (IOException ex) {
                        logTextArea.setText("Could not read " + logFile.getAbsolutePath() + " : " + ex.getMessage());
                    }
                    // Moves the caret to the start so the text is shown from its first line.
                    logTextArea.setCaretPosition(0);
                }
            }
        });

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScrollPane, new JScrollPane(logTextArea));
        splitPane.setDividerLocation(180);
        logPanel.add(splitPane, BorderLayout.CENTER);
        // File::isFile leaves subdirectories out of the list.
        listFiles(tableModel, LOG_DIRECTORY, File::isFile);
        myTable.packAll();

        setLayout(new BorderLayout());
        add(logPanel);
        repaint();
    }

    // fileTableModel method used for the read-only name/date/size table of a folder's files, also by DbBackupPanel
    static DefaultTableModel fileTableModel(String nameColumn) {
        // No cell can be edited, and the Date and Long column classes make those columns sort and
        // render as dates and numbers.
        DefaultTableModel model = new DefaultTableModel() {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int col) {
                if (col == 1) {
                    return Date.class;
                } else if (col == 2) {
                    return Long.class;
                }
                return String.class;
            }
        };
        model.addColumn(nameColumn);
        model.addColumn("Date");
        model.addColumn("Size (KB)");
        return model;
    }

    // listFiles method used for showing the accepted files of a folder, newest first
    static void listFiles(DefaultTableModel model, File directory, FileFilter filter) {
        // Clears old rows first, so calling it again replaces the list.
        model.setRowCount(0);
        File[] files = directory.listFiles(filter);
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // table empty.
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (File f : files) {
                // Sizes round up to whole KB: 0 bytes gives 0, 1 byte gives 1, 1024 bytes gives 1,
                // and 1025 bytes gives 2.
                model.addRow(new Object[]{f.getName(), new Date(f.lastModified()), (f.length() + 1023) / 1024});
            }
        }
    }
}
