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
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import com.smattme.MysqlExportService;

public class DbBackupPanel extends JPanel {

    private final File BACKUP_DIRECTORY = new File("Backup");

    private FilenameFilter ZIP_FILTER = new FilenameFilter() {
        public boolean accept(final File dir, final String name) {
            return name.endsWith(".zip");
        }
    };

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
                backup.setEnabled(false);
                doBackup(backup);
            }
        });
        wigToolBar.add(new JLabel(" "));
        wigToolBar.add(backup);

        tableModel = new DefaultTableModel() {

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
        tableModel.addColumn("Backup File");
        tableModel.addColumn("Date");
        tableModel.addColumn("Size (KB)");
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
        tableModel.setRowCount(0);
        File[] files = BACKUP_DIRECTORY.listFiles(ZIP_FILTER);
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed()); // newest first
            for (File f : files) {
                tableModel.addRow(new Object[]{f.getName(), new Date(f.lastModified()), (f.length() + 1023) / 1024});
            }
        }
        myTable.packAll();
    }

    // doBackup method used for the same export as the application exit, on a worker thread
    private void doBackup(final WebButton backup) {
        final WebProgressDialog progress = TilesAppHomeFrame.STOCK_HOME_FRAME.progress;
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!BACKUP_DIRECTORY.exists()) {
                    BACKUP_DIRECTORY.mkdir();
                }
                Properties properties = new Properties();
                properties.setProperty("DB_NAME", ToolProperties.CLIENT_DB);
                properties.setProperty("DB_USERNAME", ToolProperties.CLIENT_USER);
                properties.setProperty("DB_PASSWORD", ToolProperties.CLIENT_PASS);
                String url = "jdbc:mysql://" + ToolProperties.CLIENT_HOST + ":" + ToolProperties.CLIENT_PORT + "/" + ToolProperties.CLIENT_DB;
                properties.setProperty("JDBC_CONNECTION_STRING", url);
                properties.setProperty("TEMP_DIR", BACKUP_DIRECTORY.getAbsolutePath());
                properties.setProperty("PRESERVE_GENERATED_ZIP", "true");
                final MysqlExportService mysqlExportService = new MysqlExportService(properties);
                Exception error = null;
                try {
                    mysqlExportService.export();
                } catch (IOException | SQLException | ClassNotFoundException ex) {
                    error = ex;
                }
                final Exception failure = error;
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (progress != null) {
                            progress.setVisible(false);
                        }
                        backup.setEnabled(true);
                        if (failure != null) {
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(failure, "Could not create the backup", 0);
                        } else {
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
