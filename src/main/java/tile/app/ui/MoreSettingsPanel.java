/*
 * Builds a settings screen with three stacked sections: a logo picker, application settings and
 * client settings. The constructor opens a per-class Preferences node, lays out three empty
 * transparent placeholder panels with GroupLayout, then fills each placeholder in turn. The logo
 * path lives in Preferences and is mirrored into ToolProperties.IMAGE_PATH. The other two sections
 * read myapp.properties from the working directory and copy its values into ToolProperties static
 * fields. Their Change buttons reload the file, compare field text with those static fields, and
 * rewrite the file only when something differs.
 */
package tile.app.ui;

import com.alee.extended.label.WebStepLabel;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.netbeans.validation.api.ui.ValidationUI;

/**
 * The three section placeholders are made non-opaque so the background drawn by
 * GlobalUse.paintBackground shows through behind every section.
 */
public class MoreSettingsPanel extends JPanel {

    /**
     * Node keyed by this class's full name under the user root, so the stored logo path is per
     * user and shared by every instance of this panel.
     */
    private Preferences prefs;
    /**
     * Preferences key holding the absolute path of the chosen logo file; absent until a logo is
     * first chosen.
     */
    private String pref_logo_path = "tile_app_log_path";
    /**
     * One validation group for the app-settings text fields; its ValidationUI enables or disables
     * that section's Change button.
     */
    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();

    /**
     * The order matters: initComponents creates logoPanel, appPanel and custPanel, and
     * defaultSettings then installs content into them, so swapping the two calls would leave the
     * loaders working on null fields.
     */
    public MoreSettingsPanel() {
        this.prefs = Preferences.userRoot().node(this.getClass().getName());
        // Logger levels are global, so this silences the org.hibernate logger for the whole JVM,
        // not just while this panel is shown.
        Logger.getLogger("org.hibernate").setLevel(Level.OFF);
        initComponents();
        defaultSettings();

    }

    @Override
    protected void paintComponent(Graphics g) {
        // No call to super, so the panel's whole background comes from GlobalUse.paintBackground.
        GlobalUse.paintBackground(g, this);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        logoPanel = new javax.swing.JPanel();
        appPanel = new javax.swing.JPanel();
        custPanel = new javax.swing.JPanel();

        logoPanel.setOpaque(false);

        javax.swing.GroupLayout logoPanelLayout = new javax.swing.GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
                logoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                 .addGap(0, 0, Short.MAX_VALUE)
        );
        logoPanelLayout.setVerticalGroup(
                logoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 122, Short.MAX_VALUE)
        );

        appPanel.setOpaque(false);

        javax.swing.GroupLayout appPanelLayout = new javax.swing.GroupLayout(appPanel);
        appPanel.setLayout(appPanelLayout);
        appPanelLayout.setHorizontalGroup(
                appPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 380, Short.MAX_VALUE)
        );
        appPanelLayout.setVerticalGroup(
                appPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 122, Short.MAX_VALUE)
        );

        custPanel.setOpaque(false);

        javax.swing.GroupLayout custPanelLayout = new javax.swing.GroupLayout(custPanel);
        custPanel.setLayout(custPanelLayout);
        custPanelLayout.setHorizontalGroup(
                custPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGap(0, 0, Short.MAX_VALUE)
        );
        custPanelLayout.setVerticalGroup(
                custPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGap(0, 143, Short.MAX_VALUE)
        );

        // Only this outer layout persists: all three sections share the width between container
        // gaps, with appPanel aligned trailing.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(logoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(appPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(custPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
                        .addContainerGap()
        ));
        // Vertically each section keeps its preferred height in the order logo, app, client; the
        // last container gap stretches to Short.MAX_VALUE, so extra height collects below the
        // sections and they stay at the top.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(logoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(appPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(custPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                ));
    }

    /**
     * loadAppSettings must run before loadCustSettings, because it sets ToolProperties.A4_PRINT
     * and ROLL_PRINT, which the client section's check boxes read when they are built.
     */
    private void defaultSettings() {
        loadLogoSettings();
        loadAppSettings();
        loadCustSettings();
    }

    /**
     * Reads the stored path into ToolProperties.IMAGE_PATH and builds a preview panel, a path
     * label and a Change button that lets the user pick a new image and stores its path.
     */
    private void loadLogoSettings() {
        // Yields null when the key was never stored; both the preview painting and the label text
        // below branch on that null.
        ToolProperties.IMAGE_PATH = prefs.get(pref_logo_path, null);
        WebPanel logo = new WebPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                Dimension fSize = getSize();
                int w = (int) fSize.getWidth();
                int h = (int) fSize.getHeight();
                String x = "Add Photo";
                // Three cases: a null path draws "Add Photo"; a path to an existing regular file
                // draws the image stretched to w by h and returns; any other path draws "Not
                // Found".
                if (ToolProperties.IMAGE_PATH != null) {
                    File f = new File(ToolProperties.IMAGE_PATH);
                    if (f.isFile()) {
                        // Toolkit.getImage may load the image asynchronously; passing this panel
                        // as the ImageObserver makes it repaint once the pixel data arrives.
                        Image logoImage = Toolkit.getDefaultToolkit().getImage(ToolProperties.IMAGE_PATH);
                        g2.drawImage(logoImage, 0, 0, w, h, this);
                        return;
                    } else {
                        x = "Not Found";
                    }
                }
                Font f = new Font("Wide Latin", Font.BOLD, 12);
                g2.setFont(f);
                FontMetrics fm = g2.getFontMetrics();
                int size = fm.stringWidth(x);
                // Centres the text horizontally, e.g. a 120 px wide panel and 60 px of text give x
                // = 30; y is the baseline at half height, so the glyphs sit slightly above the
                // middle.
                g2.drawString(x, (w - size) / 2, h / 2);
            }
        };
        logo.setPreferredSize(new Dimension(120, 100));

        GroupPanel leftPanel = new GroupPanel(GroupingType.fillFirst, 3, true, logo);

        // Final so the Change listener can update the shown path after a new logo is chosen.
        final MyWebLabel contLabel = new MyWebLabel("");
        contLabel.setHorizontalAlignment(WebLabel.LEFT);
        contLabel.setPreferredWidth(300);
        contLabel.setMargin(new Insets(0, 7, 0, 0));

        MyWebButton change = new MyWebButton();
        change.setText("Change");
        change.setPreferredWidth(87);
        change.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Saves the current decoration flag and forces decorated dialogs only while the
                // chooser is built, then restores the saved flag before the dialog is shown.
                boolean decorateFrames = WebLookAndFeel.isDecorateDialogs();
                WebLookAndFeel.setDecorateDialogs(true);
                WebFileChooser fileChooser = new WebFileChooser();
                // Opens on the previously chosen logo when one is stored, otherwise in the
                // directory named by the user.home property.
                if (ToolProperties.IMAGE_PATH != null) {
                    fileChooser.setSelectedFile(new File(ToolProperties.IMAGE_PATH));
                } else {
                    fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
                }
                fileChooser.setDialogImage(GlobalUse.getImage("desktop.png"));
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setDialogTitle("Select Logo Image");
                // Offers four extension filters with no accept-all filter, and the selection mode
                // allows files only.
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("PNG(*png)", "png"));
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("JPG(*jpg)", "jpg"));
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("GIF(*gif)", "gif"));
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("JPEG(*jpeg)", "jpeg"));
                fileChooser.setControlButtonsAreShown(true);
                fileChooser.setAcceptAllFileFilterUsed(false);
                WebLookAndFeel.setDecorateDialogs(decorateFrames);
                int result = fileChooser.showOpenDialog(TilesAppHomeFrame.STOCK_HOME_FRAME);
                if (result == WebFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    if (selectedFile != null) {
                        // Lower-cased only for the extension test, e.g. a file named Logo.PNG
                        // becomes logo.png and passes; the path stored keeps its original case.
                        String validFile = selectedFile.getAbsolutePath().toLowerCase();
                        if (validFile.endsWith(".png") || validFile.endsWith(".jpg")
                                || validFile.endsWith(".gif") || validFile.endsWith(".jpeg")) {
                            // Stores the new path first and reads it straight back; the
                            // lower-cased default passed to get applies only if that read finds no
                            // value.
                            prefs.put(pref_logo_path, selectedFile.getAbsolutePath());
                            ToolProperties.IMAGE_PATH = prefs.get(pref_logo_path, validFile);
                            contLabel.setText(String.format("Logo Path : %s", ToolProperties.IMAGE_PATH));
                            // The preview panel is a child of logoPanel, so repainting logoPanel
                            // makes it paint again with the new IMAGE_PATH.
                            logoPanel.repaint();
                            logoPanel.revalidate();
                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Logo setting has been done", 1);
                        } else {
                            // A rejected extension leaves the stored path and the preview
                            // unchanged.
                            GlobalUse.showUserInformationMessage(change, "Image file should be in png, jpg, ico and gif format", 0);
                        }
                        // Runs whether or not the extension was accepted; every later read of
                        // user.home in this JVM gets the chosen file's folder.
                        System.setProperty("user.home", selectedFile.getParent());
                    }
                }
            }
        });
        // Non-admin users still see the preview and the path label, but cannot change the logo.
        if (!ToolProperties.IS_STOCK_ADMIN) {
            change.setVisible(false);
        }
        // Header: an empty filler label, step badge "1", the section title and the Change button.
        GroupPanel setPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), setStepsLabel("1"), new MyWebLabel("Logo Settings"), change);
        GroupPanel rightPanel = new GroupPanel(GroupingType.fillFirst, 3, false, contLabel);
        GroupPanel finalPanel = new GroupPanel(GroupingType.fillLast, 3, true, leftPanel, rightPanel);
        GroupPanel fPanel = new GroupPanel(GroupingType.none, 3, false, setPanel, finalPanel);
        // Replaces the placeholder GroupLayout; fPanel is added at the BorderLayout centre and
        // fills the section.
        logoPanel.setLayout(new BorderLayout());
        logoPanel.add(fPanel);
        logoPanel.repaint();
        logoPanel.revalidate();
        // Shows the stored path, or a notice when no logo was ever chosen.
        if (ToolProperties.IMAGE_PATH == null) {
            contLabel.setText("Logo settings is not done");
        } else {
            contLabel.setText(String.format("Logo Path : %s", ToolProperties.IMAGE_PATH));
        }
    }

    /**
     * Loads myapp.properties into ToolProperties, then builds a read-only software-name field,
     * three editable fields and a Change button guarded by validation. Any exception while loading
     * or building is printed and the section stays as an empty placeholder.
     */
    private void loadAppSettings() {
        try {
            Properties prop = new Properties();
            // A relative path, resolved against the process's current working directory.
            InputStream inputStream = new FileInputStream("myapp.properties");
            prop.load(inputStream);

            // getProperty returns null for a missing key, so each of these statics then holds
            // null.
            ToolProperties.HEADER_NAME = prop.getProperty("app.header");
            ToolProperties.ID_PREFIX = prop.getProperty("id.prefix");
            ToolProperties.TOOL_TITLE = prop.getProperty("app.title");
            ToolProperties.DEF_PASSWORD = prop.getProperty("app.pass");
            ToolProperties.CLIENT_DB = prop.getProperty("app.db");
            ToolProperties.CLIENT_PASS = prop.getProperty("app.dbpass");
            ToolProperties.CLIENT_HOST = prop.getProperty("app.host");
            ToolProperties.CLIENT_USER = prop.getProperty("app.user");
            ToolProperties.CLIENT_PORT = prop.getProperty("app.port");

            MyWebLabel swLabel = new MyWebLabel("Software Name");

            // Only the exact text "yes" gives true; "Yes" or "no" gives false. A missing key makes
            // equals be called on null, and the outer catch then prints the exception before any
            // widget is built.
            ToolProperties.ROLL_PRINT = prop.getProperty("app.roll").equals("yes");
            ToolProperties.A4_PRINT = prop.getProperty("app.a4").equals("yes");

            final MyWebTextField swText = new MyWebTextField();
            swText.setText(ToolProperties.TOOL_TITLE);
            // An empty title shows a fixed default text instead. Example: with an empty app.title,
            // Change then writes that default, because it differs from the empty TOOL_TITLE.
            if (swText.getText().isEmpty()) {
                swText.setText("Example E-Commerce Application");
            }
            swText.setPreferredWidth(300);
            // Read-only, so its text changes only through the default substitution above.
            swText.setEditable(false);

            int wid = 120;
            MyWebLabel clientLable = new MyWebLabel("Client Name");
            clientLable.setHorizontalAlignment(WebLabel.RIGHT);
            clientLable.setPreferredWidth(wid);
            final MyWebTextField clientText = new MyWebTextField();
            clientText.setText(ToolProperties.HEADER_NAME);
            clientText.setPreferredWidth(wid);

            MyWebLabel idLabel = new MyWebLabel("ID Prefix");
            idLabel.setHorizontalAlignment(WebLabel.RIGHT);
            idLabel.setPreferredWidth(wid);
            final MyWebTextField idText = new MyWebTextField();
            idText.setText(ToolProperties.ID_PREFIX);
            idText.setPreferredWidth(wid);

            MyWebLabel passLabel = new MyWebLabel("Default Password");
            passLabel.setHorizontalAlignment(WebLabel.RIGHT);
            passLabel.setPreferredWidth(wid);
            final MyWebTextField passText = new MyWebTextField();
            passText.setText(ToolProperties.DEF_PASSWORD);
            passText.setPreferredWidth(wid);

            MyWebButton setBtn = new MyWebButton();
            setBtn.setText("Change");
            // Reloads the file into the same Properties, so keys edited elsewhere since startup
            // are picked up. Each non-blank field then overwrites its key, and the file is
            // rewritten only if some value differs from its ToolProperties static.
            setBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    FileOutputStream fop = null;
                    try {
                        prop.load(new FileInputStream("myapp.properties"));
                        boolean isChanged = false;
                        
                        // Values are trimmed, e.g. "  Shop  " becomes "Shop". A blank field is
                        // skipped, so its key keeps the file's value and the static stays
                        // untouched.
                        if(clientText.getText().trim().length() != 0) {
                            prop.setProperty("app.header", clientText.getText().trim());
                            if (!ToolProperties.HEADER_NAME.equals(prop.getProperty("app.header"))) {
                              ToolProperties.HEADER_NAME = prop.getProperty("app.header");
                              isChanged = true;
                            }
                        }
                        
                        if(swText.getText().trim().length() != 0) {
                            prop.setProperty("app.title", swText.getText().trim());
                            if (!ToolProperties.TOOL_TITLE.equals(prop.getProperty("app.title"))) {
                                    ToolProperties.TOOL_TITLE = prop.getProperty("app.title");
                                    isChanged = true;
                            }
                        }
                            
                        if(idText.getText().trim().length() != 0) {
                            prop.setProperty("id.prefix", idText.getText().trim());
                            if (!ToolProperties.ID_PREFIX.equals(prop.getProperty("id.prefix"))) {
                                    ToolProperties.ID_PREFIX = prop.getProperty("id.prefix");
                                    isChanged = true;
                            }
                        }
                        
                        if(passText.getText().trim().length() != 0) {
                            prop.setProperty("app.pass", passText.getText().trim());
                            if (!ToolProperties.DEF_PASSWORD.equals(prop.getProperty("app.pass"))) {
                                    ToolProperties.DEF_PASSWORD = prop.getProperty("app.pass");
                                    isChanged = true;
                            }
                        }

                        // When nothing differs, nothing is written and the user gets a "No change"
                        // message instead.
                        if (isChanged) {

                            File f = new File("myapp.properties");

                            fop = new FileOutputStream(f);

                            // store writes every key held in prop, plus a "myapp" comment and a
                            // timestamp line. The order of the keys is not kept.
                            prop.store(fop, "myapp");

                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Application settings have been done", 1);
                        } else {
                            GlobalUse.showUserInformationMessage(setBtn, "No change in the properties", 2);
                        }
                    } catch (FileNotFoundException ex) {
                        TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                    } catch (IOException ex) {
                        TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                    }finally{
                        // Closes the output stream only when it was opened; a failure while
                        // closing is discarded.
                        try {
                            if(fop != null)
                                fop.close();
                        } catch (IOException e1) {
                        }
                    }
                }
            });

            // For non-admins the fields stay editable but this section offers no way to save them.
            if (!ToolProperties.IS_STOCK_ADMIN) {
                setBtn.setVisible(false);
            }

            GroupPanel settPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), setStepsLabel("2"), new MyWebLabel("App Settings"), setBtn);
            // Software-name row: the fill goes to the empty labels at both ends, which keep the
            // label and field in between.
            GroupPanel swPanel = new GroupPanel(GroupingType.fillFirstAndLast, 3, true, new JLabel(), swLabel, swText, new JLabel());
            // Row with the three label and field pairs, all sharing the 120 px preferred width.
            GroupPanel propPanel = new GroupPanel(GroupingType.fillAll, 3, true, new JLabel(), clientLable, clientText, idLabel, idText, passLabel, passText);

            // Stacks the header, the software-name row and the property row for this section.
            GroupPanel finalPanel = new GroupPanel(GroupingType.fillLast, 3, false, settPanel, swPanel, propPanel);
            appPanel.setLayout(new BorderLayout());
            appPanel.add(finalPanel);
            appPanel.repaint();
            appPanel.revalidate();

            // Maps the validation state onto the Change button: a fatal problem disables it, and
            // anything else, including no problem, enables it.
            ValidationUI reduction = new ValidationUI() {
                @Override
                public void showProblem(Problem prblm) {
                    if (prblm != null && prblm.isFatal()) {
                        setBtn.setEnabled(false);
                    } else {
                        setBtn.setEnabled(true);
                    }
                }

                @Override
                public void clearProblem() {
                    // Passes null so clearing every problem takes the enabling branch.
                    showProblem(null);
                }
            };
            
            // All four fields must be non-empty. The ID prefix is also limited to 15 characters,
            // and the two rules are merged so either failure reaches showProblem.
            panelValidationGroup.add(swText, StringValidators.REQUIRE_NON_EMPTY_STRING);
            panelValidationGroup.add(clientText, StringValidators.REQUIRE_NON_EMPTY_STRING);
            panelValidationGroup.add(idText, ValidatorUtils.merge(StringValidators.maxLength(15), StringValidators.REQUIRE_NON_EMPTY_STRING));
            panelValidationGroup.add(passText, StringValidators.REQUIRE_NON_EMPTY_STRING);
            // Attached after the fields are registered, so the button state follows the group's
            // checks from here on.
            panelValidationGroup.addUI(reduction);
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the numbered step badge used in each section header, with an orange border and an
     * orange bottom background.
     */
    private WebStepLabel setStepsLabel(String text) {
        WebStepLabel sl = new WebStepLabel(text);
        sl.setBorderColor(Color.ORANGE);
        sl.setBottomBgColor(Color.ORANGE);
        return sl;
    }

    /**
     * Reads myapp.properties again into its own Properties and copies the client keys into
     * ToolProperties. It then builds five rows of fields, the print check boxes and a Change
     * button. An exception leaves the section empty after printing it.
     */
    private void loadCustSettings() {
        try {
            Properties prop = new Properties();
            InputStream inputStream = new FileInputStream("myapp.properties");
            prop.load(inputStream);

            ToolProperties.CLIENT_LAND_MARK = prop.getProperty("app.land");
            ToolProperties.CLIENT_ADDRESS = prop.getProperty("app.addr");
            ToolProperties.CLIENT_LOCATION = prop.getProperty("app.loc");
            ToolProperties.CLIENT_CONTACT = prop.getProperty("app.cont");
            ToolProperties.CLIENT_MAIL = prop.getProperty("app.mail");
            ToolProperties.CLIENT_GSTN = prop.getProperty("app.gstn");
            ToolProperties.CLIENT_COMMENT = prop.getProperty("app.comm");
            ToolProperties.CLIENT_CONDITION = prop.getProperty("app.cond");

            try {
                // Parses the GST rate as a whole number: "18" gives 18, while "18.5", an empty
                // value or a missing key all throw NumberFormatException and give 0.
                ToolProperties.CLIENT_GST = Integer.parseInt(prop.getProperty("app.gst"));
            } catch (NumberFormatException ne) {
                ToolProperties.CLIENT_GST = 0;
            }

            ToolProperties.CLIENT_FOOTER = prop.getProperty("app.foot");

            // Shared widths: each label 100 px and each field 200 px preferred.
            int labelWidth = 100;
            int textWidth = 200;

            MyWebLabel landLabel = new MyWebLabel("Land Mark");
            landLabel.setHorizontalAlignment(WebLabel.RIGHT);
            landLabel.setPreferredWidth(labelWidth);
            final MyWebTextField landText = new MyWebTextField();
            landText.setText(ToolProperties.CLIENT_LAND_MARK);
            landText.setPreferredWidth(textWidth);

            MyWebLabel addrLabel = new MyWebLabel("Address");
            addrLabel.setHorizontalAlignment(WebLabel.RIGHT);
            addrLabel.setPreferredWidth(labelWidth);
            final MyWebTextField addrText = new MyWebTextField();
            addrText.setText(ToolProperties.CLIENT_ADDRESS);
            addrText.setPreferredWidth(textWidth);

            // Each row follows the same pattern: an empty filler, two label and field pairs, then
            // another filler, with fillFirstAndLast giving the fill to the fillers.
            GroupPanel propPanel1 = new GroupPanel(GroupingType.fillFirstAndLast, 3, true, new JLabel(), landLabel, landText, addrLabel, addrText, new JLabel());

            MyWebLabel locLabel = new MyWebLabel("Location");
            locLabel.setHorizontalAlignment(WebLabel.RIGHT);
            locLabel.setPreferredWidth(labelWidth);
            final MyWebTextField locText = new MyWebTextField();
            locText.setText(ToolProperties.CLIENT_LOCATION);
            locText.setPreferredWidth(textWidth);

            MyWebLabel contLabel = new MyWebLabel("Contact");
            contLabel.setHorizontalAlignment(WebLabel.RIGHT);
            contLabel.setPreferredWidth(labelWidth);
            final MyWebTextField contText = new MyWebTextField();
            contText.setText(ToolProperties.CLIENT_CONTACT);
            contText.setPreferredWidth(textWidth);

            GroupPanel propPanel2 = new GroupPanel(GroupingType.fillFirstAndLast, 3, true, new JLabel(), locLabel, locText, contLabel, contText, new JLabel());

            MyWebLabel mailLabel = new MyWebLabel("Mail Id");
            mailLabel.setHorizontalAlignment(WebLabel.RIGHT);
            mailLabel.setPreferredWidth(labelWidth);
            final MyWebTextField mailText = new MyWebTextField();
            mailText.setText(ToolProperties.CLIENT_MAIL);
            mailText.setPreferredWidth(textWidth);

            MyWebLabel gstnLabel = new MyWebLabel("GSTN #");
            gstnLabel.setHorizontalAlignment(WebLabel.RIGHT);
            gstnLabel.setPreferredWidth(labelWidth);
            final MyWebTextField gstnText = new MyWebTextField();
            gstnText.setText(ToolProperties.CLIENT_GSTN);
            gstnText.setPreferredWidth(textWidth);

            GroupPanel propPanel3 = new GroupPanel(GroupingType.fillFirstAndLast, 3, true, new JLabel(), mailLabel, mailText, gstnLabel, gstnText, new JLabel());

            MyWebLabel footLabel = new MyWebLabel("Footer Text");
            footLabel.setHorizontalAlignment(WebLabel.RIGHT);
            footLabel.setPreferredWidth(labelWidth);
            final MyWebTextField footText = new MyWebTextField();
            footText.setText(ToolProperties.CLIENT_FOOTER);
            footText.setPreferredWidth(textWidth);

            MyWebLabel commLabel = new MyWebLabel("Comment");
            commLabel.setHorizontalAlignment(WebLabel.RIGHT);
            commLabel.setPreferredWidth(labelWidth);
            final MyWebTextField commText = new MyWebTextField();
            commText.setText(ToolProperties.CLIENT_COMMENT);
            commText.setPreferredWidth(textWidth);

            GroupPanel propPanel4 = new GroupPanel(GroupingType.fillFirstAndLast, 3, true, new JLabel(), footLabel, footText, commLabel, commText, new JLabel());

            MyWebLabel condLabel = new MyWebLabel("Condition");
            condLabel.setHorizontalAlignment(WebLabel.RIGHT);
            condLabel.setPreferredWidth(labelWidth);
            final MyWebTextField condText = new MyWebTextField();
            condText.setText(ToolProperties.CLIENT_CONDITION);
            condText.setPreferredWidth(textWidth);

            final MyWebCheckBox a4Check = new MyWebCheckBox();
            // Both boxes start from flags that loadAppSettings read from app.a4 and app.roll.
            a4Check.setSelected(ToolProperties.A4_PRINT);
            final MyWebCheckBox rollCheck = new MyWebCheckBox();
            rollCheck.setSelected(ToolProperties.ROLL_PRINT);

            MyWebLabel gstLabel = new MyWebLabel("GST (%)");
            gstLabel.setHorizontalAlignment(WebLabel.RIGHT);
            gstLabel.setPreferredWidth(labelWidth);
            final MyWebTextField gstText = new MyWebTextField();
            // Shown as plain text, e.g. 0 becomes "0", and parsed again on Change.
            gstText.setText(ToolProperties.CLIENT_GST + "");
            gstText.setPreferredWidth(textWidth);

            // The print options share the fifth row with Condition and GST and take its last slot,
            // which fills.
            GroupPanel printPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel("A4 Print"), a4Check, new JLabel("Roll Print"), rollCheck, new JLabel());
            GroupPanel propPanel5 = new GroupPanel(GroupingType.fillFirstAndLast, 3, true, new JLabel(), condLabel, condText, gstLabel, gstText, printPanel);

            MyWebButton setBtn = new MyWebButton();
            setBtn.setText("Change");
            // Reloads the file, then parses GST before touching anything: for input "12a" it shows
            // a message and returns, so no property, static or file changes. Unlike the app
            // section, every text field is written even when blank.
            setBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    FileOutputStream fop = null;
                    try {
                        prop.load(new FileInputStream("myapp.properties"));
                        boolean isChanged = false;

                        int gst;
                        try {
                            gst = Integer.parseInt(gstText.getText().trim());
                        } catch (NumberFormatException ne) {
                            GlobalUse.showUserInformationMessage(gstText, "GST should be number", 0);
                            return;
                        }

                        // A cleared field stores an empty string and counts as a change whenever
                        // the static held other text.
                        prop.setProperty("app.land", landText.getText().trim());
                        if (!ToolProperties.CLIENT_LAND_MARK.equals(prop.getProperty("app.land"))) {
                            ToolProperties.CLIENT_LAND_MARK = prop.getProperty("app.land");
                            isChanged = true;
                        }

                        prop.setProperty("app.addr", addrText.getText().trim());
                        if (!ToolProperties.CLIENT_ADDRESS.equals(prop.getProperty("app.addr"))) {
                            ToolProperties.CLIENT_ADDRESS = prop.getProperty("app.addr");
                            isChanged = true;
                        }

                        prop.setProperty("app.loc", locText.getText().trim());
                        if (!ToolProperties.CLIENT_LOCATION.equals(prop.getProperty("app.loc"))) {
                            ToolProperties.CLIENT_LOCATION = prop.getProperty("app.loc");
                            isChanged = true;
                        }

                        prop.setProperty("app.cont", contText.getText().trim());
                        if (!ToolProperties.CLIENT_CONTACT.equals(prop.getProperty("app.cont"))) {
                            ToolProperties.CLIENT_CONTACT = prop.getProperty("app.cont");
                            isChanged = true;
                        }

                        prop.setProperty("app.mail", mailText.getText().trim());
                        if (!ToolProperties.CLIENT_MAIL.equals(prop.getProperty("app.mail"))) {
                            ToolProperties.CLIENT_MAIL = prop.getProperty("app.mail");
                            isChanged = true;
                        }

                        prop.setProperty("app.gstn", gstnText.getText().trim());
                        if (!ToolProperties.CLIENT_GSTN.equals(prop.getProperty("app.gstn"))) {
                            ToolProperties.CLIENT_GSTN = prop.getProperty("app.gstn");
                            isChanged = true;
                        }

                        prop.setProperty("app.comm", commText.getText().trim());
                        if (!ToolProperties.CLIENT_COMMENT.equals(prop.getProperty("app.comm"))) {
                            ToolProperties.CLIENT_COMMENT = prop.getProperty("app.comm");
                            isChanged = true;
                        }

                        prop.setProperty("app.cond", condText.getText().trim());
                        if (!ToolProperties.CLIENT_CONDITION.equals(prop.getProperty("app.cond"))) {
                            ToolProperties.CLIENT_CONDITION = prop.getProperty("app.cond");
                            isChanged = true;
                        }

                        prop.setProperty("app.foot", footText.getText().trim());
                        if (!ToolProperties.CLIENT_FOOTER.equals(prop.getProperty("app.foot"))) {
                            ToolProperties.CLIENT_FOOTER = prop.getProperty("app.foot");
                            isChanged = true;
                        }

                        // Stores the trimmed text as typed but compares the parsed number.
                        // Example: " 018" stores "018" and parses to 18; if CLIENT_GST is already
                        // 18 this key alone flags no change, and "018" reaches the file only when
                        // another field changed.
                        prop.setProperty("app.gst", gstText.getText().trim());
                        if (ToolProperties.CLIENT_GST != gst) {
                            ToolProperties.CLIENT_GST = gst;
                            isChanged = true;
                        }

                        // A flag is written as "yes" or "no" only when it differs from the current
                        // static; loadAppSettings reads back only "yes" as true.
                        if (ToolProperties.A4_PRINT != a4Check.isSelected()) {
                            prop.setProperty("app.a4", a4Check.isSelected() ? "yes" : "no");
                            ToolProperties.A4_PRINT = a4Check.isSelected();
                            isChanged = true;
                        }

                        if (ToolProperties.ROLL_PRINT != rollCheck.isSelected()) {
                            prop.setProperty("app.roll", rollCheck.isSelected() ? "yes" : "no");
                            ToolProperties.ROLL_PRINT = rollCheck.isSelected();
                            isChanged = true;
                        }

                        // The same rule as the app section: write the whole Properties only when
                        // some value differed.
                        if (isChanged) {

                            File f = new File("myapp.properties");

                            fop = new FileOutputStream(f);

                            prop.store(fop, "myapp");

                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Client settings have been done", 1);
                        } else {
                            GlobalUse.showUserInformationMessage(setBtn, "No change in the properties", 2);
                        }
                    } catch (FileNotFoundException ex) {
                        TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                    } catch (IOException ex) {
                        TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, null, 0);
                    } finally {
                        // Closes the stream only when it was opened and prints any failure while
                        // closing.
                        try {
                            if (fop != null) {
                                fop.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            // Header for the third section, with step badge "3" and its Change button.
            GroupPanel settPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), setStepsLabel("3"), new MyWebLabel("Client Settings"), setBtn);

            // Stacks the header and the five rows, with a trailing empty label that takes the
            // fill.
            GroupPanel finalPanel = new GroupPanel(GroupingType.fillLast, 3, false, settPanel, propPanel1, propPanel2, propPanel3, propPanel4, propPanel5, new JLabel());
            custPanel.setLayout(new BorderLayout());
            custPanel.add(finalPanel);
            custPanel.repaint();
            custPanel.revalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Placeholders created in initComponents; each loader swaps in a BorderLayout and adds its
     * section content.
     */
    private javax.swing.JPanel appPanel;
    private javax.swing.JPanel custPanel;
    private javax.swing.JPanel logoPanel;
}
