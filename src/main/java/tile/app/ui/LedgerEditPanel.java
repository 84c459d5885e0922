/*
 * Builds a small form for adding or editing one register entry, an Appointmentorder that holds a
 * customer, a "Guided By" name and a day time but no detail rows. Construction fills the place and
 * admin combos, then wires the place combo so that each place choice reloads the customers of that
 * place. In update mode it then reads the stored entry and selects its place, customer, guide and
 * time. The Add/Update button writes the entry in one transaction, then reloads the owning
 * LedgerViewPanel. Cancel only closes the popup through that owner.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.spinner.WebSpinner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Appointmentorder;
import tile.app.entity.Customername;
import tile.app.entity.Placename;
import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;
import tile.app.pgms.SelectItemMenuListener;
import tile.app.renderer.ComboRenderer;

/**
 * Adds (action 0) or updates (action 1) a register entry: an Appointmentorder
 * without details (customer, guided by, day time).
 */
public class LedgerEditPanel extends JPanel {

    /**
     * Id of the entry being edited; loadLedgerDetails reads it only when actionCode is 1, and the
     * save path reads it for any actionCode other than 0.
     */
    private final Long ledgerId;
    /**
     * 0 creates a new entry; the save path treats every other value as an update of ledgerId.
     */
    private final short actionCode;
    private final LedgerViewPanel ledgerViewPanel;
    /**
     * Holds the place ids in the same order as the placeCombo items, so combo index i maps to
     * placeIds.get(i).
     */
    private final ArrayList<Short> placeIds = new ArrayList<>();
    /**
     * Holds the customer ids in the same order as the custNameCombo items; loadCustNames replaces
     * it on every place change so the indexes stay aligned.
     */
    private ArrayList<Integer> custIds = new ArrayList<>();
    private MyWebComboBox placeCombo;
    private MyWebComboBox custNameCombo;
    private MyWebComboBox adminCombo;
    private WebSpinner dateSpinner;
    private MyWebButton createButton;

    /**
     * initComponents must run first because defaultSettings fills and selects the combos it
     * creates.
     */
    public LedgerEditPanel(Long ledgerId, short actionCode, LedgerViewPanel ledgerViewPanel) {
        this.ledgerId = ledgerId;
        this.actionCode = actionCode;
        this.ledgerViewPanel = ledgerViewPanel;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        placeCombo = new MyWebComboBox();
        custNameCombo = new MyWebComboBox();
        custNameCombo.addPopupMenuListener(new SelectItemMenuListener());
        adminCombo = new MyWebComboBox();
        ComboRenderer rend = new ComboRenderer();
        placeCombo.setRenderer(rend);
        custNameCombo.setRenderer(rend);
        adminCombo.setRenderer(rend);
        // SpinnerDateModel starts at the current time, so a new entry defaults to now; the spinner
        // value is saved as the entry's day time.
        dateSpinner = new WebSpinner(new SpinnerDateModel());
        dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, "dd-MM-yyyy HH:mm:ss"));

        createButton = new MyWebButton();
        createButton.setText("Add");
        createButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });
        MyWebButton cancelButton = new MyWebButton();
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                ledgerViewPanel.closePopup();
            }
        });

        GroupPanel fPanel = new GroupPanel(6, false,
                row("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>", placeCombo),
                row("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>", custNameCombo),
                row("Guided By", adminCombo),
                row("Day Time", dateSpinner),
                new GroupPanel(GroupingType.fillFirst, 0, true, new JLabel(), createButton, cancelButton));
        fPanel.setMargin(6, 6, 6, 6);
        setLayout(new BorderLayout());
        add(fPanel);
    }

    /**
     * Builds one form row: a right-aligned label 100 pixels wide, then the component at 220x26,
     * which takes the spare width because of fillLast.
     */
    private GroupPanel row(String text, Component comp) {
        MyWebLabel label = new MyWebLabel(text);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setPreferredWidth(100);
        comp.setPreferredSize(new Dimension(220, 26));
        return new GroupPanel(GroupingType.fillLast, 6, true, label, comp);
    }

    private void defaultSettings() {
        if (actionCode == 1) {
            createButton.setText("Update");
        }
        loadPlace();
        // The listener is added after loadPlace, so filling the place list fires no customer
        // loads. It is added before loadLedgerDetails, which relies on it to fill the customers
        // when it selects the stored place.
        placeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the selection to -1 can also fire this listener, and there is then no
                // place id to look up.
                if (placeCombo.getSelectedIndex() != -1) {
                    loadCustNames(placeCombo.getSelectedIndex());
                }
            }
        });
        if (actionCode == 1) {
            loadLedgerDetails();
        }
    }

    private void createButtonActionPerformed(ActionEvent evt) {
        int custIdx = custNameCombo.getSelectedIndex();
        // A customer is required; checking the index here also keeps custIds.get(custIdx) below
        // within range.
        if (custIdx == -1) {
            GlobalUse.showUserInformationMessage(custNameCombo, "Select the place and the customer", 2);
            return;
        }
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Appointmentorder ledger;
            if (actionCode == 0) {
                ledger = new Appointmentorder();
                ledger.setDelivered('N');
                ledger.setPaidAmount(0d);
                ledger.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
                ledger.setCreatedOn(new Date());
            } else {
                // In update mode the stored entry is loaded in this session, so only the fields
                // set below change and its delivered flag and paid amount stay as they were.
                ledger = (Appointmentorder) session.get(Appointmentorder.class, ledgerId);
            }
            // The combo index picks the matching id, e.g. index 2 loads the customer whose id is
            // custIds.get(2).
            ledger.setCustomername((Customername) session.get(Customername.class, custIds.get(custIdx)));
            Object guide = adminCombo.getSelectedItem();
            // The guide is stored as the shown name, or null when nothing is selected.
            ledger.setGuidedBy(guide == null ? null : guide.toString());
            ledger.setLedgerDtime((Date) dateSpinner.getValue());
            // saveOrUpdate inserts the new object or updates the loaded one.
            session.saveOrUpdate(ledger);
            tx.commit();
            // By this point the entry has its id, so a new entry reports as, for example,
            // "Registration #17 has been added".
            ledgerViewPanel.loadMyData(true);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null,
                    "Registration #<b>" + ledger.getId() + "</b> has been " + (actionCode == 0 ? "added" : "updated"), 1);
        } catch (HibernateException e) {
            // Any Hibernate failure, whether in loading, saving or committing, rolls the whole
            // change back.
            HibernateUtil.rollback(tx);
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e,
                    "Registration has not been " + (actionCode == 0 ? "added" : "updated"), 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    // loads the places and the "Guided By" names, preselecting the logged-in user
    private void loadPlace() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Placename.class);
            crit.addOrder(Order.asc("placeName"));
            for (Object o : crit.list()) {
                Placename place = (Placename) o;
                placeCombo.addItem(place.getPlaceName());
                placeIds.add(place.getId());
            }
            // Adding the first item to an empty combo selects it, so the selection is cleared to
            // make the user choose a place.
            placeCombo.setSelectedIndex(-1);
            crit = session.createCriteria(Stockadmin.class);
            ProjectionList clist = Projections.projectionList();
            clist.add(Projections.property("id"));
            clist.add(Projections.property("name"));
            crit.setProjection(clist);
            // Each projected row is {id, name}.
            List<Object[]> myList = crit.list();
            for (Object[] o : myList) {
                adminCombo.addItem(o[1]);
                // Preselects the logged-in admin's name whenever that admin's id appears in the
                // list.
                if ((int) o[0] == ToolProperties.STOCK_ADMIN_LOGIN_ID) {
                    adminCombo.setSelectedItem(o[1]);
                }
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void loadCustNames(int placeIdx) {
        Session session = null;
        try {
            // Both the combo and the id list are emptied together so their indexes cannot drift
            // apart.
            custNameCombo.removeAllItems();
            custIds = new ArrayList<>();
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Customername.class);
            crit.createCriteria("placename", "p");
            crit.add(Restrictions.eq("p.id", placeIds.get(placeIdx)));
            crit.addOrder(Order.asc("name"));
            ProjectionList clist = Projections.projectionList();
            clist.add(Projections.property("id"));
            clist.add(Projections.property("name"));
            crit.setProjection(clist);
            List<Object[]> myList = crit.list();
            for (Object[] o : myList) {
                custIds.add((int) o[0]);
                custNameCombo.addItem(o[1]);
            }
            // No customer is preselected; if the place has none, a notice is shown beside the
            // combo instead.
            custNameCombo.setSelectedIndex(-1);
            if (myList.isEmpty()) {
                GlobalUse.showUserInformationMessage(custNameCombo, "Customer is not available", 2);
            } else {
                GlobalUse.closeUserInformationMessage();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }

    private void loadLedgerDetails() {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Appointmentorder ledger = (Appointmentorder) session.get(Appointmentorder.class, ledgerId);
            Customername cust = ledger.getCustomername();
            // Selecting the place fires the place listener at once, which runs loadCustNames and
            // fills custIds before the next line looks the customer up. If the id is missing,
            // indexOf gives -1 and the selection is cleared.
            placeCombo.setSelectedIndex(placeIds.indexOf(cust.getPlacename().getId()));
            custNameCombo.setSelectedIndex(custIds.indexOf(cust.getId()));
            adminCombo.setSelectedItem(ledger.getGuidedBy());
            dateSpinner.setValue(ledger.getLedgerDtime());
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
    }
}
