package tile.app.model;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import tile.app.entity.Appointmentdetail;
import tile.app.entity.Appointmentorder;
import tile.app.entity.Companyname;
import tile.app.entity.Customername;
import tile.app.entity.Dispatchdetail;
import tile.app.entity.Dispatchrorder;
import tile.app.entity.Esalesdetail;
import tile.app.entity.Esalesorder;
import tile.app.entity.Measuretype;
import tile.app.entity.Paymenttype;
import tile.app.entity.Placename;
import tile.app.entity.Productname;
import tile.app.entity.Salesdetail;
import tile.app.entity.Salesorder;
import tile.app.entity.Stockadmin;
import valbezo.app.util.ToolProperties;

/**
 * Session factory of the program, built on first use from the connection
 * settings that MoreSettingsPanel read from myapp.properties.
 */
public final class HibernateUtil {

    private static final Class<?>[] ENTITIES = {Appointmentdetail.class, Appointmentorder.class,
        Companyname.class, Customername.class, Dispatchdetail.class, Dispatchrorder.class,
        Esalesdetail.class, Esalesorder.class, Measuretype.class, Paymenttype.class, Placename.class,
        Productname.class, Salesdetail.class, Salesorder.class, Stockadmin.class};

    private static volatile SessionFactory sessionFactory;

    private HibernateUtil() {
    }

    // getSessionFactory method used for building the factory once, on the first call of any thread
    public static SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            synchronized (HibernateUtil.class) {
                if (sessionFactory == null) {
                    Configuration cfg = new Configuration()
                            .setProperty(AvailableSettings.DRIVER, "com.mysql.cj.jdbc.Driver")
                            .setProperty(AvailableSettings.URL, "jdbc:mysql://" + ToolProperties.CLIENT_HOST
                                    + ":" + ToolProperties.CLIENT_PORT + "/" + ToolProperties.CLIENT_DB)
                            .setProperty(AvailableSettings.USER, ToolProperties.CLIENT_USER)
                            .setProperty(AvailableSettings.PASS, ToolProperties.CLIENT_PASS)
                            .setProperty(AvailableSettings.DIALECT, "org.hibernate.dialect.MySQL57Dialect")
                            .setProperty(AvailableSettings.HBM2DDL_AUTO, "none")
                            .setProperty(AvailableSettings.SHOW_SQL, "false");
                    for (Class<?> entity : ENTITIES) {
                        cfg.addAnnotatedClass(entity);
                    }
                    sessionFactory = cfg.buildSessionFactory();
                }
            }
        }
        return sessionFactory;
    }

    // getSession method used for opening a new session, closed by the caller
    public static Session getSession() {
        return getSessionFactory().openSession();
    }

    // close method used for closing a session that may be null or already closed
    public static void close(Session session) {
        try {
            if (session != null && session.isOpen()) {
                session.close();
            }
        } catch (RuntimeException ex) {
            System.err.println("Session close failed: " + ex.getMessage());
        }
    }

    // rollback method used for undoing a transaction that may be null or no longer active
    public static void rollback(Transaction tx) {
        try {
            if (tx != null && tx.getStatus().canRollback()) {
                tx.rollback();
            }
        } catch (RuntimeException ex) {
            System.err.println("Transaction rollback failed: " + ex.getMessage());
        }
    }

    // closeFactory method used for releasing the database connections on exit
    public static synchronized void closeFactory() {
        if (sessionFactory != null && !sessionFactory.isClosed()) {
            sessionFactory.close();
        }
    }

    // getAdminDetail method used for the logged-in user as a reference (id only) of a saved order
    public static Stockadmin getAdminDetail() {
        Stockadmin admin = new Stockadmin();
        admin.setId(ToolProperties.STOCK_ADMIN_LOGIN_ID);
        return admin;
    }
}
