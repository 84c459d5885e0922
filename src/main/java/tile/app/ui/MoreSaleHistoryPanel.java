/*
 * Shows the audit history of one sales order as a read-only table, one row per Hibernate Envers
 * revision of that order. updateExistingOrder takes an order id, stores it in existId, clears the
 * table and refills it from an audit query on the Salesorder entity. The toolbar's Customer Detail
 * and Sales Detail buttons read the selected row's customer id (column 9) or revision number
 * (column 8) and open a popover built from that value. The Sales Order button opens a popover
 * holding an OrderExistPanel that is handed this panel. Only one popover is kept at a time in
 * popOver, and each new popover disposes the previous one.
 */
package tile.app.ui;

import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.DefaultRevisionEntity;
import org.hibernate.envers.query.AuditEntity;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class MoreSaleHistoryPanel extends JPanel {  
    private DefaultTableModel tableModel = null;
    /**
     * Backs the history grid; its model indexes are the ones updateExistingOrder writes and
     * showPopup reads.
     */
    private MyTable myTable = new MyTable(); 
    /**
     * Holds the single open popover; it stays null until showPopup first runs.
     */
    private MyWebPopOver popOver; 
    /**
     * Reference to this panel, handed to the customer and order popover bodies.
     */
    private MoreSaleHistoryPanel myPanel; 
    private MyWebLabel salesOrderLabel;
	/**
	 * Order id currently shown; it stays null until updateExistingOrder runs, and the Sales Detail
	 * popover reads it.
	 */
	private Long existId;
	private JScrollPane scrollPane;
	private JToolBar toolBar;

    /**
     * initComponents must run first, because defaultSettings adds buttons to toolBar and sets the
     * table into scrollPane, both created there.
     */
    public MoreSaleHistoryPanel() {
    	initComponents();
        defaultSettings();
    }
    
    /**
     * Paints only through GlobalUse.paintBackground and never calls the superclass painting.
     */
    protected void paintComponent(Graphics g) {
    	GlobalUse.paintBackground(g, this);
    }

    private void initComponents() {
    	
    	// loadToolBar casts this to WebToolBar, so whatever type is built here has to stay a
    	// WebToolBar.
    	toolBar= new MyWebToolBar();
    	scrollPane = new JScrollPane();
    	toolBar.setFloatable(false);

    	GroupLayout layout = new GroupLayout(this);
    	this.setLayout(layout);
    	// Stacks the toolbar above the scroll pane with no gap; the toolbar is fixed at 47 pixels
    	// high and the scroll pane takes any extra height.
    	layout.setHorizontalGroup(
    		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    			.addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
    			.addComponent(scrollPane)
    	);
    	layout.setVerticalGroup(
    		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    			.addGroup(layout.createSequentialGroup()
    				.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
    				.addGap(0, 0, 0)
    				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE))
    	);
    }
    
    private void defaultSettings() {
    	myPanel = this;
    	myTable.setName("Sales_History");
    	loadToolBar();
    	loadTableColumn();
	}

	private void loadToolBar() {
		
		final WebToolBar wigToolBar =(WebToolBar) toolBar;
		 // Negative spacing packs the buttons more tightly.
		 wigToolBar.setSpacing(-2);
        final MyWebButton custBtn = new MyWebButton("app_user.png", "app_user1.png"); 
        custBtn.setText("Customer Detail");
        wigToolBar.add(custBtn);
        custBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
		        int row;
		    	// getSelectedRow gives -1 with no selection, which shows the warning; a selected
		    	// row is mapped from view to model index before the model is read.
		    	if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                    	// A row whose customer name cell is null opens nothing and shows no
                    	// message.
                    	if (myTable.getModel().getValueAt(row, 0) != null) 
                        showPopup(custBtn, row, (short) 0);
                    } else {
                    	GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                    }            		
                } else {
                	GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                } 				
			}
        });
        
        /* Sales detail */
        final MyWebButton saleBtn = new MyWebButton("util_view.png", "roll_view.png"); 
        saleBtn.setText("Sales Detail");
        saleBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
		        int row;
		    	if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                    	if (myTable.getModel().getValueAt(row, 0) != null) 
                        showPopup(saleBtn, row, (short) 1);
                    } else {
                    	GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                    }            		
                } else {
                	GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", JOptionPane.WARNING_MESSAGE);
                } 				
			}
        });
        wigToolBar.add(saleBtn);
        wigToolBar.addSpacing(70);
        
        /* Sales Order */
        final MyWebButton pickBtn = new MyWebButton("app_hist.png", "app_hist1.png"); 
        pickBtn.setText("Sales Order");
        pickBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Needs no selection; the row argument is not used for action 2.
				showPopup(pickBtn, 0, (short) 2);				
			}
        });  
        wigToolBar.addToEnd(pickBtn);
        salesOrderLabel = new MyWebLabel();
        salesOrderLabel.setBoldFont();
        salesOrderLabel.setVisible(false);
        wigToolBar.addToMiddle(salesOrderLabel);
	}

	/*
	 * it will load JTable headers and header properties and setting row rendering.
	 */
	private void loadTableColumn() {
    	
        // Cells are read-only; getColumnClass reports the money columns as Double and column 6 as
        // Timestamp so they are treated as typed values.
        tableModel = new DefaultTableModel(){
        	@Override
        	public boolean isCellEditable(int row, int column) {
        		return false;
        	}
        	
        	@Override
        	public Class getColumnClass(int col) {
        		switch(col){
        		case 1:
        		case 2:
        		case 3:
        		case 4:
        		case 5:
        		case 11:
        			return Double.class;
        		case 6: 
        			return Timestamp.class;
        		default: 
        			return String.class;
        		}        		
        	}
        };

        // Column order is fixed: showPopup reads index 8 for the revision and 9 for the customer
        // id, and updateExistingOrder writes by the same indexes.
        tableModel.addColumn("Customer Name");
        tableModel.addColumn("Amount");
        tableModel.addColumn("Discount");
        tableModel.addColumn("Paid");
        tableModel.addColumn("Balance");
        tableModel.addColumn("Shop Paid");
        tableModel.addColumn("Updated Date");
        tableModel.addColumn("Guided By");
        tableModel.addColumn("Revno");
        tableModel.addColumn("Customer Id");
        tableModel.addColumn("Bal Adjust");
        tableModel.addColumn("GST");
        myTable.setModel(tableModel);
        scrollPane.setViewportView(myTable);
        myTable.setSortable(false);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
        
        // Hides the Revno column from view only; its values stay in the model, where showPopup
        // reads them.
        TableColumnExt extCol = (TableColumnExt) myTable.getColumnExt(8);
        extCol.setVisible(false);
        
        TableColumnExt extCol1 = (TableColumnExt) myTable.getColumnExt(8);
        extCol1.setVisible(false);
        
        /* setting properties of columns */
        TableColumnModel model = myTable.getColumnModel(); 
        // Shows the money columns with two decimals.
        model.getColumn(1).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(5).setCellRenderer(new DecimalFormatRenderer(2));
        model.getColumn(9).setCellRenderer(new DecimalFormatRenderer(2));
    }

	/**
	 * @param chitComp 
	 * @param row 
	 * @param action :: 0 for customer detail, 1 for sales detail, 2 for sales order 
	 */
	private void showPopup(Component chitComp, int row, short action) {
		// objId starts as "Add" and gets the action digit appended to name the popover, so
		// customer id 42 with action 0 gives "420" and action 2 gives "Add2".
		String objId = "Add";	
		int custId =0;
		int rev = 0;
        // Cell values are turned to text and parsed, so the customer id and revision cells must
        // hold integer values.
        if(action == 0 && myTable.getModel().getValueAt(row, 9) != null) {
			objId = myTable.getModel().getValueAt(row, 9)+"";
			custId = Integer.parseInt(objId);
		}
        if(action == 1 && myTable.getModel().getValueAt(row, 8) != null) {
			objId = myTable.getModel().getValueAt(row, 8)+"";
			rev = Integer.parseInt(objId);
		}
		objId = objId.concat(action+"");
		// Disposing the old popover first keeps at most one open.
		if(popOver!=null ) popOver.dispose();
		JPanel bodyPanel = null;
		String title = "";
		Icon icon = null;
		if(chitComp instanceof JButton) {
			JButton but = (JButton) chitComp;
			icon = but.getRolloverIcon();
		} 
		switch(action) {
		case 0:
			title = "Customer Detail";
			bodyPanel = new CustomerDisplayPanel(custId, myPanel);
			break;
		case 1:
			title = "Sales Deatil";
			// Pairs the loaded order id with the selected revision number; before any order is
			// loaded existId is null here.
			bodyPanel = new SalesDetailViewPanel(existId, true, rev);
			break;
		case 2:
			title = "Sales Order";
			bodyPanel = new OrderExistPanel(0, myPanel, null);
			break;
		default:
			break;
		}
		
		// The popover is anchored to the clicked button and gets that button's rollover icon, or
		// no icon if the component is not a JButton.
		popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
		popOver.setName(objId);
		popOver.setVisible(true);
		popOver.show(chitComp);
	}
	
	/**
	 * close the popup window
	 */
	protected void closePopup() {
		// Assumes showPopup has run at least once, since popOver starts out null.
		popOver.dispose();		
	}
    
	/**
	 * update Existing Order
	 * @param selectedObject
	 * 
	 */
	protected void updateExistingOrder(Object selectedObject) { 
		// The argument must be a Long; any other type fails this cast before the table is touched.
		existId = (Long) selectedObject;		
		tableModel.setNumRows(0);
		tableModel.fireTableDataChanged();
		salesOrderLabel.setText("Sales Order No : "+existId);
		salesOrderLabel.setVisible(true);
		Session session = null;
        try {
            session = HibernateUtil.getSession();
            AuditReader auditReader = AuditReaderFactory.get(session);
            int row=0;
            // With entities-only off, each result is an Object array holding the entity, its
            // revision entity and the revision type; deleted revisions are included as well.
            List<Object[]> salesorders = auditReader.createQuery().forRevisionsOfEntity(Salesorder.class, false, true).add(AuditEntity.property("id").eq(existId)).getResultList();
     
            // row counts the rows added so far; each order adds a row and then increments row, so
            // the revision entity that follows it writes to row - 1.
            for (Object[] tuple : salesorders) {
                for (Object element : tuple) {
                    // the revision entity follows its order in each tuple, so it belongs to the row just added
                    if (element instanceof DefaultRevisionEntity) {
                        DefaultRevisionEntity dre = (DefaultRevisionEntity) element;
                        int revNumber = dre.getId();                        
						tableModel.setValueAt(revNumber, row-1, 8);
                    }
                    if (element instanceof Salesorder) {
                        Salesorder order = (Salesorder) element;
                        tableModel.addRow(new Vector());
                        tableModel.setValueAt(order.getCustomername().getName(), row, 0);
                        // Rounds to two decimals by formatting and parsing back, so 99.999 is
                        // shown as 100.0.
                        String priceVal = String.format("%.2f", order.getTotalAmount());
                        tableModel.setValueAt(Double.parseDouble(priceVal), row, 1);
                        priceVal = String.format("%.2f", order.getReduction());
                        tableModel.setValueAt(Double.parseDouble(priceVal), row, 2);
                        // A null shop payment counts as 0.
                        double myShop = order.getShopPaid()==null ? 0:order.getShopPaid();
                        // The shown balance subtracts the shop payment and is floored at 0, and
                        // the shown paid adds it. For example, balance 500, paid 1000 and shop
                        // paid 200 give Paid 1200 and Balance 300; with shop paid 600 the Balance
                        // becomes 0.
                        double myBal = order.getBalance()-myShop;
                        if(myBal<0) myBal = 0;
                        priceVal = String.format("%.2f", order.getPaid() + myShop);
                        tableModel.setValueAt(Double.parseDouble(priceVal), row, 3);
                        priceVal = String.format("%.2f", myBal);
                        tableModel.setValueAt(Double.parseDouble(priceVal), row, 4);
                        priceVal = String.format("%.2f", order.getShopPaid()==null ? 0:order.getShopPaid());
                        tableModel.setValueAt(Double.parseDouble(priceVal), row, 5);                         
                        // Falls back to the order date when the record was never updated.
                        if(order.getUpdatedDate()==null)
                        	tableModel.setValueAt(order.getOrderDate(), row, 6);
                        else
                        	tableModel.setValueAt(order.getUpdatedDate(), row, 6);
                        
                        tableModel.setValueAt(order.getGuidedBy(), row, 7);
                        tableModel.setValueAt(order.getCustomername().getId(), row, 9);
                        // Only 'F' shows NO; every other flag value shows YES.
                        tableModel.setValueAt(order.getAdjusted()=='F' ? "NO":"YES", row, 10);
                        // A null GST value is shown as 0.
                        tableModel.setValueAt(order.getGst()==null ? 0:order.getGst(), row, 11);
                        row++;
                    }
                }               
            }
            tableModel.fireTableDataChanged();
        } catch (HibernateException e) {
        	// Query failures go to the home frame's notification instead of being thrown; the
        	// finally block still closes the session.
        	TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            HibernateUtil.close(session);
        }
	}
}
