/*
 * Builds the home frame's left, right and bottom tool bars and keeps the login state that decides
 * which of their buttons work. Each screen button asks the home frame to load a panel class. Every
 * button made through screenButton, plus Home and Last Notification, is tracked in screenButtons;
 * the Users, Database Backup and Log Archive buttons are tracked in adminButtons as well. The
 * login link opens a pop-over that checks the user against Stockadmin rows and writes the user
 * into ToolProperties, after which changeComponentStatus enables the tracked buttons. Logout
 * clears those values, disables the buttons and asks for a login again.
 */
package tile.app.pgms;

import com.alee.extended.image.WebImage;
import com.alee.extended.layout.ToolbarLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.managers.tooltip.TooltipManager;
import com.alee.utils.ThreadUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebLinkLabel;
import valbezo.app.component.MyWebPasswordField;
import valbezo.app.component.MyWebTextField;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;
import tile.app.ui.AdminViewPanel;
import tile.app.ui.CompanyViewPanel;
import tile.app.ui.CustomerViewPanel;
import tile.app.ui.DbBackupPanel;
import tile.app.ui.DispatchedViewPanel;
import tile.app.ui.LedgerViewPanel;
import tile.app.ui.LogArchivePanel;
import tile.app.ui.MoreFeatureTabPanel;
import tile.app.ui.OrderViewPanel;
import tile.app.ui.PicturePanel;
import tile.app.ui.PlaceViewPanel;
import tile.app.ui.PreOrderViewPanel;
import tile.app.ui.ProductSearchPanel;
import tile.app.ui.ProductViewPanel;
import tile.app.ui.QuickSalePanel;
import tile.app.ui.SalesCartPanel;
import tile.app.ui.SalesOrderViewPanel;
import tile.app.ui.TilesAppHomeFrame;

// AppToolBar class fills the three bars of the home frame and keeps the login of the user
public class AppToolBar {

    /**
     * Only buttons already built when changeComponentStatus runs are switched by it, so the
     * add...ToolBar methods have to run first.
     */
    private final List<JButton> screenButtons = new ArrayList<JButton>(); // every button but login and exit
    /**
     * Each entry is also in screenButtons; membership here is tested with contains to decide
     * whether a non-administrator may use the button.
     */
    private final List<JButton> adminButtons = new ArrayList<JButton>();  // screens only an administrator opens
    /**
     * Its text flips between Login and Logout, but the click handler decides by
     * ToolProperties.STOCK_ADMIN_USERNAME, not by the text.
     */
    private final MyWebLinkLabel loginLink;
    private final MyWebLabel userLabel;
    /**
     * The one open login pop-over; each showLoginPopOver call replaces it, and its close button or
     * a successful login disposes it.
     */
    private WebPopOver loginPopOver;

    // constructor of AppToolBar Class
    public AppToolBar() {
        loginLink = new MyWebLinkLabel("Login");
        loginLink.setLink(new Runnable() {
            @Override
            public void run() {
                // A null user name means nobody is logged in, so a click asks for a login with no
                // delay; otherwise the same click logs out.
                if (ToolProperties.STOCK_ADMIN_USERNAME == null) {
                    showLoginPopOver(0L);
                } else {
                    doLogout();
                }
            }
        });
        userLabel = new MyWebLabel();
    }

    // addLeftToolBar method used for the sales screens
    public void addLeftToolBar(MyWebToolBar toolBar) {
        setVerticalLayout(toolBar);
        // Labels use <br> because screenButton wraps them in HTML, so "Quick<br>Sales" shows on
        // two centered lines. The first three arguments are the label and the two icons; the last
        // three are what loadActionPanel receives.
        toolBar.add(screenButton("Quick<br>Sales", "app_sale.png", "app_sale1.png", QuickSalePanel.class, "Quick Sales", "sale_1.png"));
        toolBar.add(screenButton("Sales<br>Order", "app_cart.png", "app_cart1.png", SalesOrderViewPanel.class, "Sales Order", "paypal_1.png"));
        toolBar.add(screenButton("Update<br>Order", "app_ret.png", "app_ret1.png", OrderViewPanel.class, "Update Sales Order", "basket_1.png"));
        toolBar.add(screenButton("Pre-Order<br>Booking", "finished_1.png", null, PreOrderViewPanel.class, "Pre-Order Booking", "finished_1.png"));
        toolBar.add(screenButton("Sales<br>Cart", "cart_1.png", "cart_add.png", SalesCartPanel.class, "Sales Cart", "cart_1.png"));
        toolBar.add(screenButton("Dispatch", "app_file.png", "app_file1.png", DispatchedViewPanel.class, "Dispatch Order", "app_file.png"));
        toolBar.add(screenButton("Customer<br>Register", "app_hist.png", "app_hist1.png", LedgerViewPanel.class, "Customer Register", "app_hist.png"));
    }

    // addRightToolBar method used for the masters, the reports and the administrator screens
    public void addRightToolBar(MyWebToolBar toolBar) {
        setVerticalLayout(toolBar);
        toolBar.add(screenButton("Company", "app_stats.png", "app_stats1.png", CompanyViewPanel.class, "Company Details", "app_stats.png"));
        toolBar.add(screenButton("Product", "app_pie.png", "app_pie1.png", ProductViewPanel.class, "Product Details", "app_pie.png"));
        toolBar.add(screenButton("Place", "app_bal.png", "app_bal1.png", PlaceViewPanel.class, "Place Details", "app_bal.png"));
        toolBar.add(screenButton("Customer", "app_user.png", "app_user1.png", CustomerViewPanel.class, "Customer Details", "app_user.png"));
        toolBar.add(screenButton("Product<br>Search", "util_view.png", "roll_view.png", ProductSearchPanel.class, "Product Search", "util_view.png"));
        toolBar.add(screenButton("Gallery", "table.png", null, PicturePanel.class, "Gallery", "table.png"));
        toolBar.add(screenButton("More", "app_set.png", "app_set1.png", MoreFeatureTabPanel.class, "More Features", "app_set.png"));
        // The separator sets the three administrator screens apart from the rest.
        toolBar.addSeparator();
        // These are made through screenButton, so they are already in screenButtons; the loop adds
        // them to adminButtons as well, which keeps them disabled for a logged-in
        // non-administrator.
        for (MyWebButton button : new MyWebButton[]{
            screenButton("Users", "util_edit.png", "roll_edit.png", AdminViewPanel.class, "Users", "util_edit.png"),
            screenButton("Database<br>Backup", "app_save.png", "app_save1.png", DbBackupPanel.class, "Database Backup", "app_save.png"),
            screenButton("Log<br>Archive", "util_report.png", "roll_report.png", LogArchivePanel.class, "Log Archive", "util_report.png")}) {
            adminButtons.add(button);
            toolBar.add(button);
        }
    }

    // addBottomToolBar method used for home, login/logout, last notification and exit
    public void addBottomToolBar(MyWebToolBar toolBar) {
        // Home reloads the welcome panel the same way login and logout do.
        MyWebButton homeBtn = lineButton("Home");
        homeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadHome();
            }
        });
        // Home and Last Notification are tracked like screen buttons, so they are disabled while
        // nobody is logged in.
        screenButtons.add(homeBtn);
        toolBar.add(homeBtn);
        toolBar.addSeparator();
        // The login link and the user label are never put in screenButtons, so they stay active
        // whatever the login state.
        toolBar.add(loginLink);
        toolBar.add(userLabel);
        toolBar.addSeparator();

        MyWebButton notiBtn = lineButton("Last Notification");
        notiBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showLastNotification();
            }
        });
        screenButtons.add(notiBtn);
        toolBar.add(notiBtn);

        // Exit is not added to screenButtons, so it works even while nobody is logged in.
        MyWebButton exitBtn = lineButton("Exit");
        exitBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // the frame's own closing: confirm, backup, exit
                TilesAppHomeFrame.STOCK_HOME_FRAME.dispatchEvent(
                        new WindowEvent(TilesAppHomeFrame.STOCK_HOME_FRAME, WindowEvent.WINDOW_CLOSING));
            }
        });
        // addToEnd places Exit at the far end of the bottom bar.
        toolBar.addToEnd(exitBtn);
    }

    // setVerticalLayout method used for a vertical layout from the first paint: WebLaF keeps the bar's
    // first (horizontal) layout until the frame shows, and then does not lay the bar out again
    private void setVerticalLayout(MyWebToolBar toolBar) {
        toolBar.setLayout(new ToolbarLayout(toolBar.getSpacing(), SwingConstants.VERTICAL));
        toolBar.setMargin(2);
    }

    // screenButton method used for a bar button that opens a screen through the home frame
    private MyWebButton screenButton(String text, String icon, String rollIcon, final Class screen, final String title, final String titleIcon) {
        MyWebButton button = new MyWebButton(icon, rollIcon);
        // The HTML wrapper centers the caption and turns <br> into a line break; without it Swing
        // would show the markup as plain text.
        button.setText("<html><center>" + text + "</center></html>");
        // The text is centered under the icon, so each button shows an icon with a caption below
        // it.
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setShadeWidth(2);
        button.setLeftRightSpacing(0);
        button.setMargin(2, 0, 2, 0);
        // The caption uses a 10 pt copy of the button's current font.
        button.setFont(button.getFont().deriveFont(10f));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The screen class, title and title icon are captured when the button is built;
                // the last argument is null for every screen button.
                TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(screen, title, titleIcon, null);
            }
        });
        // Registering here puts every screen button under changeComponentStatus.
        screenButtons.add(button);
        return button;
    }

    // lineButton method used for a small text button of the 25 px bottom bar
    private MyWebButton lineButton(String text) {
        MyWebButton button = new MyWebButton();
        button.setText(text);
        // The button is drawn only on rollover and has no focus ring, so the bottom bar shows
        // plain text until the pointer is over it.
        button.setRolloverDecoratedOnly(true);
        button.setDrawFocus(false);
        return button;
    }

    // loadHome method used for showing the welcome panel as the frame does at start-up
    private void loadHome() {
        // Passes the string "home" where the screen buttons pass a panel class; the title is built
        // from ToolProperties.TOOL_TITLE, as "Welcome to " + title + "...".
        TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel("home", "Welcome to " + ToolProperties.TOOL_TITLE + "...", "home_1.png", null);
    }

    // showLoginPopOver method used for asking user name and password, shown after the given delay
    public void showLoginPopOver(final long delayMillis) {
        // Disposing the old pop-over first keeps at most one login window open when the link is
        // clicked again or logout asks anew.
        if (loginPopOver != null) {
            loginPopOver.dispose();
        }
        loginPopOver = new WebPopOver(TilesAppHomeFrame.STOCK_HOME_FRAME);
        // The pop-over must accept focus so the fields can be typed in, and must stay open when
        // focus moves, or a click on the frame would drop a half-filled login.
        loginPopOver.setFocusableWindowState(true);
        loginPopOver.setCloseOnFocusLoss(false);
        loginPopOver.setMargin(5);
        loginPopOver.setLayout(new VerticalFlowLayout());

        WebImage icon = new WebImage(GlobalUse.getIcon("app_user.png"));
        WebLabel titleLabel = new WebLabel("User Login", SwingConstants.CENTER);
        titleLabel.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        titleLabel.setBoldFont(true);
        // The close button only disposes the pop-over; the user stays logged out and can reopen it
        // through the link.
        WebButton closeButton = new WebButton(GlobalUse.getIcon("remove_outline.png"), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                loginPopOver.dispose();
            }
        }).setUndecorated(true);
        TooltipManager.setTooltip(closeButton, "Close");
        closeButton.setRolloverIcon(GlobalUse.getIcon("remove.png"));
        closeButton.setPressedIcon(GlobalUse.getIcon("remove.png"));
        loginPopOver.add(new GroupPanel(GroupingType.fillMiddle, 4, icon, titleLabel, closeButton)
                .setMargin(0, 0, 10, 0));

        final MyWebTextField userField = new MyWebTextField();
        final MyWebPasswordField passField = new MyWebPasswordField();
        final MyWebButton loginButton = new MyWebButton();
        loginButton.setText("   Login   ");
        ActionListener loginAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The user name is trimmed before the lookup and the password is passed as typed;
                // the login button is where an error message is shown.
                doLogin(userField.getText().trim(), new String(passField.getPassword()), loginButton);
            }
        };
        loginButton.addActionListener(loginAction);
        // Pressing Enter in the password field runs the same login as the button.
        passField.addActionListener(loginAction);

        GroupPanel loginPanel = new GroupPanel(6, false, new Component[]{
            new JLabel("User Name"), userField,
            new JLabel("Password"), passField,
            new GroupPanel(GroupingType.fillFirst, true, new JLabel(), loginButton)
        });
        loginPanel.setPreferredWidth(200);
        loginPopOver.add(loginPanel);

        // wait off the event thread, so that the frame is laid out (maximized) before the pop-over is placed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep runs on this new thread so the frame does not freeze; the delay is 0
                // from the link and 200 ms after logout.
                ThreadUtils.sleepSafely(delayMillis);
                // Showing and focusing have to happen on the event thread, hence invokeLater after
                // the sleep.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The pop-over is anchored above the login link, which sits in the bottom
                        // bar.
                        loginPopOver.show(loginLink, PopOverDirection.up);
                        userField.requestFocusInWindow();
                    }
                });
            }
        }).start();
    }

    // doLogin method used for checking the user against Stockadmin and opening the screens
    private void doLogin(String name, String password, JButton loginButton) {
        Stockadmin admin = null;
        Session session = null;
        try {
            // The session is closed in finally, also when the catch returns.
            session = HibernateUtil.getSession();
            // Looks the user up by exact name. uniqueResult expects at most one row, which the
            // users screen's duplicate-name check provides.
            admin = (Stockadmin) session.createCriteria(Stockadmin.class)
                    .add(Restrictions.eq("name", name))
                    .uniqueResult();
        } catch (HibernateException ex) {
            // A failed lookup leaves the login state and the pop-over as they were.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, "Could not check the login", 0);
            return;
        } finally {
            HibernateUtil.close(session);
        }
        // An unknown name and a wrong password get the same message. isPassword hashes the typed
        // password with the salt stored before the colon and compares the result with the part
        // after it.
        if (admin == null || !GlobalUse.isPassword(password, admin.getPassword())) {
            // Type 0 equals JOptionPane.ERROR_MESSAGE, so the message gets the error icon; it
            // appears at the login button.
            GlobalUse.showUserInformationMessage(loginButton, "Wrong user name or password", 0);
            return;
        }
        // These values must be set before changeComponentStatus, which reads IS_STOCK_ADMIN to
        // decide on the administrator buttons; the link handler also reads the user name on its
        // next click.
        ToolProperties.STOCK_ADMIN_USERNAME = admin.getName();
        ToolProperties.STOCK_ADMIN_LOGIN_ID = admin.getId();
        ToolProperties.IS_STOCK_ADMIN = admin.isAdmin();
        loginPopOver.dispose();
        // Hides a wrong-password message left from an earlier try.
        GlobalUse.closeUserInformationMessage();
        loginLink.setText("Logout");
        userLabel.setText(admin.getName());
        changeComponentStatus(true);
        // Opening home replaces whatever screen was shown before login.
        loadHome();
    }

    // doLogout method used for closing the screens and asking for a login again
    private void doLogout() {
        // Clearing the name makes the next link click ask for a login.
        ToolProperties.STOCK_ADMIN_USERNAME = null;
        ToolProperties.STOCK_ADMIN_LOGIN_ID = 0;
        ToolProperties.IS_STOCK_ADMIN = false;
        loginLink.setText("Login");
        userLabel.setText("");
        // Disables every tracked button, then replaces the open screen with home, so no screen
        // stays usable after logout.
        changeComponentStatus(false);
        loadHome();
        // The 200 ms delay lets the home panel load before the pop-over is placed.
        showLoginPopOver(200L);
    }

    // changeComponentStatus method used for enabling the screen buttons after login, disabling them otherwise
    public void changeComponentStatus(boolean status) {
        for (JButton button : screenButtons) {
            // A button is enabled only when someone is logged in, and an administrator button only
            // when that user is an administrator. For a non-administrator, status is true and
            // IS_STOCK_ADMIN false: Product gives true && (false || true) = true, and Users gives
            // true && (false || false) = false. With status false every tracked button is
            // disabled.
            button.setEnabled(status && (ToolProperties.IS_STOCK_ADMIN || !adminButtons.contains(button)));
        }
    }
}
