package tile.app.ui;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.panel.GroupPanel;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.Document;
import valbezo.app.component.MyHTMLEditorKit;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;

import org.softsmithy.lib.swing.JDoubleField;
import org.softsmithy.lib.swing.text.DoubleFormatter;
import org.softsmithy.lib.swing.text.DoubleFormatterFactory;
import tile.app.pgms.PrintSettingPage;

@SuppressWarnings("serial")
public class QuickSalePanel extends JPanel {
	protected ArrayList<GroupPanel> rowGrps = new ArrayList<>();
	private final JScrollPane scrollPane = new JScrollPane();
	private final WebSwitch ws1 = new WebSwitch();
	private MyWebComboBox custNameCombo;
	private MyWebComboBox custPlaceCombo;
	private MyWebComboBox adminCombo;
	protected MyWebComboBox newPlaceCombo;
	private GroupPanel oldBalPanel;
	private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
	private MyTextEntryField addrText;
	private MyWebCheckBox adjustCheck;
	private MyWebCheckBox oldBalCheckBox;
	private JDoubleField totTextField;
	private JDoubleField disTextField;
	private JDoubleField payTextField;
	private JDoubleField balTextField;
	private JDoubleField gstTextField;
	private MyTextEntryField newCustName;
	private MyTextEntryField newAddrText;
	private double myOldBal;
	private double myBalPaid;
	private MyWebLabel balLabel;
	private MyWebTextField vehicleText;
	private final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
	private boolean isEstimate = false;
	private WebTextArea textAddress;
	private WebTextArea newAddress;

	private void printReceiptA4Bill(Long salesId) {
		int rowSize = rowGrps.size();
		if (rowSize == 0) {
			return;
		}
		double finalGST = 0;
		double charge = 0;
		JTextField shopPaidTextField = new JTextField();
		boolean isOldPay = false;
		if (oldBalPanel.isVisible()) {
			if (oldBalCheckBox.isSelected()) {
				isOldPay = true;
			}
		}
		double myGst = gstTextField.getDoubleValue();
		JEditorPane jEditorPane = new JEditorPane();
		jEditorPane.setEditable(false);
		MyHTMLEditorKit kit = new MyHTMLEditorKit();
		jEditorPane.setEditorKit(kit);
		PrintSettingPage settingPage = new PrintSettingPage();
		settingPage.addStyleSheetA4Property(kit);

		// HTML Builder and StringBuilder for jEditorPane setText.
		final StringBuilder builder = new StringBuilder();
		final StringBuilder balBuilder = new StringBuilder();

		builder.append(settingPage.printA4ShopDetailMessage(taxCheckBox.isSelected() && myGst != 0));
		if (salesId == 0) {
			builder.append("Invoice No : <b> ######");
		} else {
			builder.append("Invoice No : <b>");
			if (taxCheckBox.isSelected() && myGst != 0) {
				builder.append(String.format(ToolProperties.ID_PREFIX + "%05d"
						+ GlobalUse.getFinancialYear(new Date()), salesId));
			} else {
				builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
			}

		}
		builder.append("</b>");
		builder.append("</td>");
		if (walkCheckBox.isSelected()) {
			builder.append("<td>Cust Name :  Walk-in-Customer");
		} else {
			boolean isNew = false;
			if (ws1.isSelected()) {
				if (!walkCheckBox.isSelected()) {
					isNew = true;
				}
			}
			if (!isNew && custNameCombo.getSelectedIndex() != -1) {
				builder.append("<td>Cust Name : ");
				builder.append(custNameCombo.getSelectedItem());
				if (!walkCheckBox.isSelected()) {
					if (!textAddress.getText().trim().isEmpty()) {
						builder.append("<br>Address: ");
						builder.append(textAddress.getText().trim());
					}
				}
				if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
					builder.append("<br>Place : ");
					builder.append(custPlaceCombo.getSelectedItem());
				}
				if (taxCheckBox.isSelected() && myGst != 0) {
					if (!walkCheckBox.isSelected()) {
						if (!addrText.getText().trim().isEmpty()) {
							builder.append("<br>Cust GST#: ");
							builder.append(addrText.getText().trim());
						}
					}
				}
			} else if (newCustName != null) {
				builder.append("<td>Cust Name :  ");
				builder.append(newCustName.getText());
				if (!walkCheckBox.isSelected()) {
					if (!newAddress.getText().trim().isEmpty()) {
						builder.append("<br>Address: ");
						builder.append(newAddress.getText().trim());
					}
				}
				if (!newPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
					builder.append("<br>Place : ");
					builder.append(newPlaceCombo.getSelectedItem());
				}
				if (!newAddrText.getText().trim().isEmpty()) {
					builder.append("<br>Cust GST#: ");
					builder.append(newAddrText.getText().trim());
				}
			} else {
				builder.append("<td>Cust Name :  Estimated-Customer");
			}
			if (!vehicleText.getText().trim().isEmpty()) {
				builder.append("<br>Vehicle Detail: ");
				builder.append(vehicleText.getText().trim());
			}
		}
		if (salesId == 0) {
			builder.append("<br>Order Type : Estimated Order");
		} else {
			if (isEstimate) {
				builder.append("<br>Order Type : Estimated Order");
			} else {
				builder.append("<br>Order Type : Sales Order");
			}
		}
		builder.append("<br>");
		builder.append("Sales Date : ");
		SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		builder.append(simpleformat.format(GlobalUse.getDateTime()));
		builder.append("</td>");
		builder.append("</tr> </table>");
		boolean isDiscount = false;
		double reduction;
		String reductionText = disTextField.getText().trim();
		if (reductionText.length() == 0) {
			reduction = 0.0;
		} else {
			reduction = Double.parseDouble(reductionText);
		}
		if (reduction != 0) {
			isDiscount = true;
		}
		builder.append("<div id=\"content\"><table id=\"mstab\">");
		if (taxCheckBox.isSelected() && myGst != 0) {
			builder.append("<tbody><tr id=\"thdr\">").append(
					"<td align=LEFT width=\"50px\"><strong>Item Description</strong></td>")
					.append("<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
					.append("<td align=LEFT width=\"20px\"><strong>Unit</strong></td>")
					.append("<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>").append(
							"<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ")
					.append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>"
							: "")
					.append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>GST(%)</strong></td>" : "")
					.append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"30px\"><strong>GST(Rs)</strong></td>" : "")
					.append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"20px\"><strong>Total</strong></td></tr>" : "</tr>");

		} else {
			builder.append("<tbody><tr id=\"thdr\">").append(
					"<td align=LEFT width=\"50px\"><strong>Item Description</strong></td>")
					.append("<td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
					.append("<td align=LEFT width=\"20px\"><strong>Unit</strong></td>")
					.append("<td align=RIGHT width=\"33px\"><strong>Ordered</strong></td>").append(
							"<td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td> ")
					.append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Discount</strong></td>"
							: "").append(
							" <td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
		}
		// Formatters for printed amounts (2 decimals) and quantities (3 decimals)
		DecimalFormat format = new DecimalFormat("0.00");
		JDoubleField printValue = new JDoubleField();
		DoubleFormatter printValueFormatter = new DoubleFormatter(format);
		printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
		DecimalFormat qFormat = new DecimalFormat("0.000");
		JDoubleField qtyValue = new JDoubleField();
		DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
		qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

		double myTotOrd = 0;
		for (int row = 0; row < rowSize; row++) {
			if (row % 2 == 0) {
				builder.append("<tr class=\"odd\"><td>");
			} else {
				builder.append("<tr class=\"even\"><td>");
			}
			GroupPanel gp = (GroupPanel) rowGrps.get(row).getComponent(0);
			GroupPanel gp2 = (GroupPanel) gp.getComponent(1);
			MyWebTextField pName = (MyWebTextField) gp2.getComponent(1);
			builder.append(pName.getText());
			builder.append("</td><td align=LEFT>");
			WebTextField pHsn = (WebTextField) rowGrps.get(row).getComponent(1);
			builder.append(pHsn.getText());
			builder.append("</td><td align=LEFT>");
			WebTextField pUnit = (WebTextField) rowGrps.get(row).getComponent(2);
			builder.append(pUnit.getText());

			builder.append("</td><td align=RIGHT>");
			JNumberEntryField<Double> pOrd = (JNumberEntryField) rowGrps.get(row).getComponent(3);
			myTotOrd = myTotOrd + pOrd.getNumber().doubleValue();
			qtyValue.setDoubleValue(pOrd.getNumber().doubleValue());
			builder.append(qtyValue.getText());
			builder.append("</td><td align=RIGHT>");
			JNumberEntryField<Double> pRate = (JNumberEntryField) rowGrps.get(row).getComponent(4);
			printValue.setDoubleValue(pRate.getNumber().doubleValue());
			builder.append(printValue.getText());
			double myDis = 0;
			builder.append("</td><td align=RIGHT>");
			if (isDiscount) {
				JNumberEntryField<Double> pDis = (JNumberEntryField) rowGrps.get(row).getComponent(5);
				myDis = pDis.getNumber().doubleValue();
				printValue.setDoubleValue(myDis);
				builder.append(printValue.getText());
				builder.append("</td><td align=RIGHT>");
			}
			if (taxCheckBox.isSelected() && myGst != 0) {
				JNumberEntryField<Integer> pGst = (JNumberEntryField) rowGrps.get(row).getComponent(6);
				builder.append(pGst.getText());

				builder.append("</td><td align=RIGHT>");
				double gstPer = pGst.getNumber().intValue() / 100.0;
				double gTax = (pRate.getNumber().doubleValue() - myDis) * pOrd.getNumber().doubleValue() * gstPer;
				printValue.setDoubleValue(gTax);
				builder.append(printValue.getText());

				builder.append("</td><td align=RIGHT>");
				JNumberEntryField<Double> pTot = (JNumberEntryField) rowGrps.get(row).getComponent(7);
				builder.append(pTot.getText());
			} else {
				JNumberEntryField<Double> pTot = (JNumberEntryField) rowGrps.get(row).getComponent(7);
				builder.append(pTot.getText());
			}
			builder.append("</td></tr>");
		}
		builder.append("</tbody></table></div>");
		builder.append("<table class=\"msBill\">");
		builder.append("<tr><td id=\"item\">Total Items: <b>");
		builder.append(rowSize);
		qtyValue.setDoubleValue(myTotOrd);
		builder.append("</b>&nbsp;(").append(qtyValue.getText()).append(")");
		if (ToolProperties.CLIENT_GST != 0) {
			finalGST = gstTextField.getDoubleValue();
			if (taxCheckBox.isSelected() && myGst != 0) {
				builder.append("<span style=\"font-size: 7px\">");
				builder.append(String
						.format("<table id=\"msGst\"><tr align=center> <th colspan=2> GST Rs %9.2f </th></tr>",
								finalGST));
				builder.append("<tr><th>CGST</th><th>SGST</th></tr>");
				builder.append(String
						.format("<tr><td align=center>Rs %9.2f</td><td align=center>Rs %9.2f</td></tr></table>",
								finalGST / 2, finalGST / 2));

			}
		} else {
			builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">");
		}
		builder.append("<div>Billed By : ");
		builder.append(adminCombo.getSelectedItem().toString());
		builder.append("</div></span></td>");
		builder.append("<td><table id=\"msBil\"><tr><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");
		double total = totTextField.getDoubleValue();
		printValue.setDoubleValue(total);
		builder.append(printValue.getText());
		builder.append("</strong></td></tr>");
		
		double adjusBal = 0;
		if (adjustCheck.isSelected()) {
			adjusBal = balTextField.getDoubleValue();
			if (adjusBal != 0) {
				builder.append("<tr><td align=RIGHT><strong>Balance Adjust</strong></td><td align=RIGHT><strong>");
				printValue.setDoubleValue(adjusBal);
				builder.append(printValue.getText());
				builder.append("</strong></td></tr>");
				builder.append("<tr><td align=RIGHT><strong>Adjust Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				printValue.setDoubleValue(total - adjusBal);
				builder.append(printValue.getText());
				builder.append("</strong></td></tr>");
			}
		}

		if (reduction != 0) {
			builder.append("<tr><td align=RIGHT><strong>Discount Rs</strong></td><td align=RIGHT><strong>");
			printValue.setDoubleValue(reduction);
			builder.append(printValue.getText());
			builder.append("</strong></td></tr>");
		}

		if (reduction != 0) {
			ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs "
					+ String.format("%.2f", reduction) + "</strong>";
		}
		if (adjusBal != 0) {
			ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs "
					+ String.format("%.2f", reduction + adjusBal) + "</strong>";
		}
		balBuilder.append(builder.toString());
		double grantTotal = total + charge - reduction - adjusBal;
		if (reduction != 0) {
			builder.append("<tr><td align=RIGHT><strong>");
			builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
			printValue.setDoubleValue(grantTotal);
			builder.append(printValue.getText());
			builder.append("</strong></td></tr>");
		}

		GlobalUse.convertToIndianCurrency(printValue.getText());
		double paid = 0;
		double repay = 0;
		double shopPay = 0;
		if (!isEstimate) {
			builder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
			printValue.setDoubleValue(grantTotal);
			String paidText = payTextField.getText().trim();
			if (paidText.length() == 0) {
				paid = 0 + repay;
				printValue.setDoubleValue(paid);
				builder.append(printValue.getText());
				builder.append("</strong></td></tr>");
			} else {
				paid = Double.parseDouble(paidText) + repay;
				printValue.setDoubleValue(paid);
				builder.append(printValue.getText());
				builder.append("</strong></td></tr>");
			}
			paid = paid - myBalPaid;
			if (balLabel.getText().startsWith("Shop")) {
				// Shop Paid Amount
				builder.append("<tr><td align=RIGHT><strong>Shop Paid&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				shopPaidTextField.setText(balTextField.getText());
				String shopPayText = shopPaidTextField.getText().trim();
				if (shopPayText.length() == 0) {
					printValue.setDoubleValue(shopPay);
					builder.append(printValue.getText());
				} else {
					shopPay = Double.parseDouble(shopPayText);
					printValue.setDoubleValue(shopPay);
					builder.append(printValue.getText());
				}
				builder.append("</strong></td></tr>");
			}
			// Balance Amount
			if (grantTotal == paid) {// Grant Total is equal to paid
				builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				builder.append("Nil");
			} else if (grantTotal > paid) {// Grant Total is greater than paid
				builder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				printValue.setDoubleValue(grantTotal - paid);
				builder.append(printValue.getText());
			} else if (paid - grantTotal == shopPay) { // Shop Payment is equal to balance
				builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				builder.append("Nil");
			} else if (paid - grantTotal > shopPay) {// Shop Payment is greater than balance
				builder.append("<tr><td align=RIGHT><strong>Shop Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				printValue.setDoubleValue(paid - grantTotal - shopPay);
				builder.append(printValue.getText());
			} else {
				builder.append("<tr><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				builder.append("Nil");
			}
		}
		builder.append("</strong></td></tr>");
		builder.append("</table></td></tr></table>");

		if (!isEstimate) {
			if (isOldPay) {
				double myLastBal = myOldBal - myBalPaid;
				double subTot = total + charge - reduction - adjusBal;
				if (reduction != 0) {
					// Sub Total
					balBuilder.append("<tr><td align=RIGHT><strong>Sub Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
					printValue.setDoubleValue(subTot);
					balBuilder.append(printValue.getText());
					balBuilder.append("</strong></td></tr>");
				}
				// Old Balance
				balBuilder.append("<tr><td align=RIGHT><strong>Old Balance Rs</strong></td><td align=RIGHT><strong>");
				printValue.setDoubleValue(myOldBal);
				balBuilder.append(printValue.getText());
				balBuilder.append("</strong></td></tr>");
				// Grant Total
				double gnTotal = subTot + myOldBal;
				double totPaid = paid + myBalPaid;
				balBuilder.append("<tr><td align=RIGHT><strong>");
				balBuilder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
				printValue.setDoubleValue(gnTotal);
				balBuilder.append(printValue.getText());
				balBuilder.append("</strong></td></tr>");
				// Amount Paid
				balBuilder.append("<tr><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
				printValue.setDoubleValue(totPaid);
				balBuilder.append(printValue.getText());
				balBuilder.append("</strong></td></tr>");
				// Shop Paid Amount
				if (shopPay > 0) {
					balBuilder.append("<tr><td align=RIGHT><strong>Shop Paid Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
					printValue.setDoubleValue(shopPay);
					balBuilder.append(printValue.getText());
					balBuilder.append("</strong></td></tr>");
					// Shop Balance
					balBuilder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
					balBuilder.append("Nil" );
					balBuilder.append("</strong></td></tr>");
				} else {
					// Balance Paid
					balBuilder.append("<tr><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
					if (myLastBal == 0) {
						balBuilder.append("Nil");
					} else {
						double lasBal = gnTotal - totPaid;
						printValue.setDoubleValue(lasBal);
						balBuilder.append(printValue.getText());
					}
					balBuilder.append("</strong></td></tr>");
				}

				balBuilder.append("</tr></table></td></tr></table>");
				PrintSettingPage printSettingPage = new PrintSettingPage();
				balBuilder.append(printSettingPage.printFooterMessage(false, false));
			} else {
				PrintSettingPage printSettingPage = new PrintSettingPage();
				builder.append(printSettingPage.printFooterMessage(false, false));
			}
		} else {
			PrintSettingPage printSettingPage = new PrintSettingPage();
			builder.append(printSettingPage.printFooterMessage(false, false));
		}
		Document doc = kit.createDefaultDocument();
		jEditorPane.setDocument(doc);
		if (isEstimate) {
			jEditorPane.setText(builder.toString());
		} else {
			jEditorPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
		}
		BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
		dialog.setLocationRelativeTo(scrollPane);
		dialog.setVisible(true);
	}

}
