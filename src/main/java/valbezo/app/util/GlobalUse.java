package valbezo.app.util;

import com.alee.laf.button.WebButton;
import com.alee.managers.tooltip.TooltipManager;
import com.alee.managers.tooltip.WebCustomTooltip;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

import tile.app.entity.Measuretype;
import tile.app.ex.RupeeFmt;
import tile.app.model.HibernateUtil;
import tile.app.ui.TilesAppHomeFrame;

/**
 * Static helpers shared by the whole application.
 */
public final class GlobalUse {

    private static final String IMAGE_FOLDER = "/tile/app/image/";
    private static WebCustomTooltip userMessage;

    private GlobalUse() {
    }

    // showUserInformationMessage method used for showing a short message at the given component
    public static void showUserInformationMessage(JComponent owner, String msg, int type) {
        closeUserInformationMessage();
        if (owner.isShowing()) {
            String icon = type == JOptionPane.ERROR_MESSAGE ? "noti_err.png" : "noti_warn.png";
            userMessage = TooltipManager.showOneTimeTooltip(owner, null, getIcon(icon), msg);
        }
    }

    // closeUserInformationMessage method used for hiding the last shown message
    public static void closeUserInformationMessage() {
        if (userMessage != null) {
            userMessage.closeTooltip();
            userMessage = null;
        }
    }

    // getIcon method used for loading an application icon by its file name
    public static ImageIcon getIcon(String fileName) {
        return new ImageIcon(GlobalUse.class.getResource(IMAGE_FOLDER + fileName));
    }

    // getImage method used for loading an application image by its file name
    public static Image getImage(String fileName) {
        return getIcon(fileName).getImage();
    }

    // paintBackground method used for painting the application background on a component
    public static void paintBackground(Graphics g, JComponent c) {
        g.setColor(ToolProperties.COMPONENT_BACK_COLOR);
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
    }

    public static void setBoldFont(JComponent c) {
        c.setFont(c.getFont().deriveFont(Font.BOLD));
    }

    public static Date getDateTime() {
        return new Date();
    }

    // getFinancialYear method used for the April-March year suffix of bill numbers, e.g. "/23-24"
    public static String getFinancialYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int start = cal.get(Calendar.YEAR) - (cal.get(Calendar.MONTH) < Calendar.APRIL ? 1 : 0);
        return String.format("/%02d-%02d", start % 100, (start + 1) % 100);
    }

    // getMeasureIndex method used for the position of a measure type, 0 is the whole unit type "QTY"
    public static int getMeasureIndex(Object typeName) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Measuretype.class);
            crit.setProjection(Projections.property("typeName"));
            crit.addOrder(Order.asc("id"));
            @SuppressWarnings("unchecked")
            List<String> mList = crit.list();
            return mList.indexOf(typeName);
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
            return -1;
        } finally {
            HibernateUtil.close(session);
        }
    }

    public static String myToolTips(String label, double amount) {
        return label + convertToIndianCurrency(String.format("%.2f", amount));
    }

    // toolButton method used for creating a flat tool bar button with an icon
    public static WebButton toolButton(String iconName) {
        WebButton button = new WebButton(getIcon(iconName));
        button.setRolloverDecoratedOnly(true);
        button.setDrawFocus(false);
        return button;
    }

    // build method used for placing a chart inside its container
    public static void build(JPanel container, JComponent chart) {
        container.removeAll();
        container.setLayout(new BorderLayout());
        container.add(chart, BorderLayout.CENTER);
        container.revalidate();
        container.repaint();
    }

    // hashPassword method used for keeping a user's password as a salted PBKDF2 hash, "salt:hash" in Base64
    public static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
    }

    // isPassword method used for checking a typed password against the hash that hashPassword stored
    public static boolean isPassword(String password, String stored) {
        String[] parts = stored == null ? new String[0] : stored.split(":");
        return parts.length == 2
                && MessageDigest.isEqual(Base64.getDecoder().decode(parts[1]), pbkdf2(password, Base64.getDecoder().decode(parts[0])));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // convertToIndianCurrency method used for lakh/crore digit grouping of an amount with two decimals, e.g. 12,34,567.50
    public static String convertToIndianCurrency(String amount) {
        return RupeeFmt.indianCurrencyFormat(amount);
    }
}
