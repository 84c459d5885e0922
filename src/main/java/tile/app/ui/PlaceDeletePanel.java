/*
 * Shows a list of places chosen by id, each with read-only place and short name fields and a
 * pre-ticked check box, and deletes the ticked ones in one Hibernate transaction. The constructor
 * builds the layout, then defaultSettings calls loadPlaces, which fetches each Placename and fills
 * the gPanel rows that deleteButtonActionPerformed later scans. Each check box carries its place
 * id as its component name, which is how the delete step maps a ticked row back to a record. After
 * a successful delete the owning PlaceViewPanel reloads its data, and Cancel asks it to close the
 * popup.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

import tile.app.entity.Placename;
import tile.app.model.HibernateUtil;

public class PlaceDeletePanel extends JPanel {

    /**
     * Ids of the places to list; when this is null no rows are built, gPanel stays null and the
     * Delete button does nothing.
     */
    private int[] placeIds;
    private PlaceViewPanel palceViewPanel;
    /**
     * One row per entry in placeIds, in the same order; the last component of each row is the
     * check box named with that place's id.
     */
    private GroupPanel gPanel[];
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane scrollPane;

    /**
     * Component setup must run before defaultSettings, because loadPlaces puts its table into
     * scrollPane, which initComponents creates.
     */
    public PlaceDeletePanel(int[] compIds, PlaceViewPanel productViewPanel) {
        this.placeIds = compIds;
        this.palceViewPanel = productViewPanel;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints the shared background instead of the default JPanel painting.
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        cancelButton = new MyWebButton();
        deleteButton = new MyWebButton();

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        // Horizontally the scroll pane spans the width, and below it a gap that can grow from zero
        // pushes the two 75-pixel buttons to the right edge; vertically a flexible top gap sits
        // above a 170-pixel scroll pane, a 2-pixel gap and the buttons on one baseline.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane)
                .addGroup(layout.createSequentialGroup()
                .addGap(0, 312, Short.MAX_VALUE)
                .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap()));

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(deleteButton))));
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        palceViewPanel.closePopup();
    }

    /**
     * Collects the id of every ticked row, then loads and deletes each matching Placename in a
     * single transaction; with nothing ticked it only shows a message to the user.
     */
    private void deleteButtonActionPerformed(ActionEvent evt) {
        if (gPanel != null) {
            MyWebCheckBox checkIt;
            ArrayList<Integer> deleteIds = new ArrayList<Integer>();
            int deleteCount = 0;
            for (GroupPanel gp : gPanel) {
                // Only MyWebCheckBox children count, so the text fields and the spacer label in
                // each row are skipped.
                for (Component com1 : gp.getComponents()) {
                    if (com1 instanceof MyWebCheckBox) {
                        checkIt = (MyWebCheckBox) com1;
                        if (checkIt.isSelected()) {
                            // The name was set from the place id in loadPlaces, so parsing it
                            // gives that id back; a box named "12" adds 12.
                            deleteIds.add(Integer.parseInt(checkIt.getName()));
                            deleteCount++;
                        }
                    }
                }
            }
            // deleteCount always equals deleteIds.size(), so this is the test for an empty
            // selection.
            if (deleteCount != 0) {
                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    tx = session.beginTransaction();
                    for (int delId : deleteIds) {
                        // Ids are held as int but the Placename key is a short, hence the cast; 12
                        // is looked up as (short) 12.
                        Placename delObject = (Placename) session.get(Placename.class, (short) delId);
                        session.delete(delObject);
                    }
                    // All deletes commit together, so either every ticked place is removed or the
                    // rollback below undoes the whole batch.
                    tx.commit();
                    // The view reloads only after the commit, so it no longer lists the deleted
                    // places; the message then prints the id list through ArrayList.toString, such
                    // as "[3, 7]".
                    palceViewPanel.loadMyData(true);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                            null,
                            "<b>" + deleteIds + "</b> place detail has been deleted",
                            1);
                } catch (Exception e) {
                    // Any exception lands here, including one from the reload or the notification
                    // after the commit; tx is null when opening the session or beginning the
                    // transaction failed.
                    if (tx != null) {
                        tx.rollback();
                    }
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                            e,
                            "Place delete has not been done",
                            0);
                } finally {
                    // Runs on success and failure alike, so the session is released either way.
                    HibernateUtil.close(session);
                }
            } else {
                GlobalUse.showUserInformationMessage(deleteButton, "Select atleast one delete option", 2);
            }
        }
    }

    private void defaultSettings() {
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        loadPlaces();
    }

    /**
     * Opens one session for all lookups and builds a row per id: two read-only fields for place
     * and short name, a spacer and the check box.
     */
    private void loadPlaces() {
        if (placeIds != null) {
            gPanel = new GroupPanel[placeIds.length];
            int ind = 0;
            Session session = null;
            try {
                session = HibernateUtil.getSession();
                for (int id : placeIds) {
                    Placename prodObject = (Placename) session.get(Placename.class, (short) id);
                    MyWebTextField pName = new MyWebTextField();
                    pName.setText(prodObject.getPlaceName());
                    pName.setEditable(false);
                    MyWebTextField sName = new MyWebTextField();
                    sName.setText(prodObject.getShortName());
                    sName.setEditable(false);
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true, pName, sName);
                    MyWebCheckBox check = new MyWebCheckBox();
                    // The id travels in the component name and is read back by
                    // deleteButtonActionPerformed.
                    check.setName(id + "");
                    // Every row starts ticked, so pressing Delete without changes removes all
                    // listed places.
                    check.setSelected(true);
                    gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6, true, compPanel, new JLabel("  "), check);
                    gPanel[ind].setMargin(0, 7, 0, 7);
                    ind++;
                }
                // With an empty placeIds array no rows exist and no header is added, leaving the
                // scroll pane empty.
                if (ind != 0) {
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true, new MyWebLabel("Place Name"), new MyWebLabel("Short Name"));
                    GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst, 6, true, compPanel, new MyWebLabel("Delete"));
                    hPanel.setMargin(0, 0, 0, 3);
                    // Rows are stacked vertically with a 6-pixel gap, and the header row is placed
                    // above them.
                    GroupPanel rPanel = new GroupPanel(6, false, gPanel);
                    GroupPanel fpanel = new GroupPanel(6, false, hPanel, rPanel);
                    scrollPane.setViewportView(fpanel);
                }
            } catch (HibernateException e) {
                // A lookup failure ends the loop early and is reported with the exception and no
                // message text.
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                        e,
                        null,
                        0);
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
}
