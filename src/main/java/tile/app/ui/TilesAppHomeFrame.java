/*
 * Main window of a desktop sales and stock program. main builds the frame on the event thread, and
 * the constructor lays out a centre page area framed by left, right and bottom toolbars, then
 * shows a welcome page and a login pop-over. Every page change goes through loadActionPanel: it
 * asks before discarding an unsaved order, shows a modal progress dialog on one thread while a
 * second thread builds the page on the event thread, and then closes the dialog. showNotification
 * reports results through popups and the log. On close, doApplicationExit repeats the order check,
 * asks for confirmation, exports the database to Backup, and exits once the export thread sets
 * isBackup.
 */
package tile.app.ui;

import com.alee.extended.panel.CenterPanel;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.window.WebProgressDialog;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotificationPopup;
import com.alee.utils.ThreadUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.sf.component.panel.TitlePanel;

import org.apache.log4j.Logger;

import com.smattme.MysqlExportService;
import tile.app.model.HibernateUtil;
import tile.app.pgms.AppToolBar;
import tile.app.pgms.ExceptionDialog;

/**
 * STOCK_HOME_FRAME is assigned once in main and is the parent of every confirmation and progress
 * dialog this class opens, so it must be set before any of them is shown.
 */
public class TilesAppHomeFrame extends javax.swing.JFrame {

    public static TilesAppHomeFrame STOCK_HOME_FRAME;  // global object of TilesAppHomeFrame Class
    /**
     * This class never reads this flag. Each page-load progress thread resets it to false, and it
     * is set to true when that progress dialog fires windowClosed.
     */
    public static boolean STOP_SQL_PROGRESS = false;

    /**
     * Holds the most recent progress dialog, which every loadActionPanel call replaces. It stays
     * null until the first page-load thread creates one, and doApplicationExit reuses it for the
     * closing message.
     */
    public WebProgressDialog progress;
    /**
     * Title of the page last requested. It is compared case-insensitively with four fixed
     * order-page titles to decide whether an unsaved order must be confirmed, and with the new
     * title to skip reloading the same page. It starts empty, so the first load always goes ahead.
     */
    private String lastPanelTitle = "";
    private Logger logger = null;
    /**
     * Last popup built by showNotification, kept so showLastNotification can show it again. It is
     * null until showNotification has run once.
     */
    private WebNotificationPopup notificationPopup;
    /**
     * The page inside the centre TitlePanel. Its runtime type decides which closePopup runs before
     * it is replaced and which page the roll-print button acts on.
     */
    private javax.swing.JPanel myCurrentPanel;
    /**
     * Static map created once with Integer keys and Object array values; no code in this class
     * reads or writes it.
     */
    public static final HashMap<Integer, Object[]> CART_ITEMS = new HashMap<>();
    /**
     * Set to true by the exit thread once the export attempt ends, whether it succeeded or failed.
     * The wait loop in doApplicationExit polls it before exiting.
     */
    private boolean isBackup = false;

    // constructor of TilesAppHomeFrame Class
    public TilesAppHomeFrame() {
        // initComponents must run first because defaultSettings casts and attaches the components
        // it creates. The logger is assigned before defaultSettings so that notifications raised
        // during startup can log.
        initComponents();
        logger = Logger.getLogger(TilesAppHomeFrame.class);
        // UIManager defaults are read when a component installs its UI, so these entries affect
        // the combo boxes and titled borders in pages built later, including the welcome page
        // loaded by defaultSettings.
        uiManagerSettings(); //UIManager settings
        defaultSettings();   //Default settings
    }

    // initComponents method used for intializing the main panel components
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The root panel paints its background through GlobalUse.paintBackground instead of
        // calling super.paintComponent, and it holds all three toolbars and the page area.
        rootPanel = new javax.swing.JPanel(){
            @Override
            protected void paintComponent(Graphics g) {
                GlobalUse.paintBackground(g, rootPanel);
            }
        };
        // The three toolbars start empty. defaultSettings fills them through AppToolBar: jToolBar1
        // on the left, jToolBar2 on the right, and jToolBar3 along the bottom.
        jToolBar1 = new MyWebToolBar();
        // jPanel1 is the page host. Its contents are replaced on every loadActionPanel call, and
        // it paints the same background as the root panel.
        jPanel1 = new WebPanel(){
            @Override
            protected void paintComponent(Graphics g) {
                GlobalUse.paintBackground(g,this);
            }
        };
        jToolBar2 = new MyWebToolBar();
        jToolBar3 = new MyWebToolBar();

        // With DO_NOTHING_ON_CLOSE the close button only fires the windowClosing listener added in
        // main. That lets doApplicationExit ask questions and run the backup before the process
        // ends.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar1.setRollover(false);

        // This group layout is only a placeholder with a 55 pixel minimum height. loadActionPanel
        // swaps it for a BorderLayout when the first page is added.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 55, Short.MAX_VALUE)
        );

        jToolBar2.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar2.setRollover(false);

        jToolBar3.setRollover(false);

        javax.swing.GroupLayout rootPanelLayout = new javax.swing.GroupLayout(rootPanel);
        rootPanel.setLayout(rootPanelLayout);
        // Horizontal layout: the left toolbar has a fixed width of 70 pixels, then a 2 pixel gap,
        // then a stretching centre column (page above bottom toolbar), another 2 pixel gap, and
        // the right toolbar at a fixed 70 pixels.
        rootPanelLayout.setHorizontalGroup(
            rootPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(rootPanelLayout.createSequentialGroup()
                    .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(2, 2, 2)
                    .addGroup(rootPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jToolBar3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(2, 2, 2)
                    .addComponent(jToolBar2, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        // Vertical layout: after a 7 pixel top gap, the centre column gives the page all spare
        // height, then a 2 pixel gap and the bottom toolbar at a fixed 25 pixels. Both side
        // toolbars stretch to the full height.
        rootPanelLayout.setVerticalGroup(
            rootPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(rootPanelLayout.createSequentialGroup()
                    .addGap(7, 7, 7)
                    .addGroup(rootPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(rootPanelLayout.createSequentialGroup()
                            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGap(2, 2, 2)
                            .addComponent(jToolBar3, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addComponent(jToolBar1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jToolBar2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                )
        );

        // This content-pane layout lasts only until defaultSettings installs a BorderLayout and
        // re-adds rootPanel.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(rootPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(rootPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack sizes the frame to its preferred size. main then sets 900 by 600, and the task
        // queued in defaultSettings finally maximises it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The look and feel is installed before any component exists so that every component picks it
     * up. If it fails, the error is logged and startup continues with the default look.
     */
    public static void main(String args[]) {
        try {
            javax.swing.UIManager.setLookAndFeel(new WebLookAndFeel());
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(TilesAppHomeFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        // amounts are formatted as text and read back by Double.parseDouble, which takes only a '.' decimal point;
        // set after the look and feel, whose language manager sets the default locale
        Locale.setDefault(Locale.Category.FORMAT, Locale.ENGLISH);
        // The frame is built on the event thread. While its constructor runs, the page build that
        // loadActionPanel posts with invokeAndWait cannot start, so it runs after this runnable
        // returns.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                STOCK_HOME_FRAME = new TilesAppHomeFrame();
                // Closing the window goes to doApplicationExit, which may refuse. Iconify and
                // deiconify are overridden with empty bodies.
                STOCK_HOME_FRAME.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {  // when the user pressed the close button of the main panel
                        STOCK_HOME_FRAME.doApplicationExit();
                    }

                    @Override
                    public void windowIconified(WindowEvent e) {
                    }

                    @Override
                    public void windowDeiconified(WindowEvent e) {
                    }
                });
                // These settings apply after the constructor has already queued its startup task,
                // and that task later maximises the frame.
                STOCK_HOME_FRAME.setTitle(ToolProperties.TOOL_TITLE);
                STOCK_HOME_FRAME.setIconImage(GlobalUse.getImage("desktop.png"));
                STOCK_HOME_FRAME.setSize(900, 600);
                STOCK_HOME_FRAME.setLocationRelativeTo(null);
                STOCK_HOME_FRAME.setVisible(true);
            }
        });
    }

    // defaultSettings method used for intializing the defaultSettings for main panel
    private void defaultSettings() {
        // JFrame forwards setLayout and add to its content pane, so this replaces the group layout
        // from initComponents with a BorderLayout and places rootPanel in its centre.
        setLayout(new BorderLayout());
        // The cast holds because initComponents creates jPanel1 as a WebPanel. The margin adds 3
        // pixels above the page only.
        WebPanel wp = (WebPanel) jPanel1;
        wp.setMargin(3, 0, 0, 0);
        add(rootPanel);
        repaint();
        revalidate();
        // toolBar is final so the queued startup task can open the login pop-over and change
        // component status on the same instance.
        final AppToolBar toolBar = new AppToolBar();
        toolBar.addLeftToolBar((MyWebToolBar) jToolBar1);
        toolBar.addRightToolBar((MyWebToolBar) jToolBar2);
        toolBar.addBottomToolBar((MyWebToolBar) jToolBar3);
        // run() is called directly, so this body runs on the current thread rather than a new one.
        // During construction that is the event thread, which the 300 ms sleep blocks. The
        // MoreSettingsPanel reference is not stored.
        new Runnable() {
            @Override
            public void run() {
                new MoreSettingsPanel();
                ThreadUtils.sleepSafely(300);
                // The String "home" equals none of the Class objects tested in loadActionPanel, so
                // it falls to the else branch and shows setHomePanel. lastPanelTitle is still
                // empty, so no guard stops this first load.
                loadActionPanel("home", "Welcome to " + ToolProperties.TOOL_TITLE + "...", "home_1.png", null);
            }
        }.run();
        // This task is queued behind the constructor. On the event thread it sleeps another
        // second, opens the login pop-over, calls changeComponentStatus(false), closes any
        // progress dialog, and maximises the frame. OR-ing in MAXIMIZED_BOTH keeps the other state
        // bits.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleepSafely(1000);
                toolBar.showLoginPopOver(200L);
                toolBar.changeComponentStatus(false);
                // progress can still be null here if the page-load thread has not yet created its
                // dialog.
                if (progress != null) {
                    progress.setVisible(false);
                    progress.dispose();
                }
                setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
            }
        });
    }

    // setHomePanel method used for set the home background image
    public javax.swing.JPanel setHomePanel() {
        // Each call returns a new panel that loads the image on every paint and stretches it to
        // the panel's full size, without keeping the aspect ratio.
        javax.swing.JPanel myHomePanel = new javax.swing.JPanel() {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                Dimension fSize = getSize();
                int w = (int) fSize.getWidth();
                int h = (int) fSize.getHeight();
                Image logoImage = GlobalUse.getImage("ecommerce.jpg");
                g2.drawImage(logoImage, 0, 0, w, h, this);
            }
        };
        return myHomePanel;
    }

    // loadActionPanel method used for loading the action panel which is other than home panel
    public void loadActionPanel(Object className, final String title, final String icon, final Object arg1) {
        // Leaving one of the four order pages with work in progress needs a confirmation. For
        // example, a Sales Order table with 2 rows asks, and a No keeps the current page.
        // Confirming clears stock on three of these pages, while Pre-Order Booking only asks. Each
        // cast assumes myCurrentPanel matches the recorded title.
        if (lastPanelTitle.equalsIgnoreCase("Pre-Order Booking")) {
            final PreOrderViewPanel orderPanel = (PreOrderViewPanel) myCurrentPanel;
            if (orderPanel.myTable.getRowCount() > 0) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                // Only YES_OPTION, which is 0, continues. No, or closing the dialog (which returns
                // -1), leaves the current page in place.
                if (option != 0) {
                    return;
                }
            }
        } else if (lastPanelTitle.equalsIgnoreCase("Sales Order")) {
            final SalesOrderViewPanel orderPanel = (SalesOrderViewPanel) myCurrentPanel;
            if (orderPanel.myTable.getRowCount() > 0) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                if (option != 0) {
                    return;
                }
                orderPanel.clearMyStock();
            }
        } else if (lastPanelTitle.equalsIgnoreCase("Update Sales Order")) {
            final OrderViewPanel orderPanel = (OrderViewPanel) myCurrentPanel;
            if (orderPanel.myTable.getRowCount() > 0) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                if (option != 0) {
                    return;
                }
                orderPanel.clearMyStock();
            }
        } else if (lastPanelTitle.equalsIgnoreCase("Quick Sales")) {
            final QuickSalePanel orderPanel = (QuickSalePanel) myCurrentPanel;
            // The threshold is more than one row group, so a Quick Sales page with a single group
            // is treated as having nothing to lose.
            if (orderPanel.rowGrps.size() > 1) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                if (option != 0) {
                    return;
                }
                orderPanel.clearMyStock();
            }
        } else if (title.equalsIgnoreCase(lastPanelTitle)) {
            return;
        }
        // The latch is released when the progress dialog opens or its setup throws. openPanel
        // waits on it before hiding the dialog, so the dialog is never hidden before it appears,
        // which would leave it showing once its delayed setVisible(true) ran.
        final CountDownLatch progressShown = new CountDownLatch(1);
        // setVisible(true) on this modal dialog blocks this thread until the dialog is hidden. So
        // the decoration flag is restored only after the page load closes the dialog.
        final Thread startProgress = new Thread(new Runnable() {
            public void run() {
                try {
                    STOP_SQL_PROGRESS = false;
                    // Dialog decoration is turned on only while this dialog is created, and the
                    // earlier global setting is put back afterwards.
                    boolean decorateFrames = WebLookAndFeel.isDecorateDialogs();
                    WebLookAndFeel.setDecorateDialogs(true);
                    progress = new WebProgressDialog(STOCK_HOME_FRAME, "Page loading in progress");
                    progress.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowOpened(WindowEvent e) {
                            progressShown.countDown();
                        }

                        @Override
                        public void windowClosed(WindowEvent e) {
                            // windowClosed fires after dispose, so every way the dialog can end
                            // sets STOP_SQL_PROGRESS.
                            STOP_SQL_PROGRESS = true;
                        }

                        @Override
                        public void windowClosing(WindowEvent e) {
                            // Closing from the title bar disposes the dialog only while it is both
                            // active and visible.
                            if (progress.isActive() && progress.isVisible()) {
                                progress.dispose();
                            }
                        }
                    });
                    progress.setLocationRelativeTo(STOCK_HOME_FRAME);
                    progress.getTitleLabel().setText(title);
                    progress.setIndeterminate(true);
                    progress.setProgressText("Please wait...");
                    progress.setModal(true);
                    progress.setIconImage(GlobalUse.getImage("busy.png"));
                    progress.setVisible(true);
                    WebLookAndFeel.setDecorateDialogs(decorateFrames);
                } catch (Exception exception) {
                    // Releasing the latch on failure keeps openPanel from waiting forever. A
                    // second countDown after windowOpened is harmless because the count stays at
                    // zero.
                    progressShown.countDown();
                }
            }
        }, "Performer");
        ThreadUtils.sleepSafely(10);
        startProgress.start();
        // openPanel builds the page on the event thread through invokeAndWait, blocking until the
        // new page is in place, and then tears down the progress dialog.
        Thread openPanel = new Thread(new Runnable() {
            public void run() {
                // The title is recorded before the build, so a build that throws still counts as
                // the current page for later guards.
                lastPanelTitle = title;
                ThreadUtils.sleepSafely(50);
                try {
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            // The outgoing page's closePopup runs only for the types listed.
                            // LogArchivePanel, DbBackupPanel, MoreFeatureTabPanel, PicturePanel
                            // and the home panel are replaced without it.
                            if (myCurrentPanel instanceof CompanyViewPanel) {
                                CompanyViewPanel oldPanel = (CompanyViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof ProductViewPanel) {
                                ProductViewPanel oldPanel = (ProductViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof PlaceViewPanel) {
                                PlaceViewPanel oldPanel = (PlaceViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof CustomerViewPanel) {
                                CustomerViewPanel oldPanel = (CustomerViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof PreOrderViewPanel) {
                                PreOrderViewPanel oldPanel = (PreOrderViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof LedgerViewPanel) {
                                LedgerViewPanel oldPanel = (LedgerViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof ProductSearchPanel) {
                                ProductSearchPanel oldPanel = (ProductSearchPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof DispatchedViewPanel) {
                                DispatchedViewPanel oldPanel = (DispatchedViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof SalesOrderViewPanel) {
                                SalesOrderViewPanel oldPanel = (SalesOrderViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof OrderViewPanel) {
                                OrderViewPanel oldPanel = (OrderViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof AdminViewPanel) {
                                AdminViewPanel oldPanel = (AdminViewPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof QuickSalePanel) {
                                QuickSalePanel oldPanel = (QuickSalePanel) myCurrentPanel;
                                oldPanel.closePopup();
                            } else if (myCurrentPanel instanceof SalesCartPanel) {
                                SalesCartPanel oldPanel = (SalesCartPanel) myCurrentPanel;
                                oldPanel.closePopup();
                            }
                            // className is matched with equals against Class objects, so callers
                            // pass the class literal. Any other value yields the home panel, and
                            // only SalesOrderViewPanel receives arg1.
                            if (className.equals(CompanyViewPanel.class)) {
                                myCurrentPanel = new CompanyViewPanel();
                            } else if (className.equals(ProductViewPanel.class)) {
                                myCurrentPanel = new ProductViewPanel();
                            } else if (className.equals(PlaceViewPanel.class)) {
                                myCurrentPanel = new PlaceViewPanel();
                            } else if (className.equals(CustomerViewPanel.class)) {
                                myCurrentPanel = new CustomerViewPanel();
                            } else if (className.equals(PreOrderViewPanel.class)) {
                                myCurrentPanel = new PreOrderViewPanel();
                            } else if (className.equals(LedgerViewPanel.class)) {
                                myCurrentPanel = new LedgerViewPanel();
                            } else if (className.equals(ProductSearchPanel.class)) {
                                myCurrentPanel = new ProductSearchPanel();
                            } else if (className.equals(DispatchedViewPanel.class)) {
                                myCurrentPanel = new DispatchedViewPanel();
                            } else if (className.equals(SalesOrderViewPanel.class)) {
                                myCurrentPanel = new SalesOrderViewPanel(arg1);
                            } else if (className.equals(OrderViewPanel.class)) {
                                myCurrentPanel = new OrderViewPanel();
                            } else if (className.equals(LogArchivePanel.class)) {
                                myCurrentPanel = new LogArchivePanel();
                            } else if (className.equals(DbBackupPanel.class)) {
                                myCurrentPanel = new DbBackupPanel();
                            } else if (className.equals(AdminViewPanel.class)) {
                                myCurrentPanel = new AdminViewPanel();
                            } else if (className.equals(MoreFeatureTabPanel.class)) {
                                myCurrentPanel = new MoreFeatureTabPanel();
                            } else if (className.equals(PicturePanel.class)) {
                                myCurrentPanel = new PicturePanel();
                            } else if (className.equals(SalesCartPanel.class)) {
                                myCurrentPanel = new SalesCartPanel();
                            } else if (className.equals(QuickSalePanel.class)) {
                                myCurrentPanel = new QuickSalePanel();
                            } else {
                                myCurrentPanel = setHomePanel();
                            }
                            // The icon name is resolved under the classpath folder
                            // /tile/app/image/. For example, "home_1.png" becomes
                            // "/tile/app/image/home_1.png".
                            TitlePanel titlepanel = new TitlePanel(title, ToolProperties.ACTION_TITLE_THEME, myCurrentPanel, 3, "/tile/app/image/" + icon);
                            // Old contents are removed and a BorderLayout is set so the TitlePanel
                            // fills the host. validate and repaint are needed because the
                            // component tree changes after the frame is visible.
                            jPanel1.removeAll();
                            jPanel1.setLayout(new java.awt.BorderLayout());
                            jPanel1.add(titlepanel);
                            jPanel1.validate();
                            jPanel1.repaint();
                        }
                    });
                } catch (Exception e) {
                } finally {
                    // close the progress dialog whether or not the panel could be shown
                    try {
                        // This blocks until the dialog has opened or its setup failed, as
                        // described for the latch.
                        progressShown.await();
                    } catch (InterruptedException ie) {
                    }
                    // Hiding and disposing the dialog ends its modal setVisible call in the
                    // progress thread. Whatever that thread is still doing afterwards is handled
                    // below, and the dialog is disposed again in every case.
                    if (progress != null) {
                        progress.setVisible(false);
                        progress.dispose();
                        if (startProgress != null) {
                            try {
                                if (startProgress.isAlive()) {
                                    startProgress.stop();
                                }
                            } catch (Throwable e3) {
                            } finally {
                                progress.dispose();
                            }
                        }
                    }
                }
            }
        }, "Performer");
        // Both threads run on their own, so loadActionPanel returns at once and the caller cannot
        // tell when the page is ready.
        openPanel.start();
    }

    // showNotification method used for show any notification 
    public void showNotification(Exception ex, String message, int code) {
        // Each call builds a new popup, replacing the stored one, with a 3 second display time.
        // The code picks the icon, text and log level. Code 4, and any code outside 0 to 5, still
        // reaches the final show with no content set.
        notificationPopup = new WebNotificationPopup();
        notificationPopup.setDisplayTime(3000);
        notificationPopup.setFont(new Font(notificationPopup.getFont().getName(), Font.BOLD, 12));
        switch (code) {
            case 0: // error
                notificationPopup.setIcon(GlobalUse.getIcon("noti_err.png"));
                notificationPopup.setContent("<html><b>Error : </b> <br><font color='red'> " + message + "</font><br></html>");
                // With an exception, the error is logged as fatal and an ExceptionDialog with its
                // details is opened. With no exception, only an error entry is logged.
                if (ex != null) {
                    logger.fatal(ex.toString() + " ::: " + message);
                    ExceptionDialog exceptionDialog = new ExceptionDialog("Unexpected Software Error!", ex.getMessage(), ex);
                    exceptionDialog.setVisible(true);
                } else {
                    logger.error(message);
                }
                break;

            case 1: // success
                notificationPopup.setIcon(GlobalUse.getIcon("noti_succ.png"));
                notificationPopup.setContent("<html><b>Success : </b> <br><font color='5EA402'>" + message + "</font><br></html>");
                logger.info(message);
                break;
            case 2: // information
                notificationPopup.setIcon(NotificationIcon.information);
                notificationPopup.setContent("<html><b>Information : </b> <br> " + message + "<br></html>");
                logger.info(message);
                break;
            case 3: // warning
                notificationPopup.setIcon(GlobalUse.getIcon("noti_warn.png"));
                notificationPopup.setContent("<html><b>Warning : </b> <br><font color='orange'>" + message + "</font><br></html>");
                logger.warn(message);
                break;
            case 4: // logger
                logger.info(message);
                break;
            case 5: // roll print
                notificationPopup.setIcon(GlobalUse.getIcon("roll_print.png"));
                // The roll-print prompt stays for 10 seconds and is the only case that holds a
                // button and is not logged.
                notificationPopup.setDisplayTime(10000);
                MyWebLabel label = new MyWebLabel("Are you sure you want to take ");
                final MyWebButton button = new MyWebButton();
                button.setText("Roll Print?");
                button.setRolloverDecoratedOnly(true);
                button.setDrawFocus(false);
                button.setLeftRightSpacing(0);
                button.setBoldFont();
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The button acts on the page shown when it is clicked, not when the popup
                        // was made. Only dispatch and product pages print, and the popup is hidden
                        // either way.
                        if (myCurrentPanel instanceof DispatchedViewPanel) {
                            DispatchedViewPanel viewPanel = (DispatchedViewPanel) myCurrentPanel;
                            viewPanel.takeRollPrintOut();
                        } else if (myCurrentPanel instanceof ProductViewPanel) {
                            ProductViewPanel viewPanel = (ProductViewPanel) myCurrentPanel;
                            viewPanel.takeRollPrintOut();
                        }
                        notificationPopup.hidePopup();
                    }
                });
                CenterPanel centerPanel = new CenterPanel(button, false, true);
                notificationPopup.setContent(new GroupPanel(2, label, centerPanel));
                break;
        }
        // Every popup, whatever its code, is anchored to the right toolbar.
        NotificationManager.showNotification(jToolBar2, notificationPopup);
    }

    // showLastNotification method used for show last notification  
    public void showLastNotification() {
        // This shows the stored popup again without rebuilding it, so it needs an earlier
        // showNotification call.
        NotificationManager.showNotification(jToolBar2, notificationPopup);
    }

    // doApplicationExit method used for exits application
    private void doApplicationExit() {
        // While a page-load dialog is active and visible, the close button only closes that dialog
        // and exit stops. progress must already be set, which the startup page load normally
        // ensures.
        if (progress.isActive() && progress.isVisible()) {
            progress.dispose();
            return;
        }
        // This is the same unsaved-order guard as in loadActionPanel, and a No here cancels the
        // exit.
        if (lastPanelTitle.equalsIgnoreCase("Pre-Order Booking")) {
            final PreOrderViewPanel orderPanel = (PreOrderViewPanel) myCurrentPanel;
            if (orderPanel.myTable.getRowCount() > 0) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                if (option != 0) {
                    return;
                }
            }
        } else if (lastPanelTitle.equalsIgnoreCase("Sales Order")) {
            final SalesOrderViewPanel orderPanel = (SalesOrderViewPanel) myCurrentPanel;
            if (orderPanel.myTable.getRowCount() > 0) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                if (option != 0) {
                    return;
                }
                orderPanel.clearMyStock();
            }
        } else if (lastPanelTitle.equalsIgnoreCase("Update Sales Order")) {
            final OrderViewPanel orderPanel = (OrderViewPanel) myCurrentPanel;
            if (orderPanel.myTable.getRowCount() > 0) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                if (option != 0) {
                    return;
                }
                orderPanel.clearMyStock();
            }
        } else if (lastPanelTitle.equalsIgnoreCase("Quick Sales")) {
            final QuickSalePanel orderPanel = (QuickSalePanel) myCurrentPanel;
            if (orderPanel.rowGrps.size() > 1) {
                int option = WebOptionPane.showConfirmDialog(STOCK_HOME_FRAME, "Wish you confirm to cancel the order?", "Cofirmation", JOptionPane.YES_NO_OPTION);
                if (option != 0) {
                    return;
                }
                orderPanel.clearMyStock();
            }
        }
        // Dialog decoration is switched on only for the exit confirmation and restored right
        // after.
        boolean decorateFrames = WebLookAndFeel.isDecorateDialogs();
        WebLookAndFeel.setDecorateDialogs(true);
        int action = WebOptionPane.showConfirmDialog(this, "Wish you confirm to exit from E-Commerce Applications?", "Exit Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        WebLookAndFeel.setDecorateDialogs(decorateFrames);
        if (action == 0) {
            // The backup runs on its own thread. An export error is shown as an error notification
            // but does not stop the exit, because isBackup is set after either outcome. The last
            // progress dialog is then reused for the closing message.
            Thread closeIt = new Thread(new Runnable() {
                @Override
                public void run() {
                    MysqlExportService mysqlExportService = newBackupService();
                    try {
                        mysqlExportService.export();
                    } catch (IOException | SQLException | ClassNotFoundException ex) {
                        STOCK_HOME_FRAME.showNotification(ex, "Could not create the backup", 0);
                    }
                    isBackup = true;
                    progress.setTitle("App Closing....");
                    progress.getTitleLabel().setText("Thanks for using " + ToolProperties.TOOL_TITLE);
                    progress.setProgressText("Please wait...");
                    progress.setVisible(true);
                }
            });
            ThreadUtils.sleepSafely(30);
            closeIt.start();
            // This runnable is also run directly on the calling thread, the event thread when
            // closing from the window. After a 1 second sleep it polls isBackup without pausing,
            // then closes the Hibernate factory and ends the process with status 0.
            new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.sleepSafely(1000);
                    // wait until the backup thread has finished, then exit
                    while (true) {
                        System.out.println("wait...");
                        if (isBackup) {
                            HibernateUtil.closeFactory();
                            System.exit(0);
                        }
                    }
                }
            }.run();
        }
    }

    // newBackupService method used for the export of the whole database into Backup/, on exit and by DbBackupPanel
    static MysqlExportService newBackupService() {
        // Backup is relative to the working directory and is created on first use. The export is
        // package-private and static so it can run without a frame instance.
        File f = new File("Backup");
        if (!f.exists()) {
            f.mkdir();
        }

        Properties properties = new Properties();
        properties.setProperty("DB_NAME", ToolProperties.CLIENT_DB);
        properties.setProperty("DB_USERNAME", ToolProperties.CLIENT_USER);
        properties.setProperty("DB_PASSWORD", ToolProperties.CLIENT_PASS);
        String url = "jdbc:mysql://" + ToolProperties.CLIENT_HOST + ":" + ToolProperties.CLIENT_PORT + "/" + ToolProperties.CLIENT_DB;
        properties.setProperty("JDBC_CONNECTION_STRING", url);
        properties.setProperty("TEMP_DIR", f.getAbsolutePath());
        properties.setProperty("PRESERVE_GENERATED_ZIP", "true");
        return new MysqlExportService(properties);
    }

    // uiManagerSettings method used for UIManager settings
    private void uiManagerSettings() {
        // These entries change global defaults, so every combo box and titled border created
        // afterwards, in any page, uses these colours and borders.
        UIManager.put("ComboBox.foreground", Color.BLACK);
        UIManager.put("ComboBox.background", ToolProperties.COMPONENT_BACK_COLOR);
        UIManager.put("ComboBox.selectionForeground", Color.BLACK);
        UIManager.put("ComboBox.selectionBackground", ToolProperties.COMPONENT_FOREGROUND);
        UIManager.put("ComboBox.buttonDarkShadow", Color.decode("#FFFF68"));
        UIManager.put("ComboBox.buttonBackground", ToolProperties.COMPONENT_BACK_COLOR);
        UIManager.put("ComboBox.buttonHighlight", ToolProperties.COMPONENT_FOREGROUND);
        UIManager.put("ComboBox.buttonShadow", ToolProperties.COMPONENT_BACK_COLOR);
        UIManager.put("ComboBox.border", BorderFactory.createLineBorder(ToolProperties.COMPONENT_FOREGROUND));
        UIManager.put("ComboBox.editorBorder", BorderFactory.createLineBorder(ToolProperties.COMPONENT_FOREGROUND));
        UIManager.put("TitledBorder.titleColor", ToolProperties.COMPONENT_FOREGROUND);
        UIManager.put("TitledBorder.border", BorderFactory.createEmptyBorder());
    }

    // <editor-fold defaultstate="collapsed" desc="creating variables">
    private javax.swing.JPanel jPanel1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JToolBar jToolBar3;
    private javax.swing.JPanel rootPanel;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>

}
