/*
 * Shows the read-only details of one customer, taken from CustomerInfoPanel, with a Close button
 * underneath. The panel that owns the popover is passed in. Close asks that owner to close its
 * popup by calling the owner's own closePopup method.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import valbezo.app.component.MyWebButton;
import valbezo.app.util.GlobalUse;

/**
 * Read-only customer detail (the CustomerInfoPanel fields) with a Close button
 * that closes the owner's popover.
 */
public class CustomerDisplayPanel extends JPanel {

    /**
     * Held as a plain JPanel, so the close handler has to test the concrete type before it can
     * call closePopup.
     */
    private final JPanel myPanel;

    public CustomerDisplayPanel(int custId, JPanel myPanel) {
        this.myPanel = myPanel;
        initComponents(custId);
    }

    @Override
    protected void paintComponent(Graphics g) {
        GlobalUse.paintBackground(g, this);
    }

    private void initComponents(int custId) {
        MyWebButton closeButton = new MyWebButton();
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        // The empty label is the fill-first component and takes the spare width, which pushes the
        // Close button to the right edge.
        GroupPanel btnPanel = new GroupPanel(GroupingType.fillFirst, 0, true, new JLabel(), closeButton);
        btnPanel.setMargin(0, 6, 6, 6);
        setLayout(new BorderLayout());
        // The detail view is built from the same customer id, so this panel holds no customer
        // state of its own.
        add(new CustomerInfoPanel(custId), BorderLayout.CENTER);
        add(btnPanel, BorderLayout.SOUTH);
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        // Only the listed panel types are recognised; an owner of any other type makes Close do
        // nothing, so a new owner panel needs its own branch here.
        if (myPanel instanceof MoreBalanceOrderPanel) {
            ((MoreBalanceOrderPanel) myPanel).closePopup();
        } else if (myPanel instanceof MoreSaleDeletePanel) {
            ((MoreSaleDeletePanel) myPanel).closePopup();
        } else if (myPanel instanceof MoreSaleHistoryPanel) {
            ((MoreSaleHistoryPanel) myPanel).closePopup();
        } else if (myPanel instanceof MoreTopSalePanel) {
            ((MoreTopSalePanel) myPanel).closePopup();
        } else if (myPanel instanceof MoreEsaleDeletePanel) {
            ((MoreEsaleDeletePanel) myPanel).closePopup();
        } else if (myPanel instanceof MoreSaleReportPanel) {
            ((MoreSaleReportPanel) myPanel).closePopup();
        } else if (myPanel instanceof MoreTopCustomerPanel) {
            ((MoreTopCustomerPanel) myPanel).closePopup();
        } else if (myPanel instanceof MoreTaxReportPanel) {
            ((MoreTaxReportPanel) myPanel).closePopup();
        } else if (myPanel instanceof DispatchedViewPanel) {
            ((DispatchedViewPanel) myPanel).closePopup();
        }
    }
}
