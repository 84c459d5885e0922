/*
 * Shows a "Backup Now" toolbar button above a table of the .zip files found in the Backup
 * directory. A click disables the button and runs a MysqlExportService, built by
 * TilesAppHomeFrame.newBackupService, on a background thread. The home frame's shared progress
 * dialog is shown while it runs, if that dialog exists. The result is handled back on the event
 * thread. There the dialog is hidden and the button re-enabled, then a failure is reported or the
 * file list is reloaded and the zip path announced.
 */
package tile.app.ui;

import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.toolbar.ToolbarStyle;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.extended.window.WebProgressDialog;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import com.smattme.MysqlExportService;

public class DbBackupPanel extends JPanel {

    /**
     * A relative path, so the directory resolves against the process working directory.
     */
    private final File BACKUP_DIRECTORY = new File("Backup");

    private DefaultTableModel tableModel;
    private MyTable myTable = new MyTable();

    public DbBackupPanel() {
        defaultSettings();
    }

    private void defaultSettings() {
        WebPanel backupPanel = new WebPanel();
        backupPanel.setLayout(new BorderLayout());

        final WebToolBar wigToolBar = new WebToolBar(SwingConstants.HORIZONTAL);
        wigToolBar.setFloatable(false);
        wigToolBar.setToolbarStyle(ToolbarStyle.standalone);
        backupPanel.add(wigToolBar, BorderLayout.NORTH);

        // This code construct the backup action
        final WebButton backup = GlobalUse.toolButton("app_save.png");
        backup.setText("Backup Now");
        backup.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Disabling first keeps a second export from starting until the completion handler
                // re-enables the button.
                backup.setEnabled(false);
                doBackup(backup);
            }
        });
        wigToolBar.add(new JLabel(" "));
        wigToolBar.add(backup);

        // Table model and file listing come from LogArchivePanel helpers, with a single "Backup
        // File" heading.
        tableModel = LogArchivePanel.fileTableModel("Backup File");
        myTable.setName("Backup");
        myTable.setModel(tableModel);
        JScrollPane scrollPane = new JScrollPane(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
        backupPanel.add(scrollPane, BorderLayout.CENTER);
        loadBackupFiles();

        setLayout(new BorderLayout());
        add(backupPanel);
        repaint();
    }

    // loadBackupFiles method used for listing the zips of the Backup directory
    private void loadBackupFiles() {
        // The suffix test is case-sensitive, so only names ending in lowercase ".zip" are listed.
        LogArchivePanel.listFiles(tableModel, BACKUP_DIRECTORY, f -> f.getName().endsWith(".zip"));
        myTable.packAll();
    }

    // doBackup method used for the same export as the application exit, on a worker thread
    private void doBackup(final WebButton backup) {
        final WebProgressDialog progress = TilesAppHomeFrame.STOCK_HOME_FRAME.progress;
        // When the frame has no progress dialog, the export still runs, just without visible
        // progress.
        if (progress != null) {
            progress.setTitle("Database Backup");
            progress.getTitleLabel().setText("Database backup in progress");
            progress.setProgressText("Please wait...");
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    progress.setVisible(true);
                }
            });
        }
        // The export runs off the event thread so the window keeps repainting while it works.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MysqlExportService mysqlExportService = TilesAppHomeFrame.newBackupService();
                Exception error = null;
                try {
                    mysqlExportService.export();
                } catch (IOException | SQLException | ClassNotFoundException ex) {
                    error = ex;
                }
                // Copied into a final local so the anonymous Runnable below can capture it.
                final Exception failure = error;
                // All Swing updates are posted back to the event thread.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (progress != null) {
                            progress.setVisible(false);
                        }
                        backup.setEnabled(true);
                        if (failure != null) {
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(failure, "Could not create the backup", 0);
                        } else {
                            // Reloading lists the newly generated zip alongside the older ones.
                            loadBackupFiles();
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                                    "Backup saved to <b>" + mysqlExportService.getGeneratedZipFile().getAbsolutePath() + "</b>", 1);
                        }
                    }
                });
            }
        }, "Backup").start();
    }
}
