/*
 * Holds application-wide settings as public static fields, and the class cannot be instantiated.
 * Colours and validators are final constants, while the remaining fields are assigned from
 * elsewhere. Text fields given "" start non-null, and the others start as null, false or 0 until
 * assigned.
 */
package valbezo.app.util;

import java.awt.Color;

import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ValidatorUtils;

/**
 * Application wide settings. Colours and validators are constants; the rest is
 * filled at start-up by MoreSettingsPanel (myapp.properties) and by the login.
 */
public final class ToolProperties {

    public static final Color COMPONENT_FOREGROUND = Color.decode("#3B3B3B");
    public static final Color COMPONENT_BACK_COLOR = Color.decode("#FFF4E0");
    public static final Color COMPONENT_SELECT_COLOR = Color.decode("#FFFFFF");
    public static final Color COMPONENT_SHINE_COLOR = Color.decode("#FFE7B8");
    public static final Color TITLE_TOP_COLOR = Color.decode("#F7AB16");
    public static final Color TITLE_SHADE_COLOR = Color.decode("#D87400");
    public static final Color TITLE_FOOT_COLOR = Color.decode("#FE8802");
    public static final Color TABLE_GRID_COLOR_CODE = Color.decode("#F5DEB3");
    /**
     * The same Color instance as TITLE_TOP_COLOR.
     */
    public static final Color ACTION_TITLE_THEME = TITLE_TOP_COLOR;

    /**
     * Merged validators: empty text is reported, and so is text longer than 60 characters.
     */
    public static final Validator<String> OBJECT_NAME_VALIDATOR = ValidatorUtils.merge(
            StringValidators.REQUIRE_NON_EMPTY_STRING, StringValidators.maxLength(60));
    /**
     * Same rules as above with a 30-character limit, for shorter names.
     */
    public static final Validator<String> LESS_OBJECT_NAME_VALIDATOR = ValidatorUtils.merge(
            StringValidators.REQUIRE_NON_EMPTY_STRING, StringValidators.maxLength(30));
    // StringValidators.MAY_NOT_START_WITH_PERIOD of the code, which the served package lacks; empty text passes
    public static final Validator<String> MAY_NOT_START_WITH_PERIOD = StringValidators.regexp(
            "(?!\\.)", "May not start with a period", true);

    public static String TOOL_TITLE = "";
    public static String HEADER_NAME = "";
    public static String ID_PREFIX = "";
    public static String DEF_PASSWORD = "";

    /**
     * No initial value, so these read null until a value is assigned.
     */
    public static String CLIENT_DB;
    public static String CLIENT_PASS;
    public static String CLIENT_HOST;
    public static String CLIENT_USER;
    public static String CLIENT_PORT;

    /**
     * Both start false.
     */
    public static boolean ROLL_PRINT;
    public static boolean A4_PRINT;

    public static String CLIENT_LAND_MARK = "";
    public static String CLIENT_ADDRESS = "";
    public static String CLIENT_LOCATION = "";
    public static String CLIENT_CONTACT = "";
    public static String CLIENT_MAIL = "";
    public static String CLIENT_GSTN = "";
    public static String CLIENT_COMMENT = "";
    public static String CLIENT_CONDITION = "";
    public static String CLIENT_FOOTER = "";
    /**
     * Starts at 0 until assigned.
     */
    public static int CLIENT_GST;

    public static String IMAGE_PATH;
    public static String DISCOUNT_MESSAGE = "";

    public static boolean IS_STOCK_ADMIN;
    public static String STOCK_ADMIN_USERNAME;
    public static int STOCK_ADMIN_LOGIN_ID;

    /**
     * Only static members, so no instances are made.
     */
    private ToolProperties() {
    }
}
