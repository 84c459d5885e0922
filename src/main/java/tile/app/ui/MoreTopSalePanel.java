/*
 * Lists sales orders in a read-only table, largest total amount first, optionally limited to a
 * from/to date range entered in the toolbar. The constructor lays out a toolbar above a scrolling
 * table, then adds the buttons and date fields and defines the table model's ten columns. Pressing
 * Show runs a Hibernate Criteria query and refills the model row by row. Customer Detail and Sales
 * Detail map the selected row to a model index and open a popover built by showPopup, which reads
 * the customer id from column 8 or the order id from column 7.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Cursor;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import tile.app.renderer.DecimalFormatRenderer;

public class MoreTopSalePanel extends JPanel {

	private DefaultTableModel tableModel = null;
	private MyTable myTable = new MyTable();
	/**
	 * The one popover currently open; showPopup disposes it before creating a new one, and it
	 * stays null until the first popup is shown.
	 */
	private MyWebPopOver popOver;
	private MyWebDateField fromDateField, toDateField;
	private MyWebButton viewBtn;

	/**
	 * Set to this in defaultSettings and passed to CustomerDisplayPanel so that panel can reach
	 * back to this one.
	 */
	private MoreTopSalePanel myPanel;
	private JScrollPane scrollPane;
	private JToolBar toolBar;

	/**
	 * initComponents must run first, because defaultSettings casts toolBar and installs the table
	 * into scrollPane, and both are created there.
	 */
	public MoreTopSalePanel() {
		initComponents();
		defaultSettings();
	}

	private void initComponents() {
		toolBar = new MyWebToolBar();
		scrollPane = new JScrollPane();
		toolBar.setFloatable(false);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The toolbar stretches to the full width, starting from 437; vertically it stays fixed at
		// 47 and the scroll pane takes all remaining height with no gap.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
				.addComponent(scrollPane));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, 0)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)));
	}

	private void defaultSettings() {
		myPanel = this;
		myTable.setName("Top_Sales");

		loadToolBar();
		loadTableColumn();
	}

	private void loadToolBar() {
		// toolBar was created as MyWebToolBar in initComponents, so this cast depends on that type
		// being a WebToolBar.
		WebToolBar wigToolBar = (WebToolBar) toolBar;
		wigToolBar.setSpacing(-2);

		MyWebButton custBtn = new MyWebButton("app_user.png", "app_user1.png");
		custBtn.setText("Customer Detail");
		wigToolBar.add(custBtn);
		custBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The view row is converted to a model index so sorting does not point at the
				// wrong order; the popup opens only when column 0, the customer name, holds a
				// value.
				if (myTable.getSelectedRow() >= 0) {
					int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
					if (row >= 0) {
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

		// Same selection checks as Customer Detail, but it passes action 1, so the popup shows the
		// order from column 7.
		MyWebButton saleBtn = new MyWebButton("util_view.png", "roll_view.png");
		saleBtn.setText("Sales Detail");
		saleBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (myTable.getSelectedRow() >= 0) {
					int row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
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
		// View Button
		wigToolBar.addSpacing(30);
		viewBtn = new MyWebButton("app_sale.png", "app_sale1.png");
		viewBtn.setText("Show");
		viewBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				loadMyData();
			}
		});

		fromDateField = new MyWebDateField();
		// Each date field is wrapped with an empty label in a GroupPanel with a gap of 6 before it
		// is added after its caption.
		GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false, new Component[] { new JLabel(), fromDateField });
		wigToolBar.add(new MyWebLabel("From Date "));
		wigToolBar.add(gPanel);

		toDateField = new MyWebDateField();
		GroupPanel gPanel1 = new GroupPanel(GroupingType.none, 6, false, new Component[] { new JLabel(), toDateField });
		wigToolBar.addSpacing(15);
		wigToolBar.add(new MyWebLabel("To Date "));
		wigToolBar.add(gPanel1);

		// Added last, so Show sits after both date fields.
		wigToolBar.add(viewBtn);
	}

	private void loadTableColumn() {
		// No cell can be edited; columns 1 to 4 report Double and column 5 Timestamp, so the table
		// sorts and renders them by value, and every other column reports String.
		tableModel = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			@Override
			public Class getColumnClass(int col) {
				switch (col) {
				case 1:
					return Double.class;
				case 2:
					return Double.class;
				case 3:
				case 4:
					return Double.class;
				case 5:
					return Timestamp.class;
				default:
					return String.class;
				}
			}
		};

		tableModel.addColumn("Customer Name");
		tableModel.addColumn("Amount");
		tableModel.addColumn("Discount");
		tableModel.addColumn("Paid");
		tableModel.addColumn("Balance");
		tableModel.addColumn("Ordered Date");
		tableModel.addColumn("Guided By");

		// Columns 7 to 9 are support data: showPopup reads column 7 as a Long order id and column
		// 8 as the customer id.
		tableModel.addColumn("Order Id");// 7
		tableModel.addColumn("Customer Id");// 8
		tableModel.addColumn("Bal Adjust");// 9

		myTable.setModel(tableModel);
		scrollPane.setViewportView(myTable);

		TableRowUtilities.addNumberColumn(myTable, 1, true);
		// Hides Order Id from the view only; the model keeps the value, so showPopup can still
		// read it.
		TableColumnExt extCol = myTable.getColumnExt(7);
		extCol.setVisible(false);

		TableColumnExt extCol1 = myTable.getColumnExt(7);
		extCol1.setVisible(false);

		TableColumnModel model = myTable.getColumnModel();
		// Amount, Discount, Paid and Balance are drawn with two decimal places.
		model.getColumn(1).setCellRenderer(new DecimalFormatRenderer(2));
		model.getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
		model.getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
		model.getColumn(4).setCellRenderer(new DecimalFormatRenderer(2));

	}

	/**
	 * Runs the query when either date is empty or To is not before From; when From is later than
	 * To, the table is cleared and an error is shown instead.
	 */
	@SuppressWarnings("unchecked")
	private void loadMyData() {

		Date from = fromDateField.getDate();
		Date to = toDateField.getDate();

		if (from == null || to == null || (from != null && to != null && (!to.before(from)))) {

			Session session = null;
			try {
				// The wait cursor is reset in finally, so it is restored after success, a
				// Hibernate error or a parse error.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				session = HibernateUtil.getSessionFactory().openSession();
				Criteria crit = session.createCriteria(Salesorder.class);

				if (from != null && to != null) {

					// Formatting and reparsing with dd-MM-yyyy drops the time of day, so picks of
					// 09:00 and 17:30 on the same day compare equal and use the single
					// DATE(order_date) = ? restriction.
					SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
					Date startDate = sf.parse(sf.format(from));
					Date endDate = sf.parse(sf.format(to));

					if (startDate.equals(endDate)) {
						crit.add(Restrictions.sqlRestriction("DATE(order_date) = ?", startDate, StandardBasicTypes.DATE));
					} else {
						crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
						crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
					}
				} else if (to == null && from != null) {
					crit.add(Restrictions.sqlRestriction("DATE(order_date) >= ?", from, StandardBasicTypes.DATE));
				} else if (to != null && from == null) {
					crit.add(Restrictions.sqlRestriction("DATE(order_date) <= ?", to, StandardBasicTypes.DATE));
				}
				// Sorting by totalAmount descending puts the biggest sales at the top.
				crit.addOrder(Order.desc("totalAmount"));

				List<Salesorder> results = crit.list();
				String priceVal;
				// Clearing the rows first means each Show replaces the previous result instead of
				// appending to it.
				tableModel.setNumRows(0);
				if (results != null && !results.isEmpty()) {
					// The count is 0 after clearing, so row starts at 0; each empty Vector row is
					// then filled one cell at a time.
					int row = tableModel.getRowCount();
					for (Salesorder order : results) {
						tableModel.addRow(new Vector());

						tableModel.setValueAt(order.getCustomername().getName(), row, 0);

						// Rounding runs through text: 1234.567 formats as "1234.57" and parses
						// back to 1234.57.
						priceVal = String.format("%.2f", order.getTotalAmount());
						tableModel.setValueAt(Double.parseDouble(priceVal), row, 1);

						priceVal = String.format("%.2f", order.getReduction());
						tableModel.setValueAt(Double.parseDouble(priceVal), row, 2);

						priceVal = String.format("%.2f", order.getPaid());
						tableModel.setValueAt(Double.parseDouble(priceVal), row, 3);

						// The shown balance is balance minus shop paid, with null shop paid taken
						// as 0 and the result floored at 0; a balance of 500 with 650 shop paid
						// gives -150, shown as 0.
						double myShop = order.getShopPaid() == null ? 0 : order.getShopPaid().doubleValue();
						double myBal = (order.getBalance() - myShop);
						if (myBal < 0)
							myBal = 0d;

						priceVal = String.format("%.2f", myBal);
						tableModel.setValueAt(Double.parseDouble(priceVal), row, 4);

						tableModel.setValueAt(order.getOrderDate(), row, 5);
						tableModel.setValueAt(order.getGuidedBy(), row, 6);

						tableModel.setValueAt(order.getId(), row, 7);
						tableModel.setValueAt(order.getCustomername().getId(), row, 8);
						// Only the flag 'F' shows as NO; any other value shows as YES.
						tableModel.setValueAt(order.getAdjusted() == 'F' ? "NO" : "YES", row, 9);
						row++;
					}
					tableModel.fireTableDataChanged();
				}
			} catch (HibernateException e) {
				// The return still runs finally, which closes the session, restores the cursor and
				// shows "No results" because the model was left empty.
				TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, JOptionPane.ERROR_MESSAGE);
				return;
			} catch (ParseException p) {
				return;
			} finally {
				if (session != null)
					session.close();

				// Runs after every query attempt, so an empty model after an error also produces
				// this warning.
				if (tableModel.getRowCount() == 0)
					GlobalUse.showUserInformationMessage(viewBtn, "No results could be found", JOptionPane.WARNING_MESSAGE);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} else {
			tableModel.setRowCount(0);
			GlobalUse.showUserInformationMessage(fromDateField, "From date is higher", JOptionPane.ERROR_MESSAGE);
			tableModel.fireTableDataChanged();
		}
	}

	/**
	 * 0-Details, 1-Sale
	 */
	private void showPopup(Component chitComp, int row, final short action) {
		// The popover name is the customer id or "Add" followed by the action digit: customer 42
		// with action 0 gives "420", and action 1 gives "Add1"; custId stays 0 when column 8 is
		// empty.
		String objId = "Add";
		int custId = 0;
		if (action == 0 && myTable.getModel().getValueAt(row, 8) != null) {
			objId = myTable.getModel().getValueAt(row, 8) + "";
			custId = Integer.parseInt(objId);
		}
		objId = objId.concat(action + "");

		if (popOver != null)
			popOver.dispose();
		JPanel bodyPanel = null;
		String title = "";
		Icon icon = null;

		// The popover uses the button's rollover icon; for a component that is not a JButton the
		// icon stays null.
		if (chitComp instanceof JButton) {
			JButton but = (JButton) chitComp;
			icon = but.getRolloverIcon();
		}
		Long l;
		switch (action) {
		case 0:
			title = "Customer Detail";
			bodyPanel = new CustomerDisplayPanel(custId, myPanel);
			break;
		case 1:
			title = "Sales Deatil";
			// Column 7 must hold a Long, or this cast throws.
			l = (Long) myTable.getModel().getValueAt(row, 7);
			bodyPanel = new SalesDetailViewPanel(l, false, null);
			break;
		// Any other action leaves the title empty and the body null, and the popover is still
		// created and shown.
		default:
			break;
		}

		popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
		popOver.setName(objId);
		popOver.setVisible(true);
		popOver.show(chitComp);
	}

	/**
	 * Requires showPopup to have run at least once, since popOver is null until then.
	 */
	protected void closePopup() {
		popOver.dispose();
	}

}
