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

public class QuickSalePanel extends JPanel {

    protected ArrayList<GroupPanel> rowGrps = new ArrayList<>();
    private final WebSwitch ws1 = new WebSwitch();
    private MyWebComboBox custNameCombo, custPlaceCombo, adminCombo;
    protected MyWebComboBox newPlaceCombo;
    private GroupPanel oldBalPanel;
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    private MyTextEntryField addrText;
    private MyWebCheckBox adjustCheck, oldBalCheckBox;
    private JDoubleField totTextField, disTextField, payTextField, balTextField, gstTextField;
    private MyTextEntryField newCustName, newAddrText;
    private double myOldBal, myBalPaid;
    private MyWebLabel balLabel;
    private MyWebTextField vehicleText;
    private final MyWebCheckBox taxCheckBox = new MyWebCheckBox();
    private boolean isEstimate = false;
    private WebTextArea textAddress, newAddress;

    private void printReceiptBill(Long salesId) {

        int rowSize = rowGrps.size();
        if (rowSize != 0) {
            JTextField shopPaidTextField = new JTextField();
            double finalGST = 0.0;
            double charge = 0.0;
            boolean isOldPay = false;

            if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
                isOldPay = true;
            }

            double myGst = gstTextField.getDoubleValue();
            JEditorPane rollPane = new JEditorPane();
            rollPane.setEditable(false);
            MyHTMLEditorKit kit = new MyHTMLEditorKit();
            rollPane.setEditorKit(kit);
            PrintSettingPage settingPage = new PrintSettingPage();
            settingPage.addStyleSheetProperty(kit);
            StringBuilder builder = new StringBuilder();
            StringBuilder balBuilder = new StringBuilder();
            builder.append(settingPage.printShopDetailMessage(taxCheckBox.isSelected() && myGst != 0));

            builder.append("<br><br>");

            builder.append("Bill No : <b>");
            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d" + GlobalUse.getFinancialYear(new Date()), salesId));
            } else {
                builder.append(String.format(ToolProperties.ID_PREFIX + "%05d", salesId));
            }
            builder.append("</b>");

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

            builder.append("<br>");
            if (walkCheckBox.isSelected()) {
                builder.append("<br>Cust Name :  Walk-in-Customer");
            } else {
                boolean isNew = false;
                if (ws1.isSelected() && !walkCheckBox.isSelected()) {
                    isNew = true;
                }
                if (!isNew && custNameCombo.getSelectedIndex() != -1) {
                    builder.append("<br>Cust Name : ");
                    builder.append(custNameCombo.getSelectedItem());
                    if (!walkCheckBox.isSelected() && !textAddress.getText().trim().isEmpty()) {
                        builder.append("<br>Address: ");
                        builder.append(textAddress.getText().trim());
                    }
                    if (!custPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                        builder.append("<br>Place : ");
                        builder.append(custPlaceCombo.getSelectedItem());
                    }
                    if (taxCheckBox.isSelected() && myGst != 0 && !walkCheckBox.isSelected()) {
                        if (!addrText.getText().trim().isEmpty()) {
                            builder.append("<br>Cust GST#: ");
                            builder.append(addrText.getText().trim());
                        }
                    }
                } else if (newCustName != null) {
                    builder.append("<br>Cust Name :  ");
                    builder.append(newCustName.getText());
                    if (!walkCheckBox.isSelected() && !newAddress.getText().trim().isEmpty()) {
                        builder.append("<br>Address: ");
                        builder.append(newAddress.getText().trim());
                    }
                    if (!newPlaceCombo.getSelectedItem().toString().equalsIgnoreCase("others")) {
                        builder.append("<br>Place : ");
                        builder.append(newPlaceCombo.getSelectedItem());
                    }
                    if (!newAddrText.getText().trim().isEmpty()) {
                        builder.append("<br>Cust GST#: ");
                        builder.append(newAddrText.getText().trim());
                    }
                } else {//Non Biller Estimation Case
                    builder.append("<br>Cust Name :  Estimated-Customer");
                }
                if (!vehicleText.getText().trim().isEmpty()) {
                    builder.append("<br>Vehicle Detail: ");
                    builder.append(vehicleText.getText().trim());
                }
            }

            double reduction;
            String reductionText = disTextField.getText().trim();
            if (reductionText.length() == 0) {
                reduction = 0.0;
            } else {
                reduction = Double.parseDouble(reductionText);
            }
            boolean isDiscount = reduction != 0.0;

            builder.append("</p> </td>");
            builder.append("</tr> </table>");
            builder.append("<div id=\"content\"><hr> <table>");

            if (taxCheckBox.isSelected() && myGst != 0) {
                builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"40px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
                        .append("<td width=\"30px\"><strong>Unit</strong></td><td align=RIGHT width=\"25px\"><strong>Order</strong></td><td align=RIGHT width=\"27px\"><strong>Unit Price</strong></td>")
                        .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "")
                        .append(ToolProperties.CLIENT_GST != 0 ? "<td align=RIGHT width=\"17px\"><strong>GST</strong></td>" : "")
                        .append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
            } else {
                builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Description</strong></td><td align=LEFT width=\"20px\"><strong>HSN#</strong></td>")
                        .append("<td width=\"33px\"><strong>Unit</strong></td><td align=RIGHT width=\"27px\"><strong>Order</strong></td><td align=RIGHT width=\"30px\"><strong>Unit Price</strong></td>")
                        .append(isDiscount ? "<td align=RIGHT width=\"20px\"><strong>Unit Disc</strong></td>" : "")
                        .append("<td align=RIGHT width=\"30px\"><strong>Total</strong></td> </tr>");
            }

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
                    builder.append("<tr class=\"odd\"><td id=\"item\">");
                } else {
                    builder.append("<tr class=\"even\"><td id=\"item\">");
                }
                GroupPanel gp = (GroupPanel) rowGrps.get(row).getComponent(0);
                GroupPanel gp2 = (GroupPanel) gp.getComponent(1);
                MyWebTextField pName = (MyWebTextField) gp2.getComponent(1);
                builder.append(pName.getText());
                builder.append("</td><td id=\"item\" align=LEFT>");
                WebTextField pHsn = (WebTextField) rowGrps.get(row).getComponent(1);
                builder.append(pHsn.getText());
                builder.append("</td><td id=\"item\" align=LEFT>");
                WebTextField pUnit = (WebTextField) rowGrps.get(row).getComponent(2);
                builder.append(pUnit.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
                JNumberEntryField<Double> pOrd = (JNumberEntryField) rowGrps.get(row).getComponent(3);
                qtyValue.setDoubleValue(pOrd.getNumber().doubleValue());
                myTotOrd += pOrd.getNumber().doubleValue();
                builder.append(qtyValue.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
                JNumberEntryField<Double> pRate = (JNumberEntryField) rowGrps.get(row).getComponent(4);
                printValue.setDoubleValue(pRate.getNumber().doubleValue());
                builder.append(printValue.getText());
                builder.append("</td><td id=\"item\" align=RIGHT>");
                if (isDiscount) {
                    JNumberEntryField<Double> pDis = (JNumberEntryField) rowGrps.get(row).getComponent(5);
                    double myDis = pDis.getNumber().doubleValue();
                    printValue.setDoubleValue(myDis);
                    builder.append(printValue.getText());
                    builder.append("</td><td id=\"item\" align=RIGHT>");
                }

                if (taxCheckBox.isSelected() && myGst != 0) {
                    JNumberEntryField<Integer> pGst = (JNumberEntryField) rowGrps.get(row).getComponent(6);
                    builder.append(pGst.getText());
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

            builder.append("<hr>");
            builder.append("<table>");
            builder.append("<tr><td>Items: <b>");
            builder.append(rowGrps.size());
            qtyValue.setDoubleValue(myTotOrd);
            builder.append("</b>&nbsp;(").append(qtyValue.getText()).append(")");
            if (ToolProperties.CLIENT_GST != 0) {
                finalGST = gstTextField.getDoubleValue();
                if (taxCheckBox.isSelected() && myGst != 0) {
                    builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\"><strong>");
                    builder.append(String.format("GST Rs %9.2f", finalGST));
                    builder.append("</strong></span></td>");
                }
            } else {
                builder.append("&nbsp;&nbsp;&nbsp;<span style=\"font-size: 4px\">*GST included</span></td>");
            }
            builder.append("<td></td><td align=RIGHT><strong>Total Rs</strong></td><td align=RIGHT><strong>");
            double total = totTextField.getDoubleValue();
            printValue.setDoubleValue(total);
            builder.append(printValue.getText());

            builder.append("</strong></td></tr>");
            double adjusBal = 0.0;
            if (adjustCheck.isSelected()) {
                adjusBal = balTextField.getDoubleValue();
                if (adjusBal != 0.0) {
                    builder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Adjust</strong></td><td align=RIGHT><strong>");
                    printValue.setDoubleValue(adjusBal);
                    builder.append(printValue.getText());
                    builder.append("</strong></td></tr>");
                    builder.append("<tr><td></td><td></td><td align=RIGHT><strong>Adjust Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    printValue.setDoubleValue(total - adjusBal);
                    builder.append(printValue.getText());
                    builder.append("</strong></td></tr>");
                }
            }

            if (reduction != 0.0) {
                builder.append("<tr><td></td><td></td><td align=RIGHT><strong>Discount Rs</strong></td><td align=RIGHT><strong>");
                printValue.setDoubleValue(reduction);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }
            if (reduction != 0.0) {
                ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction) + "</strong>";
            }
            if (adjusBal != 0.0) {
                ToolProperties.DISCOUNT_MESSAGE = "<b>Your</b> total saving is <strong>Rs " + String.format("%.2f", reduction + adjusBal) + "</strong>";
            }
            balBuilder.append(builder.toString());
            double grantTotal = total + charge - reduction - adjusBal;
            if (reduction != 0.0) {
                builder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
                builder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                printValue.setDoubleValue(grantTotal);
                builder.append(printValue.getText());
                builder.append("</strong></td></tr>");
            }

            builder.append("<tr><td>Billed By : ");
            builder.append(adminCombo.getSelectedItem().toString()).append("</td>");
            double paid = 0.0;
            double shopPay = 0.0;
            if (!isEstimate) {
                builder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");

                printValue.setDoubleValue(grantTotal);
                double repay = 0.0;
                String paidText = payTextField.getText().trim();
                if (paidText.length() == 0) {
                    paid = repay;
                    printValue.setDoubleValue(paid);

                    builder.append(printValue.getText());
                    builder.append("</strong></td></tr>");
                } else {
                    paid = new Double(paidText);
                    paid = paid + repay;
                    printValue.setDoubleValue(paid);

                    builder.append(printValue.getText());
                    builder.append("</strong></td></tr>");
                }
                paid = paid - myBalPaid;

                if (balLabel.getText().startsWith("Shop")) {
                    builder.append("<tr><td>");
                    builder.append("</td><td></td><td align=RIGHT><strong>Shop Paid&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");

                    shopPaidTextField.setText(balTextField.getText());
                    String shopPayText = shopPaidTextField.getText().trim();
                    if (shopPayText.length() == 0) {
                        printValue.setDoubleValue(shopPay);
                        builder.append(printValue.getText());
                    } else {
                        shopPay = new Double(shopPayText);
                        printValue.setDoubleValue(shopPay);
                        builder.append(printValue.getText());
                    }
                    builder.append("</strong></td></tr>");
                }

                if (grantTotal == paid) {
                    builder.append("<tr><td>");
                    builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    builder.append("Nil");
                } else {
                    if (grantTotal > paid) {
                        builder.append("<tr><td>");
                        builder.append("</td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        printValue.setDoubleValue(grantTotal - paid);
                        builder.append(printValue.getText());
                    } else {
                        if (paid - grantTotal == shopPay) {
                            builder.append("<tr><td>");
                            builder.append("</td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                            builder.append("Nil");
                        } else {
                            if (paid - grantTotal > shopPay) {
                                builder.append("<tr><td>");
                                builder.append("</td><td></td><td align=RIGHT><strong>Shop Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                                printValue.setDoubleValue(paid - grantTotal - shopPay);
                                builder.append(printValue.getText());
                            } else {
                                builder.append("<tr><td>");
                                builder.append("</td><td></td><td></td><td align=RIGHT><strong>Balance&nbsp;Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                                builder.append("Nil");
                            }
                        }
                    }
                }
            }
            builder.append("</strong></td></tr>");

            builder.append("</table>");

            if (!isEstimate) {
                if (isOldPay) {
                    double myLastBal = myOldBal - myBalPaid;
                    double subTot = total + charge - reduction - adjusBal;
                    if (reduction != 0.0) {
                        balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Sub Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        printValue.setDoubleValue(subTot);
                        balBuilder.append(printValue.getText());
                        balBuilder.append("</strong></td></tr>");
                    }
                    balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Old Balance Rs</strong></td><td align=RIGHT><strong>");
                    printValue.setDoubleValue(myOldBal);
                    balBuilder.append(printValue.getText());
                    balBuilder.append("</strong></td></tr>");
                    double gnTotal = subTot + myOldBal;
                    double totPaid = paid + myBalPaid;

                    balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>");
                    balBuilder.append("Grant Total</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                    printValue.setDoubleValue(gnTotal);
                    balBuilder.append(printValue.getText());
                    balBuilder.append("</strong></td></tr>");
                    balBuilder.append("<tr><td>Billed By : ");
                    balBuilder.append(adminCombo.getSelectedItem().toString()).append("</td>");
                    balBuilder.append("<td></td><td align=RIGHT><strong>Amount Paid Rs</strong></td><td align=RIGHT><strong>");
                    printValue.setDoubleValue(totPaid);
                    balBuilder.append(printValue.getText());
                    balBuilder.append("</strong></td></tr>");
                    if (shopPay > 0.0) {
                        balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Shop Paid Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        printValue.setDoubleValue(shopPay);
                        balBuilder.append(printValue.getText());
                        balBuilder.append("</strong></td></tr>");
                        balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        balBuilder.append("Nil");
                        balBuilder.append("</strong></td></tr>");
                    } else {
                        balBuilder.append("<tr><td></td><td></td><td align=RIGHT><strong>Balance Rs</strong></td><td align=RIGHT style='border-top:1px dashed #808080;'><strong>");
                        if (myLastBal == 0.0) {
                            balBuilder.append("Nil");
                        } else {
                            double lasBal = gnTotal - totPaid;
                            printValue.setDoubleValue(lasBal);
                            balBuilder.append(printValue.getText());
                        }
                        balBuilder.append("</strong></td></tr>");
                    }
                    balBuilder.append("</tr></table>");
                    balBuilder.append(new PrintSettingPage().printFooterMessage(false, true));
                } else {
                    builder.append(new PrintSettingPage().printFooterMessage(false, true));
                }
            } else {
                builder.append(new PrintSettingPage().printFooterMessage(false, true));
            }

            Document doc = kit.createDefaultDocument();
            rollPane.setDocument(doc);
            if (isEstimate) {
                rollPane.setText(builder.toString());
            } else {
                rollPane.setText(isOldPay ? balBuilder.toString() : builder.toString());
            }
            BillRollPrintDialog dialog = new BillRollPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, rollPane);
            dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
            dialog.setVisible(true);
        }
    }
}
