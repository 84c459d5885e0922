package tile.app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;

import valbezo.app.util.ToolProperties;

/**
 * Starts the program as its main method does (one program per test class: surefire forks a JVM for each),
 * logs in through the toolbar's login pop-over, and drives the screens through their own components.
 */
public abstract class AppTestSupport {

    protected static final String ADMIN = "admin";
    protected static final String ADMIN_PASSWORD = "admin123";

    @BeforeClass
    public static void startProgram() throws Exception {
        launch();
        login(ADMIN, ADMIN_PASSWORD);
        waitFor("the login", () -> ToolProperties.STOCK_ADMIN_USERNAME);
        idle();
    }

    // launch starts the program as its main method does, and waits for the login pop-over
    protected static void launch() throws Exception {
        TilesAppHomeFrame.main(new String[0]);
        waitFor("the home frame", () -> TilesAppHomeFrame.STOCK_HOME_FRAME != null
                && TilesAppHomeFrame.STOCK_HOME_FRAME.isShowing() ? true : null);
        waitFor("the login pop-over", () -> window(w -> find(w, JPasswordField.class, p -> true) != null));
    }

    // login fills the login pop-over and presses its Login button
    protected static void login(String user, String password) throws Exception {
        Window popOver = waitFor("the login pop-over", () -> window(w -> find(w, JPasswordField.class, p -> true) != null));
        onEdt(() -> {
            find(popOver, JTextComponent.class, t -> !(t instanceof JPasswordField)).setText(user);
            find(popOver, JPasswordField.class, p -> true).setText(password);
            return null;
        });
        click(button(popOver, "Login"));
    }

    // open presses the toolbar button of a screen and waits for the screen
    protected static <T extends Component> T open(String buttonText, Class<T> screen) throws Exception {
        AbstractButton button = waitFor("toolbar button " + buttonText,
                () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, AbstractButton.class, b -> text(b).equals(buttonText)));
        clickLater(button);
        T panel = waitFor(screen.getSimpleName(), () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, screen, p -> p.isShowing()));
        waitFor("the page loading to end", () -> TilesAppHomeFrame.STOCK_HOME_FRAME.progress == null
                || !TilesAppHomeFrame.STOCK_HOME_FRAME.progress.isShowing() ? true : null);
        idle();
        return panel;
    }

    // text of a button or label without its html
    protected static String text(AbstractButton b) {
        return b.getText() == null ? "" : b.getText().replaceAll("<br>", " ").replaceAll("<[^>]*>", "").trim();
    }

    protected static AbstractButton button(Container root, String text) {
        AbstractButton b = find(root, AbstractButton.class, x -> text(x).equals(text) && x.isShowing());
        assertNotNull("button " + text, b);
        return b;
    }

    // popOverButton waits for a showing window (pop-over or dialog) that holds a button with the text
    protected static AbstractButton popOverButton(String text) throws Exception {
        return waitFor("a window with button " + text, () -> {
            Window w = window(x -> find(x, AbstractButton.class, b -> text(b).equals(text) && b.isShowing()) != null);
            return w == null ? null : button(w, text);
        });
    }

    protected static Window window(Predicate<Window> test) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w != TilesAppHomeFrame.STOCK_HOME_FRAME && test.test(w)) {
                return w;
            }
        }
        return null;
    }

    protected static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> all = findAll(root, type);
        for (T t : all) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    protected static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    protected static void click(AbstractButton b) throws Exception {
        onEdt(() -> {
            b.doClick();
            return null;
        });
        idle();
    }

    // clickLater presses a button without waiting: for buttons that open a modal dialog
    protected static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    protected static void setText(JTextComponent field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    // onEdt runs the call on the event thread; a call blocked there (e.g. by a modal dialog) fails the test
    protected static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            } finally {
                done.countDown();
            }
        });
        if (!done.await(60, TimeUnit.SECONDS)) {
            fail("the event thread is blocked, maybe by a modal dialog");
        }
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    // idle lets the event queue and the screens' short worker threads finish
    protected static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            onEdt(() -> null);
        }
    }

    protected static <T> T waitFor(String what, Supplier<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(probe::get);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
        return null;
    }

    private static Connection connection() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + ToolProperties.CLIENT_HOST + ":" + ToolProperties.CLIENT_PORT
                + "/" + ToolProperties.CLIENT_DB, ToolProperties.CLIENT_USER, ToolProperties.CLIENT_PASS);
    }

    // sql returns the first column of the first row (null if none)
    protected static Object sql(String query, Object... args) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    // update runs an insert, update or delete and returns the generated key of an insert (else the row count)
    protected static long update(String statement, Object... args) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            int count = ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getLong(1) : count;
            }
        }
    }

    // unique gives a name no other test run has used
    protected static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }
}
