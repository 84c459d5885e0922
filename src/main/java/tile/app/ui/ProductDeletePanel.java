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
import javax.swing.JOptionPane;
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

import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;

public class ProductDeletePanel extends JPanel {

    private int[] prodIds;
    private ProductViewPanel productViewPanel;
    private GroupPanel[] gPanel;
    private JButton cancelButton;
    private JButton deleteButton;
    private JScrollPane scrollPane;

    public ProductDeletePanel(int[] compIds, ProductViewPanel productViewPanel) {
        this.prodIds = compIds;
        this.productViewPanel = productViewPanel;
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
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
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton)))
        );
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        productViewPanel.closePopup();
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        if (gPanel != null) {
            ArrayList<Integer> deleteIds = new ArrayList<>();
            int deleteCount = 0;
            for (GroupPanel gp : gPanel) {
                for (Component com1 : gp.getComponents()) {
                    if (com1 instanceof MyWebCheckBox) {
                        MyWebCheckBox checkIt = (MyWebCheckBox) com1;
                        if (checkIt.isSelected()) {
                            deleteIds.add(Integer.parseInt(checkIt.getName()));
                            deleteCount++;
                        }
                    }
                }
            }
            if (deleteCount != 0) {
                Session session = null;
                Transaction tx = null;
                try {
                    session = HibernateUtil.getSession();
                    tx = session.beginTransaction();
                    for (int delId : deleteIds) {
                        Productname delObject = (Productname) session.get(Productname.class, delId);
                        session.delete(delObject);
                    }
                    tx.commit();
                    productViewPanel.loadMyData(true);
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                            null, "<b>" + deleteIds + "</b> product detail has been deleted", JOptionPane.INFORMATION_MESSAGE
                    );

                } catch (Exception e) {
                    if (tx != null) {
                        tx.rollback();
                    }
                    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                            e, "Product delete has not been done", JOptionPane.ERROR_MESSAGE
                    );
                    
                } finally {
                    HibernateUtil.close(session);
                }
            } else {
                GlobalUse.showUserInformationMessage(deleteButton,"Select atleast one delete option", 2);
            }
        }
    }

    private void defaultSettings() {
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        loadCompanies();
    }

    private void loadCompanies() {
        if (prodIds != null) {
            gPanel = new GroupPanel[prodIds.length];
            int ind = 0;
            Session session = null;
            Transaction tx = null;
            try {
                session = HibernateUtil.getSession();
                for (int id : prodIds) {
                    Productname prodObject = (Productname) session.get(Productname.class, id);
                    MyWebTextField company = new MyWebTextField();
                    company.setText(prodObject.getCompanyname().getName());
                    company.setEditable(false);

                    MyWebTextField product = new MyWebTextField();
                    product.setText(prodObject.getProductName());
                    product.setEditable(false);

                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true, company, product);

                    // the checkbox name carries the product id, read back when deleting
                    MyWebCheckBox check = new MyWebCheckBox();
                    check.setName(id + "");
                    check.setSelected(true);

                    gPanel[ind] = new GroupPanel(GroupingType.fillFirst, 6, true, compPanel, new JLabel("  "), check);
                    gPanel[ind].setMargin(0, 7, 0, 7);
                    ind++;
                }
                if (ind != 0) {
                    GroupPanel compPanel = new GroupPanel(GroupingType.fillAll, 3, true, new MyWebLabel("Company Name"), new MyWebLabel("Product Name"));
                    GroupPanel hPanel = new GroupPanel(GroupingType.fillFirst, 6, true, compPanel, new MyWebLabel("Delete"));
                    hPanel.setMargin(0, 0, 0, 3);
                    GroupPanel rPanel = new GroupPanel(6, false, gPanel);
                    GroupPanel fpanel = new GroupPanel(6, false, hPanel, rPanel);

                    scrollPane.setViewportView(fpanel);
                }
            } catch (HibernateException e) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(
                        e, null, JOptionPane.ERROR_MESSAGE
                );
            } finally {
                HibernateUtil.close(session);
            }
        }
    }
}
