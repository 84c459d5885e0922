/*
 * Builds a sales panel for browsing products and filling a cart. A toolbar holds the filters: free
 * text, a company check-combo, a price range slider and four sort toggles. Almost every filter
 * control ends in doFilter, which closes any open popover and calls loadProductName. That method
 * runs one Hibernate query and rebuilds the product grid, four cards per row, inside the scroll
 * pane. Each card lets the user set a quantity and put the product into the shared cart map from
 * TilesAppHomeFrame.CART_ITEMS. showPopup keeps at most one popover open at a time, for adding or
 * updating products, adding companies, setting the price maximum or listing the cart.
 */
package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.WebButtonGroup;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.toolbar.ToolbarStyle;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.managers.language.data.TooltipWay;
import com.alee.utils.ThreadUtils;

import org.netbeans.validation.api.Problem;

import java.awt.Dimension;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebTextField;
import valbezo.app.component.MyWebToggleButton;
import valbezo.app.component.MyWebToggleButtonUI;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.component.RangeSlider;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.japura.gui.CheckComboBox;
import org.japura.gui.event.ListCheckListener;
import org.japura.gui.event.ListEvent;
import org.japura.gui.model.ListCheckModel;
import org.japura.gui.renderer.CheckListRenderer;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Companyname;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;

/**
 * Swing panel whose state lives in the fields below. loadToolBar must finish before any query,
 * because loadProductName reads the toggle group, combo model and text field that it creates.
 */
public class SalesCartPanel extends JPanel {

    private MyWebLabel userInfoLabel = new MyWebLabel();
    private final CheckComboBox comboBox = new CheckComboBox();
    private ListCheckModel listModel = null;
    /**
     * Company ids in the same order as the combo's list elements, so index i here matches element
     * i there. loadProductName relies on this to turn checked names into ids.
     */
    private ArrayList<Integer> companyIds = new ArrayList<>();
    /**
     * Rebuilt on every query from the checked companies; when it stays empty, no company
     * restriction is added.
     */
    private final ArrayList<Integer> selCompanies = new ArrayList<>();
    private MyWebTextField text;
    private WebButtonGroup textGroup = null;
    /**
     * The current popover. showPopup disposes it before building a new one, and closePopup
     * disposes it.
     */
    private MyWebPopOver popOver;
    
    /**
     * Set to this in defaultSettings so that anonymous listeners can hand the outer panel to the
     * forms opened in popovers.
     */
    private SalesCartPanel salesCartPanel = null;
    /**
     * Badge showing how many distinct products are in the cart (the map size), not the sum of
     * their quantities.
     */
    private final WebButton cartLab = new WebButton();
    /**
     * Shared cart map from product id to a two-element array holding the Productname and its
     * ordered quantity as a Double.
     */
    private HashMap<Integer, Object[]> cartItems;
    /**
     * Its lower and upper thumbs give the price bounds, but those bounds only restrict the query
     * while rangeCheck is selected.
     */
    private final RangeSlider rangeSlider = new RangeSlider();
    private final MyWebCheckBox rangeCheck = new MyWebCheckBox();
    
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * Creates new form SalesCartPanel
     */
    public SalesCartPanel() {
        // Order matters: initComponents creates toolBar and scrollPane, which defaultSettings then
        // fills.
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Background drawing is delegated to GlobalUse; the panel itself is made non-opaque at the
        // end of loadToolBar.
        GlobalUse.paintBackground(g, this);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        toolBar = new MyWebToolBar();
        scrollPane = new JScrollPane();

        toolBar.setFloatable(false);

        // The toolbar sits above the scroll pane with no gap and keeps a fixed 47 pixel height,
        // while the scroll pane takes the remaining vertical space.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addComponent(scrollPane)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void defaultSettings() {
        // The map belongs to the home frame, not to this panel, so cart contents do not depend on
        // this panel's lifetime.
        this.cartItems = TilesAppHomeFrame.CART_ITEMS;
        salesCartPanel = this;
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // loadToolBar must come first because it creates text, textGroup and listModel, which
        // loadProductName reads. Passing null then loads the first page with no text condition.
        loadToolBar();
        loadProductName(null);
        // loadToolBar sets the badge to 0, so an existing non-empty cart has to overwrite that
        // value here.
        if (!cartItems.isEmpty()) {
            cartLab.setText(cartItems.size() + "");
        }
    }

    private void loadToolBar() {

        WebToolBar wigToolBar = (WebToolBar) toolBar;
        wigToolBar.setSpacing(-4);

        // Opens the product form in add mode (action 0), with 0 as the product id.
        MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add New");
        TooltipManager.setTooltip(addBtn, "Add new product into stock");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                showPopup(addBtn, (short) 0, 0);
            }
        });
        wigToolBar.add(addBtn);

        // Requests focus as soon as the field is added to a displayed hierarchy, so the user can
        // start typing a filter right away.
        text = new MyWebTextField() {
            @Override
            public void addNotify() {
                super.addNotify();
                requestFocus();
            }
        };

        text.setColumns(20);
        text.setBoldFont();
        text.requestFocusInWindow();
        // Every key release reruns the whole query with the current text, which makes the filter
        // live.
        text.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                doFilter();
            }
        });

        WebButton btn = new WebButton(GlobalUse.getIcon("gem_cancel.png"));
        TooltipManager.setTooltip(btn, GlobalUse.getIcon("gem_cancel.png"), "Clear the filter text");
        btn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Clearing the text and refiltering brings back the unfiltered first page, still
                // subject to the other filters.
                text.setText("");
                text.requestFocusInWindow();
                doFilter();
            }
        });

        GroupPanel cPanel = new GroupPanel(GroupingType.fillFirst, -3, true, text, btn);
        GroupPanel gPanel = new GroupPanel(GroupingType.fillMiddle, 4, false, new JLabel(), cPanel, new JLabel());

        wigToolBar.setFloatable(false);
        wigToolBar.setToolbarStyle(ToolbarStyle.standalone);

        MyWebButton showAll = new MyWebButton();
        showAll.setText("Reset");
        TooltipManager.setTooltip(showAll, "Remove all search constraints");
        showAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {

                // Returns every filter to its starting state. Each slider setter can fire the
                // slider's change listener, which calls doFilter, so the grid may be rebuilt
                // several times during one reset.
                text.setText("");
                text.requestFocusInWindow();
                rangeSlider.setMinimum(0);
                rangeSlider.setMaximum(100000);
                rangeSlider.setValue(1);
                rangeSlider.setUpperValue(50000);
                rangeCheck.setSelected(false);
                rangeSlider.setEnabled(false);

                List btns = textGroup.getButtonGroup().getButtons();

                // Grouping is switched off while the selected toggle is cleared, because a Swing
                // ButtonGroup refuses to deselect its selected button. Grouping is switched back
                // on afterwards.
                textGroup.setGroup(false);
                // At most one toggle is selected at a time, so the loop stops at the first
                // selected one.
                for (int idx = 0; idx < btns.size(); idx++) {
                    MyWebToggleButton togg = (MyWebToggleButton) btns.get(idx);
                    if (togg.isSelected()) {
                        togg.setSelected(false);
                        break;
                    }
                }

                textGroup.setGroup(true);
                listModel.removeChecks(); //invokes doFilter() method
            }
        });

        wigToolBar.addSeparator();
        wigToolBar.add(showAll);
        wigToolBar.addSeparator();

        wigToolBar.addSpacing(11);
        wigToolBar.add(new MyWebLabel("Filter"));
        wigToolBar.addSpacing(11);
        wigToolBar.add(gPanel);
        wigToolBar.addSeparator(7);
        wigToolBar.addToMiddle(userInfoLabel);

        // These four toggles only choose the sort order. loadProductName compares the selected
        // toggle's text, so the labels Recent, Offer, More and Less must stay in step with the
        // strings it checks.
        MyWebToggleButton left = new MyWebToggleButton();
        left.setText("Recent");
        TooltipManager.setTooltip(left, "Show recently added items");
        left.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doFilter();
            }
        });

        MyWebToggleButton right = new MyWebToggleButton();
        right.setText("Offer");
        TooltipManager.setTooltip(right, "Show best offer items");
        right.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doFilter();
            }
        });

        MyWebToggleButton all = new MyWebToggleButton();
        all.setText("More");
        TooltipManager.setTooltip(all, "Show more stock items");
        all.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doFilter();
            }
        });

        MyWebToggleButton less = new MyWebToggleButton();
        less.setText("Less");
        TooltipManager.setTooltip(less, "Show less stock items");
        less.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doFilter();
            }
        });

        // The group keeps at most one toggle selected; when none is selected, products sort by
        // name.
        textGroup = new WebButtonGroup(true, all, less, right, left);
        textGroup.setButtonsDrawFocus(false);

        GroupPanel gPanel1 = new GroupPanel(GroupingType.fillMiddle, 4, false, new JLabel(), textGroup, new JLabel());
        wigToolBar.add(gPanel1);

        CheckListRenderer userRenderer = new CheckListRenderer();
        userRenderer.setUI(new MyWebToggleButtonUI());
        comboBox.setRenderer(userRenderer);

        MyWebButton compBtn = new MyWebButton();
        compBtn.setText(" A");
        TooltipManager.setTooltip(compBtn, "Add new company into stock");
        compBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Opens the company form in add mode (action 4).
                showPopup(compBtn, (short) 4, 0);
            }
        });

        GroupPanel gp = new GroupPanel(GroupingType.fillFirst, -10, true, comboBox, compBtn);
        GroupPanel gPanel2 = new GroupPanel(GroupingType.fillMiddle, 4, false, new JLabel(), gp, new JLabel());

        wigToolBar.addSpacing(17);
        wigToolBar.add(gPanel2);

        comboBox.setTextFor(CheckComboBox.NONE, "-- Choose Company --");
        comboBox.updateUI();

        // The model is taken after the combo is configured, and loadCompany fills it at the end of
        // this method.
        listModel = comboBox.getModel();

        // Both callbacks set the combo caption the same way and then rerun the query, so checking
        // or unchecking a company filters at once. With exactly one company checked, neither
        // caption branch runs.
        listModel.addListCheckListener(new ListCheckListener() {
            @Override
            public void removeCheck(ListEvent event) {
                if (listModel.getChecksCount() == 0) {
                    comboBox.setTextFor(CheckComboBox.NONE, "-- Choose Company --");
                } else if (listModel.getChecksCount() > 1) {
                    comboBox.setTextFor(CheckComboBox.MULTIPLE, "Selected count : " + listModel.getChecksCount());
                }
                doFilter();
            }

            @Override
            public void addCheck(ListEvent event) {
                if (listModel.getChecksCount() == 0) {
                    comboBox.setTextFor(CheckComboBox.NONE, "-- Choose Company --");
                } else if (listModel.getChecksCount() > 1) {
                    comboBox.setTextFor(CheckComboBox.MULTIPLE, "Selected count : " + listModel.getChecksCount());
                }

                doFilter();
            }
        });

        // rangeSlider customization
        rangeSlider.setPreferredWidth(270);
        rangeSlider.setDrawThumb(true);
        TooltipManager.setTooltip(rangeSlider, "Price Range Filter");
        rangeSlider.setMinimum(0);
        // The slider starts with a 0 to 50000 range and its upper thumb at the top; the Max Price
        // popover can change that maximum later.
        rangeSlider.setMaximum(50000);
        rangeSlider.setUpperValue(50000);
        rangeSlider.setSnapToTicks(true);

        JLabel low = new JLabel();
        JLabel high = new JLabel();
        // Every thumb movement relabels both bounds and reruns the query, even though the bounds
        // only apply while rangeCheck is selected.
        rangeSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                RangeSlider slider = (RangeSlider) e.getSource();
                low.setText("<html>Low Rs <b>" + String.valueOf(slider.getValue()) + "</b></html>");
                high.setText("<html>High Rs <b>" + String.valueOf(slider.getUpperValue() + "</b></html>"));
                doFilter();
            }
        });

        // Sets the initial labels, since the listener only runs on later changes.
        low.setText("<html>Low Rs <b>" + String.valueOf(rangeSlider.getValue()) + "</b></html>");
        high.setText("<html>High Rs <b>" + String.valueOf(rangeSlider.getUpperValue() + "</b></html>"));

        // rangeCheck customization
        rangeCheck.setText("Enable");
        TooltipManager.setTooltip(rangeCheck, "Enable price filter by select");
        rangeCheck.setHorizontalAlignment(JLabel.CENTER);
        // Selecting enables the slider and opens the max price popover (action 3), whose Confirm
        // button runs the query. Deselecting disables the slider and queries again without the
        // price restriction.
        rangeCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                rangeSlider.setEnabled(rangeCheck.isSelected());
                if (rangeCheck.isSelected()) {
                    TooltipManager.setTooltip(rangeCheck, "Disable price filter by de-select");
                    // prompt dialog for filter rangeSetting
                    showPopup(rangeCheck, (short) 3, 0);
                } else {
                    TooltipManager.setTooltip(rangeCheck, "Enable price filter by select");
                    doFilter();
                }
            }
        });

        // The slider stays disabled until rangeCheck is selected.
        rangeSlider.setEnabled(false);
        GroupPanel gPanel71 = new GroupPanel(GroupingType.fillMiddle, 4, true, low, rangeCheck, high);
        GroupPanel gPanel7 = new GroupPanel(GroupingType.fillLast, -7, false, gPanel71, rangeSlider);
        wigToolBar.addToMiddle(gPanel7);

        MyWebLabel cartBtn = new MyWebLabel();
        cartBtn.setIcon(GlobalUse.getIcon("cart_1.png"));
        cartBtn.setPreferredHeight(27);
        cartBtn.setBoldFont();
        cartLab.setText("0");
        TooltipManager.setTooltip(cartLab, GlobalUse.getIcon("app_cart1.png"), "Show Cart Items");
        cartLab.setBoldFont();
        cartLab.setRolloverShine(true);
        cartLab.setInnerShadeColor(ToolProperties.TITLE_SHADE_COLOR);
        cartLab.setShineColor(ToolProperties.COMPONENT_SHINE_COLOR);
        cartLab.setTopSelectedBgColor(ToolProperties.TITLE_TOP_COLOR);
        cartLab.setBottomSelectedBgColor(ToolProperties.TITLE_FOOT_COLOR);
        cartLab.setAnimate(true);
        cartLab.setTopBgColor(Color.decode("#F7AB16"));
        cartLab.setBottomBgColor(Color.decode("#FE8802"));
        cartLab.setLeftRightSpacing(5);
        cartLab.setDrawFocus(false);
        cartLab.setRound(25);
        // Opens the cart list (action 2) only when the cart has items; otherwise a short message
        // is shown next to the badge.
        cartLab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!cartItems.isEmpty()) {
                    showPopup(cartLab, (short) 2, 0);
                } else {
                    GlobalUse.showUserInformationMessage(cartLab, "Shopping Cart is empty", 2);
                }
            }
        });

        GroupPanel gPanel3 = new GroupPanel(GroupingType.fillMiddle, 4, false, new JLabel(), cartBtn, new JLabel());
        GroupPanel gPanel4 = new GroupPanel(GroupingType.fillLast, 4, false, cartLab, new JLabel());
        GroupPanel gPanel5 = new GroupPanel(GroupingType.none, -2, true, gPanel3, gPanel4);
        // Pressing anywhere on the cart icon area also opens the cart list, but an empty cart
        // shows no message here.
        gPanel5.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (!cartItems.isEmpty()) {
                    showPopup(cartLab, (short) 2, 0);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });

        wigToolBar.addToEnd(gPanel5);
        this.setOpaque(false);
        // Companies are loaded once, here; reLoadCompany appends companies added later.
        loadCompany();
    }

    /**
     * Closes any open popover, then turns the trimmed text into a contains pattern. For example,
     * typing tile gives %tile% for the LIKE conditions, while blank text gives null, which means
     * no text condition.
     */
    protected void doFilter() {
        closePopup();
        String searchText = text.getText().trim();
        if (!searchText.isEmpty()) {
            loadProductName("%" + searchText + "%");
        } else {
            loadProductName(null);
        }
    }

    /**
     * this reloadFilter method is logically similar to doFilter() method but
     * this method is supposed to rebuild the entire UI components in a order to
     * sync with current filter values
     */
    private void reloadFilter() {
        // Refreshes the badge after the cart popover has removed or cleared items.
        cartLab.setText(cartItems.size() + "");
        String searchText = text.getText().trim();
        if (!searchText.isEmpty()) {
            loadProductName("%" + searchText + "%");
        } else {
            loadProductName(null);
        }
        // Reopens the cart list so it is rebuilt from the changed map, or closes it when nothing
        // is left.
        if (!cartItems.isEmpty()) {
            showPopup(cartLab, (short) 2, 0);
        } else {
            closePopup();
        }
    }

    /**
     * Loads only each company's id and name through a projection. The id and name of each row go
     * into companyIds and the combo in the same order, which keeps the two aligned. A Hibernate
     * error is shown as a notification, and the session is passed to HibernateUtil.close in
     * finally.
     */
    @SuppressWarnings("unchecked")
    private void loadCompany() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();

            Criteria crit = session.createCriteria(Companyname.class);
            crit.setCacheable(true);
            ProjectionList plist = Projections.projectionList();
            plist.add(Projections.property("id"));
            plist.add(Projections.property("name"));
            crit.setProjection(plist);
            List<Object[]> resultList = crit.list();
            for (Object[] o : resultList) {
                companyIds.add((int) o[0]);
                listModel.addElement(new Object[]{o[1].toString()});
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Queries all companies again and appends only those whose id is not yet in companyIds.
     * Existing entries and their checks stay where they are, and new ones land at the end of both
     * lists, keeping the index alignment. Example: with ids 1 and 2 loaded and the query returning
     * 1, 2 and 5, only 5 is appended, as element 2.
     */
    protected void reLoadCompany() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Companyname.class);
            crit.setCacheable(true);
            ProjectionList plist = Projections.projectionList();
            plist.add(Projections.property("id"));
            plist.add(Projections.property("name"));
            crit.setProjection(plist);
            List<Object[]> resultList = crit.list();
            for (Object[] o : resultList) {
                int cId = (int) o[0];
                String cName = o[1].toString();
                if (!companyIds.stream().anyMatch((c) -> (c.equals(cId)))) {
                    companyIds.add(cId);
                    listModel.addElement(new Object[]{cName});
                }
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    /**
     * Builds and runs one product query from all the filter controls, then replaces the scroll
     * pane's view with the result. The parameter text hides the field of the same name and holds
     * either a LIKE pattern or null.
     */
    @SuppressWarnings("unchecked")
    private void loadProductName(String text) {

        // Checked companies are matched by position, element i mapping to companyIds.get(i).
        // Example: elements A, B and C with ids 4, 9 and 12, with B and C checked, give
        // selCompanies 9 and 12.
        selCompanies.clear();
        if (listModel.getChecksCount() != 0) {
            for (int i = 0; i < listModel.getSize(); i++) {
                Object object = listModel.getElementAt(i);
                if (listModel.isChecked(object)) {
                    selCompanies.add(companyIds.get(i));
                }
            }
        }
        // The selected toggle's text chooses the sort. When none is selected, btnAct stays empty
        // and the query falls back to ordering by name.
        List btns = textGroup.getButtonGroup().getButtons();
        String btnAct = "";
        for (int idx = 0; idx < btns.size(); idx++) {
            MyWebToggleButton togg = (MyWebToggleButton) btns.get(idx);
            if (togg.isSelected()) {
                btnAct = togg.getText();
                break;
            }
        }
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            // Joins the company under alias c so that c.name and c.id can be used in the
            // conditions.
            Criteria crit = session.createCriteria(Productname.class, "productName");
            crit.createCriteria("companyname", "c");

            // BETWEEN includes both ends, so a product priced exactly at a thumb value is kept.
            if (rangeCheck.isSelected()) {
                Double minPrice = new Double(String.valueOf(rangeSlider.getValue()));
                Double maxPrice = new Double(String.valueOf(rangeSlider.getUpperValue()));
                crit.add(Restrictions.between("pricePerQuantity", minPrice, maxPrice));
            }
            // One pattern is matched against product name, code, HSN number and company name, and
            // a match on any of them keeps the row.
            if (text != null) {
                Criterion cond = Restrictions.like("productName", text);
                Criterion cond1 = Restrictions.like("productCode", text);
                Criterion cond2 = Restrictions.like("hsnNo", text);
                Criterion cond3 = Restrictions.like("c.name", text);
                crit.add(Restrictions.or(cond, cond1, cond2, cond3));
            }
            if (!selCompanies.isEmpty()) {
                crit.add(Restrictions.in("c.id", selCompanies));
            }
            // Less puts the lowest stock first, More the highest stock, Recent the newest by
            // createdOn, and Offer the largest discount.
            if (btnAct.equalsIgnoreCase("less")) {
                crit.addOrder(Order.asc("totalQuantity"));
            } else if (btnAct.equalsIgnoreCase("more")) {
                crit.addOrder(Order.desc("totalQuantity"));
            } else if (btnAct.equalsIgnoreCase("recent")) {
                crit.addOrder(Order.desc("createdOn"));
            } else if (btnAct.equalsIgnoreCase("offer")) {
                crit.addOrder(Order.desc("discount"));
            } else {
                crit.addOrder(Order.asc("productName"));
            }
            crit.setFirstResult(0);
            crit.setMaxResults(27);// fetch only 27 records
            List productList = crit.list();

            // Shown in place of the grid when nothing matches.
            MyWebLabel userInfo = new MyWebLabel("No product in the stock");
            userInfo.setBoldFont();
            userInfo.setFontSize(22);
            if (!productList.isEmpty()) {
                int size = productList.size();
                // Cards go four to a row, and cartPanels has size/4 + 1 slots for rows. For
                // example, 8 products fill two rows and get three slots.
                int cSize = 4; // number of columns
                int pSize = size / cSize;
                GroupPanel[] cartPanels = new GroupPanel[pSize + 1];
                GroupPanel[] rowPanels = new GroupPanel[cSize];
                int j = 0;
                int k = 0;
                int i = 0;
                Icon icon = null; // product image, none is loaded

                for (Iterator it = productList.iterator(); it.hasNext();) {
                    Productname product = (Productname) it.next();
                    String mType = product.getMeasuretype().getTypeName();
                    double qty = product.getTotalQuantity();
                    double pri = product.getPricePerQuantity();

                    // Each card has its own validation group, whose UI below only enables or
                    // disables this card's Add to Cart button.
                    SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();
                    final MyWebButton cartBtn = new MyWebButton("app_cart.png", "app_cart1.png");
                    // custom valdation on product stock
                    ValidationUI reduction = new ValidationUI() {
                        @Override
                        public void showProblem(Problem prblm) {
                            if (prblm != null && prblm.isFatal()) {
                                cartBtn.setEnabled(false);
                            } else {
                                cartBtn.setEnabled(true);
                            }

                            if (qty == 0.000 || pri == 0.000) {
                                cartBtn.setEnabled(false);
                            }
                        }

                        @Override
                        public void clearProblem() {
                            // Clearing a problem reruns the same check with no problem, so zero
                            // stock or zero price still keeps the button off.
                            showProblem(null);
                        }
                    };

                    // Quantity entry starts at zero and is bounded from 0 to 999999999.999.
                    final JNumberEntryField<Double> totTal = new JNumberEntryField<>(0.000, 7, 3, 0.000, 999999999.999, true);
                    GlobalUse.setBoldFont(totTal);

                    //add a tick label to denote the product is available in cart
                    final WebLabel stLabel = new WebLabel(GlobalUse.getIcon("cart_add.png"));

                    GroupPanel imgPanel;
                    if (icon == null) { //if product image == null
                        MyWebLabel cLabel = new MyWebLabel(product.getProductName());
                        TooltipManager.setTooltip(cLabel, product.getProductName());
                        cLabel.setOpaque(true);
                        cLabel.setBackground(Color.decode("#EBEBEB"));
                        cLabel.setForeground(Color.GRAY);

                        MyWebLabel uLabel = new MyWebLabel(product.getProductCode());
                        // The HSN number is appended to the code only when it has non-blank text,
                        // giving code / hsn.
                        if (product.getHsnNo() != null && !product.getHsnNo().trim().isEmpty()) {
                            uLabel = new MyWebLabel(product.getProductCode() + " / " + product.getHsnNo().trim());
                        }
                        uLabel.setOpaque(true);
                        uLabel.setBackground(Color.decode("#F2F2F2"));
                        uLabel.setForeground(Color.GRAY);

                        WebLabel oLabel = new WebLabel("  Buy  ");
                        oLabel.setBoldFont();
                        oLabel.setOpaque(true);
                        oLabel.setBackground(Color.decode("#F5F5F5"));
                        oLabel.setForeground(Color.gray);

                        MyWebLabel unLabel = new MyWebLabel(" " + product.getMeasuretype().getTypeName() + " ");
                        unLabel.setOpaque(true);
                        unLabel.setBackground(Color.decode("#F5F5F5"));
                        unLabel.setForeground(Color.GRAY);

                        totTal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
                        totTal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
                        totTal.setNullAllowed(false);

                        // Whole-unit measures take integers from 1 up to the stock rounded down,
                        // and other measures take three decimals from 0.100 up to the stock.
                        // Example: stock 12 allows 1 to 12, while stock 2.5 of a decimal measure
                        // allows 0.100 to 2.5. Zero stock adds no range.
                        int index = GlobalUse.getMeasureIndex(mType); // get measurecode for specific product
                        switch (index) {

                            case 0: // whole units
                                totTal.setDecimalCount(0);
                                if (qty != 0.000) {
                                    panelValidationGroup.add(totTal, StringValidators.numberRange(1, (int) qty));
                                }
                                break;

                            default:
                                totTal.setDecimalCount(3);
                                if (qty != 0.000) {
                                    panelValidationGroup.add(totTal, StringValidators.numberRange(0.100, qty));
                                }
                                break;
                        }

                        stLabel.setVisible(false);
                        // A product already in the cart shows its cart quantity and the tick.
                        // Other products default to 1, or to 0 when less than one unit is in
                        // stock.
                        Object[] prod = cartItems.get(product.getId());
                        if (prod == null) {
                            if (qty >= 1.000) {
                                totTal.setNumber(1.000);
                            } else {
                                totTal.setNumber(0.000);
                            }
                        } else {
                            totTal.setNumber((double) prod[1]);
                            stLabel.setVisible(true);
                        }

                        TooltipManager.setTooltip(stLabel, GlobalUse.getIcon("cart_1.png"), "Added in cart");

                        // This validator also rejects text that is not a number.
                        panelValidationGroup.add(totTal, StringValidators.REQUIRE_VALID_NUMBER);

                        WebButton decBtn = new WebButton("-");
                        decBtn.setBoldFont();

                        // Acts only on products already in the cart. If the field still shows the
                        // cart quantity, that quantity drops by one; if the user typed another
                        // amount, it replaces the cart quantity instead. Example: cart 3 with
                        // field 3 gives 2, and cart 3 with field 5 gives 5. At 1 or less, the
                        // product is removed from the cart and its tick hidden.
                        decBtn.addActionListener(new java.awt.event.ActionListener() {
                            @Override
                            public void actionPerformed(java.awt.event.ActionEvent e) {
                                closePopup();
                                Object[] prods = new Object[2];
                                prods[0] = product;
                                prods[1] = totTal.getNumber();

                                Object[] oldProds = cartItems.get(product.getId());
                                if (oldProds != null) {
                                    double oldNum = (double) oldProds[1];
                                    if (((double) totTal.getNumber() == oldNum)) {
                                        if (oldNum <= 1.000) {
                                            cartItems.remove(product.getId());
                                            cartLab.setText(cartItems.size() + "");
                                            stLabel.setVisible(false);
                                            GlobalUse.showUserInformationMessage(decBtn, "Add atleast one item", 2);
                                            return;
                                        }
                                        oldProds[1] = oldNum - 1.000;
                                    } else {
                                        oldProds[1] = prods[1];
                                    }
                                    totTal.setNumber((double) oldProds[1]);
                                    cartItems.put(product.getId(), oldProds);
                                }
                                cartLab.setText(cartItems.size() + "");
                            }
                        });

                        WebButton incBtn = new WebButton("+");
                        incBtn.setBoldFont();
                        // Mirrors the minus button upward. A field equal to the cart quantity adds
                        // one, a typed amount replaces the cart quantity, and a product not yet in
                        // the cart goes in with the field amount. Example: stock 10, cart 4 and
                        // field 4 give 5; with the cart already at 10, it reports Out of Stock.
                        incBtn.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {

                                // A disabled Add to Cart button means the validation or the zero
                                // stock or price rule failed, so + refuses as well.
                                if (!cartBtn.isEnabled()) {
                                    GlobalUse.showUserInformationMessage(incBtn, "Out of Stock", 2);
                                    return;
                                }
                                stLabel.setVisible(true);
                                closePopup();
                                Object[] prods = new Object[2];
                                prods[0] = product;
                                prods[1] = totTal.getNumber();

                                Object[] oldProds = cartItems.get(product.getId());
                                if (oldProds != null) {
                                    double oldNum = (double) oldProds[1];
                                    if (((double) totTal.getNumber() == oldNum)) {
                                        // A cart quantity equal to the whole stock cannot grow by
                                        // one.
                                        if (qty == oldNum) {
                                            GlobalUse.showUserInformationMessage(incBtn, "Out of Stock", 2);
                                            return;
                                        }
                                        oldProds[1] = oldNum + 1.000;
                                    } else {
                                        oldProds[1] = prods[1];
                                    }
                                    totTal.setNumber((double) oldProds[1]);
                                    cartItems.put(product.getId(), oldProds);
                                } else {
                                    totTal.setNumber((double) prods[1]);
                                    cartItems.put(product.getId(), prods);
                                }
                                cartLab.setText(cartItems.size() + "");
                            }
                        });

                        // Builds the minus, field and plus strip, then places it between the Buy
                        // and unit labels with the tick at the end.
                        GroupPanel jPanel = new GroupPanel(GroupingType.none, -3, true, decBtn, totTal, incBtn);
                        GroupPanel oPanel = new GroupPanel(GroupingType.fillFirstAndLast, 5, true, new JLabel(), oLabel, jPanel, unLabel, stLabel, new JLabel());
                        imgPanel = new GroupPanel(GroupingType.fillFirstAndLast, 3, false, new JLabel(), cLabel, uLabel, oPanel, new JLabel());
                        imgPanel.setMargin(17, 5, 0, 5);
                    } else { //when a image exists for the product
                        WebLabel imgLab = new WebLabel(icon);
                        imgPanel = new GroupPanel(GroupingType.fillAll, 0, true, imgLab);
                    }

                    // Connects the card's validation results to the enable rule above.
                    panelValidationGroup.addUI(reduction);

                    cartBtn.setText("Add to Cart");
                    cartBtn.setName(product.getId() + "");
                    // Applies the same cart update rules as the + button. The product id is also
                    // kept in the button name.
                    cartBtn.addActionListener(new java.awt.event.ActionListener() {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            stLabel.setVisible(true);
                            closePopup();
                            Object[] prods = new Object[2];
                            prods[0] = product;
                            prods[1] = totTal.getNumber();

                            Object[] oldProds = cartItems.get(product.getId());
                            if (oldProds != null) {
                                double oldNum = (double) oldProds[1];
                                if (((double) totTal.getNumber() == oldNum)) {
                                    if (qty == oldNum) {
                                        GlobalUse.showUserInformationMessage(cartBtn, "Out of Stock", 2);
                                        return;
                                    }
                                    oldProds[1] = oldNum + 1.000;
                                } else {
                                    oldProds[1] = prods[1];
                                }
                                totTal.setNumber((double) oldProds[1]);
                                cartItems.put(product.getId(), oldProds);
                            } else {
                                totTal.setNumber((double) prods[1]);
                                cartItems.put(product.getId(), prods);
                            }
                            cartLab.setText(cartItems.size() + "");
                        }
                    });

                    MyWebButton viewBtn = new MyWebButton("util_edit.png", "roll_edit.png");
                    viewBtn.setText("Update");
                    viewBtn.addActionListener(new java.awt.event.ActionListener() {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // Opens the product form in update mode (action 1) for this card's
                            // product id.
                            showPopup(viewBtn, (short) 1, product.getId());
                        }
                    });

                    WebLabel pLabel = new WebLabel(product.getCompanyname().getName()); // company name
                    pLabel.setOpaque(true);
                    pLabel.setForeground(Color.gray);
                    pLabel.setBackground(Color.decode("#F7F7F7"));
                    pLabel.setBoldFont();

                    WebLabel aLabel = new WebLabel();
                    // Whole-unit stock is shown as an integer and other measures with three
                    // decimals, so 2.5 shows as 2.500; zero stock is shown as Empty instead.
                    if (GlobalUse.getMeasureIndex(mType) == 0) {//for integer types
                        aLabel.setText(" " + (int) product.getTotalQuantity() + " ");
                    } else {
                        aLabel.setText(String.format(" %.3f ", product.getTotalQuantity()));
                    }
                    if (product.getTotalQuantity() == 0.000) {
                        aLabel.setText(" Empty ");
                        TooltipManager.setTooltip(aLabel, "Out of Stock ");
                    } else {
                        TooltipManager.setTooltip(aLabel, "Available in Stock ");
                    }
                    aLabel.setOpaque(true);
                    aLabel.setForeground(Color.darkGray);
                    aLabel.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
                    aLabel.setBoldFont();

                    MyWebLabel rLabel = new MyWebLabel(String.format("RS %.2f ", product.getPricePerQuantity()));
                    rLabel.setForeground(Color.gray);
                    TooltipManager.setTooltip(rLabel, "Selling Price");
                    MyWebLabel oLabel = new MyWebLabel(String.format("RS %.2f off", product.getDiscount()));
                    // The discount label is hidden when the discount is zero.
                    if (product.getDiscount() == 0.000) {
                        oLabel.setVisible(false);
                    }
                    TooltipManager.setTooltip(oLabel, "Discount");
                    GroupPanel tPanel = new GroupPanel(GroupingType.fillMiddle, 0, true, rLabel, new JLabel(), oLabel);
                    tPanel.setMargin(3, 5, 3, 5);
                    // Each card stacks the price line over the body, then the company name and
                    // stock, then the two buttons, at a fixed 150 pixel height.
                    GroupPanel iPanel = new GroupPanel(GroupingType.fillLast, -20, false, tPanel, imgPanel);
                    GroupPanel mPanel = new GroupPanel(GroupingType.fillFirst, 3, true, pLabel, aLabel);
                    mPanel.setMargin(0, 5, 0, 5);
                    GroupPanel hPanel = new GroupPanel(GroupingType.fillAll, 1, true, cartBtn, viewBtn);

                    GroupPanel vPanel = new GroupPanel(GroupingType.fillFirst, 2, false, iPanel, mPanel, hPanel);
                    vPanel.setPreferredHeight(150);
                    vPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY));
                    vPanel.addMouseListener(new MouseListener() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                        }

                        @Override
                        public void mousePressed(MouseEvent e) {
                        }

                        @Override
                        public void mouseReleased(MouseEvent e) {
                        }

                        @Override
                        public void mouseEntered(MouseEvent e) {
                        }

                        @Override
                        public void mouseExited(MouseEvent e) {
                        }
                    });

                    // i counts the cards placed so far. At each multiple of four except 0, the
                    // current row is wrapped, stored at cartPanels[j], and a new row starts with
                    // this card. Example: the fifth card (i = 4) closes row 0 and becomes cell 0
                    // of row 1.
                    if (i % cSize == 0 && i != 0) { // create new group panel with maximum extent i.e (4)
                        GroupPanel rPanel = new GroupPanel(GroupingType.fillAll, 2, true, rowPanels);
                        cartPanels[j] = rPanel;
                        k = 0;
                        rowPanels = new GroupPanel[cSize]; // allocate next rowPanels
                        rowPanels[k] = vPanel;
                        j++;
                    } else {
                        rowPanels[k] = vPanel;
                    }
                    // After the loop, k is how many cells the last row holds (1 to 4), and j is
                    // how many rows were closed inside the loop.
                    k++;
                    i++;
                }

                // sub arrays with less than 4 elements(i.e only k < 4) may exists
                if (k < 4) {
                    for (; k < cSize; k++) {
                        rowPanels[k] = new GroupPanel();
                        // fill the rowPanels with subcompartment as alignment purpose
                    }
                    GroupPanel rPanel = new GroupPanel(GroupingType.fillAll, 2, true, rowPanels);
                    cartPanels[j] = rPanel;

                }
                // A full last row is stored and counted in j, so 8 products leave j at 2.
                if (k == 4) {
                    GroupPanel rPanel = new GroupPanel(GroupingType.fillAll, 2, true, rowPanels);
                    cartPanels[j] = rPanel;
                    j++;
                }

                GroupPanel rootPanel = null;
                // When fewer than four rows are counted, the grid is topped up with rows of four
                // empty cells. Example: 8 products give j = 2 and rem = 2, so two empty rows
                // follow the two real ones, making four rows in all.
                if (j < cSize) { // the product is too less and need to be filled with sub-compartement(very few elements)
                    int rem = cSize - j; // number of remaining sub-compartements
                    GroupPanel[] extPanels = new GroupPanel[4]; // extend upto 4 (normal pSize)                     
                    int m = 0;
                    // m stops at the first empty slot, so it ends as the number of stored rows.
                    for (m = 0; m < cartPanels.length && cartPanels[m] != null; m++) {
                        extPanels[m] = new GroupPanel(GroupingType.fillAll, 2, true, cartPanels[m]);
                    }

                    // sub compartement fill up action
                    if (rem != 0) {
                        GroupPanel[] newPanels = new GroupPanel[4]; // create brand new sub compartement 
                        int n;
                        for (n = 0; n < m; n++) { // copy the exsiting panels
                            newPanels[n] = new GroupPanel(GroupingType.fillAll, 2, true, extPanels[n]);
                        }
                        for (int l = 0; l < rem; l++) { // fill the remaining compartments
                            GroupPanel[] colPanel = new GroupPanel[cSize];
                            for (j = 0; j < cSize; j++) {
                                colPanel[j] = new GroupPanel();
                                // make it filled with empty sub-compartements 
                            }
                            newPanels[n + l] = new GroupPanel(GroupingType.fillAll, 2, true, colPanel);
                        }
                        // re-allocate the new compartment arryays into actual compartment array
                        rootPanel = new GroupPanel(GroupingType.fillAll, 2, false, newPanels);
                    } else {
                        rootPanel = new GroupPanel(GroupingType.fillAll, 2, false, extPanels);
                    }
                } else if (cartPanels.length != 0) { // enough products(more than four elements can be adjusted above)

                    int rem = cartPanels.length - j; // number of remaining sub compartements
                    GroupPanel[] extPanels = new GroupPanel[cartPanels.length];
                    int m = 0;
                    for (m = 0; m < cartPanels.length - rem && cartPanels[m] != null; m++) {
                        extPanels[m] = new GroupPanel(GroupingType.fillAll, 2, true, cartPanels[m]);
                    }

                    // sub compartement fill up action
                    if (rem != 0) {
                        GroupPanel[] newPanels = new GroupPanel[m]; // create brand new sub compartement 
                        for (int n = 0; n < m; n++) { // copy the exsiting panels
                            newPanels[n] = new GroupPanel(GroupingType.fillAll, 2, true, cartPanels[n]);
                        }
                        // re-allocate the new compartment arryays into actual compartment array
                        rootPanel = new GroupPanel(GroupingType.fillAll, 2, false, newPanels);
                    } else {
                        rootPanel = new GroupPanel(GroupingType.fillAll, 2, false, extPanels);
                    }
                }

                // rootPanel stays null when no branch built a grid, and the empty-stock label is
                // shown instead.
                if (rootPanel == null) { // means no product available
                    scrollPane.setViewportView(userInfo);
                } else {
                    scrollPane.setViewportView(rootPanel);
                }
            } else {
                scrollPane.setViewportView(userInfo);
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            // Closes the session only if one was opened.
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Replaces any open popover with a new one anchored at chitComp. action selects the body: 0
     * add product, 1 update product compId, 2 cart list, 3 max price field, 4 add company. Any
     * other value leaves the body null and the title empty. The popover is named Add plus the
     * action number (Add2 for the cart) and takes the anchor's rollover icon when the anchor is a
     * JButton.
     */
    protected void showPopup(Component chitComp, short action, int compId) {

        String productId = "Add";
        productId = productId.concat(action + "");

        if (popOver != null) { // Dispose the existing chitId popover
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 0:
                title = "Add New Product";
                bodyPanel = new ProductEditPanel(compId, action, salesCartPanel);
                break;

            case 1:
                title = "Update Product";
                bodyPanel = new ProductEditPanel(compId, action, salesCartPanel);
                break;

            case 2:
                title = "Cart Items";
                bodyPanel = cartDialog();
                break;

            case 3:
                title = "Max Price Settings";
                bodyPanel = rangeFilterSettings();
                break;

            case 4:
                title = "Add New Company";
                bodyPanel = new CompanyEditPanel(compId, (short) 0, salesCartPanel);
                break;
        }

        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(productId);
        popOver.setVisible(true);
        popOver.show(chitComp);
    }

    /**
     * Does nothing when no popover has been created yet.
     */
    protected void closePopup() {
        if (popOver != null) {// Dispose the existing popover
            popOver.dispose();
        }
    }

    /**
     * Builds the cart popover body from the shared map: one numbered row per item with its name,
     * ordered quantity and a delete button, followed by Empty Cart, the total and Goto Purchase.
     * Rows follow the map's iteration order.
     */
    private GroupPanel cartDialog() {

        double totPrice = 0.000;

        int ind = 0;
        int cartSize = cartItems.size();
        final GroupPanel[] gPanel = new GroupPanel[cartSize];
        Set set = cartItems.keySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            Object key = itr.next();
            Object[] obj = cartItems.get((int) key);
            if (obj[0] != null && obj[1] != null) {
                final Productname prod = (Productname) obj[0];
                final Double ord = (Double) obj[1];
                // The net unit price is price minus discount, with a missing value counting as 0.
                // Example: price 120, discount 20 and 2.5 ordered give 100 × 2.5 = 250 added to
                // the total.
                double price = (prod.getPricePerQuantity() == null ? 0 : prod.getPricePerQuantity())
                        - (prod.getDiscount() == null ? 0 : prod.getDiscount());
                totPrice += (price * ord);

                String toolTips = String.format("Unit Rs %.2f X Ordered %.3f = Total Rs %.2f", price, ord, (price * ord));

                MyWebTextField product = new MyWebTextField();
                product.setText(prod.getProductName());
                product.setEditable(false);
                product.setPreferredHeight(26);

                MyWebTextField tip1 = new MyWebTextField();
                tip1.setText(String.format("%-20s%.2f", "Unit Price Rs", price));

                MyWebTextField tip2 = new MyWebTextField();
                tip2.setText(String.format("%-20s%.3f", "Ordered Item", ord));

                MyWebTextField tip3 = new MyWebTextField();
                tip3.setText(String.format("%-20s%.2f", "Total Price Rs", price * ord));

                GroupPanel tipPanel = new GroupPanel(GroupingType.fillAll, 3, false, tip1, tip2, tip3);
                // Hovering over the name shows unit price, ordered quantity and line total in a
                // three-line tooltip.
                TooltipManager.setTooltip(product, tipPanel);

                final MyWebTextField orderText = new MyWebTextField();
                orderText.setText(String.format("%.3f", ord));
                orderText.setBoldFont();
                orderText.setHorizontalAlignment(JLabel.RIGHT);
                orderText.setEditable(false);
                orderText.setPreferredWidth(77);
                orderText.setPreferredHeight(26);
                TooltipManager.setTooltip(orderText, toolTips, TooltipWay.left);

                GroupPanel compPanel = new GroupPanel(GroupingType.fillMiddle, 3, true,
                        new JLabel(" " + (ind + 1) + " "), product, orderText);
                final MyWebButton check = new MyWebButton("app_del.png", "app_del1.png");
                // The product id is stored in the button name and parsed back when the button is
                // clicked.
                check.setName(prod.getId() + "");
                check.setUndecorated(true);
                TooltipManager.setTooltip(check, "Delete cart item", TooltipWay.left);

                check.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        int pId = Integer.parseInt(check.getName());
                        cartItems.remove(pId);
                        // Rebuilds the grid and reopens the cart list without the removed row, or
                        // closes the list if that was the last item.
                        reloadFilter();
                    }
                });
                gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6, true, compPanel, check);
                ind++;
            }
        }
        MyWebLabel webLab = new MyWebLabel("Ordered");
        webLab.setPreferredWidth(77);

        GroupPanel compPanel = new GroupPanel(GroupingType.fillMiddle, 3, true,
                new MyWebLabel(" # "), new MyWebLabel("Product"), webLab);
        compPanel.setMargin(5, 0, 0, 0);
        GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst, 6, true, compPanel, new JLabel("  "));
        hPanel.setMargin(0, 0, 0, 3);
        GroupPanel rPanel = new GroupPanel(6, false, gPanel);
        GroupPanel fpanel = new GroupPanel(6, false, hPanel, rPanel); // main pane

        MyWebButton checkOut = new MyWebButton();
        checkOut.setText("Goto Purchase");
        checkOut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the popover with short pauses around it, then asks the home frame to load
                // the sales order screen; the cart map itself is left unchanged.
                ThreadUtils.sleepSafely(5);
                popOver.setVisible(false);
                ThreadUtils.sleepSafely(50);
                // Goto Sales Order Screen
                TilesAppHomeFrame.STOCK_HOME_FRAME.loadActionPanel(SalesOrderViewPanel.class,
                        "Sales Order", "finished_1.png", null);
            }
        });

        MyWebButton clearOut = new MyWebButton();
        clearOut.setText("Empty Cart");
        clearOut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the shared map; reloadFilter then sets the badge to 0 and closes the
                // popover because the cart is now empty.
                cartItems.clear();
                reloadFilter();
            }
        });

        MyWebLabel lab = new MyWebLabel();
        lab.setBoldFont();
        lab.setText(String.format("Total Rs %.2f", totPrice));
        TooltipManager.setTooltip(lab, GlobalUse.myToolTips("Total Rs ", totPrice));
        lab.setHorizontalAlignment(JLabel.CENTER);

        GroupPanel orderPanel = new GroupPanel(GroupingType.fillMiddle, 5, true,
                clearOut, lab, checkOut);
        GroupPanel rootPanel = new GroupPanel(GroupingType.fillFirst, 2, false,
                new JScrollPane(fpanel), orderPanel);
        // The cart body has a fixed preferred size of 450 by 325, and the item list scrolls inside
        // it.
        rootPanel.setPreferredSize(new Dimension(450, 325));

        return rootPanel;
    }

    /**
     * Builds the popover body that sets the slider's maximum price. The field starts at the
     * current maximum and accepts whole numbers from 1 to 999999999.
     */
    private GroupPanel rangeFilterSettings() {
        JNumberEntryField<Integer> totTal = new JNumberEntryField<>(rangeSlider.getMaximum(), 10, 0, 1, 999999999, true);
        totTal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        totTal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        totTal.setNullAllowed(false);
        totTal.setFont(new java.awt.Font(totTal.getFont().getName(), Font.BOLD, 14));

        // Captured once, so Confirm compares against the maximum that was shown when the popover
        // opened.
        final int oldVal = totTal.getNumber();
        MyWebButton setOut = new MyWebButton();
        setOut.setText("Confirm");
        setOut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int newVal = totTal.getNumber();
                // A changed value becomes both the maximum and the upper thumb. Example: with
                // maximum 50000, entering 20000 gives a 0 to 20000 range with the upper thumb at
                // 20000. The query runs either way, which applies the price filter that rangeCheck
                // has just enabled.
                if (oldVal != newVal) {
                    rangeSlider.setMinimum(0);
                    rangeSlider.setMaximum(newVal);
                    rangeSlider.setUpperValue(newVal);

                }
                doFilter();
            }
        });
        GroupPanel setPanel = new GroupPanel(GroupingType.none, 3, true,
                new MyWebLabel(" Max Price : "), totTal, setOut);

        return setPanel;
    }

}
