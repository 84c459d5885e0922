/*
 * Produces the CSS and the HTML fragments for printed bill receipts in a narrow layout and an A4
 * layout, reading shop details from static ToolProperties fields. The two stylesheet methods
 * install rules whose ids, such as hdr, hdr1, hdr2, page, logo and msLogoTab, match the id
 * attributes the header methods write. Each header method starts the html document and returns
 * with tags still open. The caller appends its bill content, and printFooterMessage ends the text
 * with </div></body></html>.
 */
package tile.app.pgms;

import java.io.File;
import java.net.MalformedURLException;

import javax.swing.text.html.StyleSheet;

import valbezo.app.component.MyHTMLEditorKit;
import valbezo.app.util.ToolProperties;

public class PrintSettingPage {
  /**
   * A fresh StyleSheet links in the sheet from getDefaultStyleSheet with addStyleSheet, so its
   * rules still apply beneath the ones added here, and the result is handed to the kit. Fonts of
   * 4.5 to 7.7px and a 163px table width suit a narrow receipt.
   */
  public void addStyleSheetProperty(MyHTMLEditorKit kit) {
    StyleSheet defaultStyle = kit.getDefaultStyleSheet();
    StyleSheet styleSheet = new StyleSheet();
    styleSheet.addStyleSheet(defaultStyle);

    styleSheet.addRule("body {font-family:verdana; font-size:4.5px;}");
    styleSheet.addRule("img {border:0;}");
    styleSheet.addRule("#hdr {font-family:Tahoma; font-size:7.7px;}");
    styleSheet.addRule("#hdr1 {font-family:Tahoma; font-size:4.7px;}");
    styleSheet.addRule("#hdr2 {font-family:verdana; font-size:5.7px;}");
    styleSheet.addRule("#thdr {font-family:verdana; font-size:4.8px;}");
    styleSheet.addRule("#item {font-family:Tahoma; font-size:5.2px;}");

    styleSheet.addRule("#page {font-family:verdana; font-size:4.5px; margin:0 auto;}");
    styleSheet.addRule("#content {font-family:verdana; font-size:5px; margin:0 auto;}");
    styleSheet.addRule("#logo {float:left; margin:0;}");
    styleSheet.addRule("#address {float:right; height:181px; margin-left:1px;margin-right:1px;}");

    styleSheet.addRule("table {width:163px;}");
    styleSheet.addRule("td {padding:1px; border:0;}");

    kit.setStyleSheet(styleSheet);
  }

  /**
   * Built the same way as the narrow sheet, but with larger fonts, a 453 by 530px page box,
   * full-width tables and grey #c3c3c3 borders. The msLogoTab, msGst and mstab rules target tables
   * by id, and tr.odd shades rows of class odd.
   */
  public void addStyleSheetA4Property(MyHTMLEditorKit kit) {
    StyleSheet defaultStyle = kit.getDefaultStyleSheet();
    StyleSheet styleSheet = new StyleSheet();
    styleSheet.addStyleSheet(defaultStyle);

    styleSheet.addRule("body {font-family:Tahoma; font-size:7px;}");
    styleSheet.addRule("img {border:0;}");
    styleSheet.addRule("#hdr {font-family:Tahoma; font-size:14.7px; align:left;}");
    styleSheet.addRule("#hdr1 {font-family:Tahoma; font-size:6.7px; align:right;}");
    styleSheet.addRule(
        "#hdr2 {font-family:courier new; font-size:7px; margin-right:17px;border-right: 1px solid #c3c3c3;}");
    styleSheet.addRule("#page { width:453px;height:530px; margin:0 auto; padding:0px 13px 0px 10px;}");
    styleSheet.addRule("#logo { float:left; margin:0;}");
    styleSheet.addRule("#content {height:230; border:solid 1px #c3c3c3;}");
    styleSheet.addRule("#address { float:right; height:1px; margin-left:250px;}");
    styleSheet.addRule("#tableheader{ height:30%; width:80%;}");
    styleSheet.addRule("table { width:100%;border-spacing:0px;border: 1px solid #c3c3c3;}");
    styleSheet.addRule("#mstab {border-spacing:0px; border: 1px solid #c3c3c3; border-collapse: collapse; }");
    styleSheet.addRule("#mstab td {border-left: 1px solid #c3c3c3;}");
    styleSheet.addRule("#thdr {border-bottom: 1px solid #c3c3c3;}");
    styleSheet.addRule("tr.odd { background:#e1ffe1; }");
    styleSheet.addRule("#msLogoTab{border-spacing:0px;border: 0;}");
    styleSheet.addRule(".msBill {border-spacing:0px; border-collapse: collapse; }");
    styleSheet.addRule(".msBill table table td + td {border: 1px solid red; }");
    styleSheet.addRule("#msBil {border-spacing:0px;border: 0;border-left: 1px solid #c3c3c3; }");
    styleSheet.addRule("#msGst{border-spacing:0px;border: 0;}");
    styleSheet.addRule("#msGst th, #msGst td{border-collapse: collapse; border: 1px solid #c3c3c3; }");

    kit.setStyleSheet(styleSheet);

  }

  /**
   * closeTable ends a strong tag, cell, row and table left open by the caller, which matches the
   * state in which printA4ShopDetailMessage returns. The comment table appears only when
   * CLIENT_COMMENT is non-empty and carries the discount text in the same cell. The terms table
   * appears only when CLIENT_CONDITION is non-empty.
   */
  public String printFooterMessage(boolean closeTable, boolean isRoll) {
    StringBuilder builder = new StringBuilder();
    if (closeTable) {
      builder.append("</strong></td></tr>");
      builder.append("</table>");
    }

    if (ToolProperties.CLIENT_COMMENT != null && !ToolProperties.CLIENT_COMMENT.isEmpty()) {
      if (isRoll) {
        builder.append("<hr>");
      }
      builder.append("<table><tbody><tr><td>");
      builder.append(ToolProperties.CLIENT_COMMENT);
      if (!ToolProperties.DISCOUNT_MESSAGE.isEmpty()) {
        builder.append(".... &nbsp;&nbsp;").append(ToolProperties.DISCOUNT_MESSAGE);
        // Clearing the shared static field stops the discount from repeating on later footers.
        // When CLIENT_COMMENT is empty this block is skipped, so the message is neither printed
        // nor cleared.
        ToolProperties.DISCOUNT_MESSAGE = "";
      }
      builder.append("</td></tr></tbody></table>");
    }
    // With isRoll this rule is drawn whether or not a comment was printed, so roll receipts get
    // one rule before the comment and one before the terms.
    if (isRoll) {
      builder.append("<hr>");
    }
    if (ToolProperties.CLIENT_CONDITION != null && !ToolProperties.CLIENT_CONDITION.isEmpty()) {
      builder.append("<table><tbody><tr><td align=CENTER><strong><u>Terms and Conditions:</u></strong>");
      builder.append("<br>");
      builder.append(ToolProperties.CLIENT_CONDITION);
      builder.append("</td></tr></tbody></table>");
    }

    // Closes the page div opened by printShopDetailMessage, then the body and html elements.
    builder.append("</div></body></html>");

    return builder.toString();
  }

  /**
   * Starts the narrow receipt with a centred table holding the shop name, the CLIENT_FOOTER text
   * and a Bill Receipt title. It then opens div page with a row of two cells: the logo, and the
   * name, landmark, address, location, contact and mail. The returned text stops inside that
   * paragraph, cell, row, table and div.
   */
  public String printShopDetailMessage(boolean isGST) {
    // imgsrc keeps the text No Logo when IMAGE_PATH is null or toURL throws. Otherwise it becomes
    // a file: URL string for that path, which is written into the img src attribute.
    String imgsrc = "No Logo";
    try {
      if (ToolProperties.IMAGE_PATH != null) {
        File f = new File(ToolProperties.IMAGE_PATH);
        imgsrc = f.toURL().toExternalForm();
      }
    } catch (MalformedURLException e) {

    }

    StringBuilder builder = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>Bill Receipt</title></head>");
    builder.append("<body>");
    builder.append(
        "<body> <table><tr><td id=\"hdr\" align=center><strong>");
    builder.append(ToolProperties.HEADER_NAME);
    builder.append("</strong><br><b><span style=\"font-size: 4px\">");
    builder.append(ToolProperties.CLIENT_FOOTER);
    builder.append("</span></b></td></tr>" + "<tr><td id=\"hdr2\" align=center><strong>Bill Receipt</strong></td></tr>"
        + "</table>");

    builder.append("<div id=\"page\"> <table> <tr> ");
    builder.append(
        "<td> <div id=\"logo\">  <p>  <a href=\"http://www.rollshop.example/\"><img src='");
    builder.append(imgsrc);
    builder.append("' width='100' height='75' border='0'></a> </p> </div> </td>");
    builder.append("<td> <p><strong>");
    builder.append(ToolProperties.HEADER_NAME);
    builder.append("</strong><br>");
    builder.append(ToolProperties.CLIENT_LAND_MARK);
    builder.append("<br>");
    builder.append(ToolProperties.CLIENT_ADDRESS);
    builder.append(", ");
    builder.append(ToolProperties.CLIENT_LOCATION);
    builder.append("<br>");
    builder.append("Contact no : ");
    builder.append(ToolProperties.CLIENT_CONTACT);
    builder.append("<br>Mail:");
    builder.append(ToolProperties.CLIENT_MAIL);
    return builder.toString();
  }

  /**
   * Builds the A4 header, with a logo cell beside a msLogoTab table of shop name, contact line and
   * footer text. It then opens a second table whose hdr2 cell starts the signature block with the
   * shop name and Authorized Signature. The text returns inside that strong cell, row and table,
   * which the footer's closeTable option ends.
   */
  public String printA4ShopDetailMessage(boolean isGST) {
    String imgsrc = "No Logo";
    try {
      if (ToolProperties.IMAGE_PATH != null) {
        File f = new File(ToolProperties.IMAGE_PATH);
        imgsrc = f.toURL().toExternalForm();
      }
    } catch (MalformedURLException e) {

    }

    StringBuilder builder = new StringBuilder();
    builder.append("<html><head> <meta charset=\"UTF-8\"><title>Bill Receipt</title></head>");
    builder.append("<body id=\"page\" style=\"font-size: 7px\"><table><tr>");
    builder.append(
        "<td> <div id=\"logo\">  <p>  <a href=\"http://www.sampleshop.example/\"><img src='");
    builder.append(imgsrc);
    builder.append("' width='100' height='75' border='0'></a> </p> </div> </td>");
    builder.append(
        "<td><table id=\"msLogoTab\"><tr><td id=\"hdr\" align=CENTER><strong>");
    builder.append(ToolProperties.HEADER_NAME);
    builder.append("</td></tr>");
    builder.append(
        "<tr><td id=\"hdr1\" align=CENTER>");
    builder.append(ToolProperties.CLIENT_LAND_MARK);
    builder.append(", ");
    builder.append(ToolProperties.CLIENT_ADDRESS);
    builder.append(", ");
    builder.append(ToolProperties.CLIENT_LOCATION);
    builder.append("<br>");
    builder.append("Contact no : ");
    builder.append(ToolProperties.CLIENT_CONTACT);
    builder.append("  Mail:");
    builder.append(ToolProperties.CLIENT_MAIL);
    builder.append("<br><br>");
    builder.append(ToolProperties.CLIENT_FOOTER);

    builder.append("</td></tr></table></td></tr></table>");

    builder.append("<table><tr>");
    builder.append("<td id=\"hdr2\" align=CENTER><strong>");

    builder.append("<br>For, ");
    builder.append(ToolProperties.HEADER_NAME);
    builder.append("<br><br><br>(Authorized Signature)<br>");
    // The GSTN line appears only when isGST is true and CLIENT_GSTN is non-empty, and a comma
    // separator follows it.
    if (ToolProperties.CLIENT_GSTN != null && !ToolProperties.CLIENT_GSTN.isEmpty() && isGST) {
      builder.append("GSTN #");
      builder.append(ToolProperties.CLIENT_GSTN);
      builder.append("   ,   ");
    }
    return builder.toString();

  }

  /**
   * Report variant of the A4 header, with a smaller 5px body font and the shop name left-aligned.
   * Its third cell holds the address and contact details. It returns with that cell, row and outer
   * table still open.
   */
  public String printA4ShopReport() {
    String imgsrc = "No Logo";
    try {
      if (ToolProperties.IMAGE_PATH != null) {
        File f = new File(ToolProperties.IMAGE_PATH);
        imgsrc = f.toURL().toExternalForm();
      }
    } catch (MalformedURLException e) {

    }

    StringBuilder builder = new StringBuilder();
    builder.append("<html><head> <meta charset=\"UTF-8\"><title>Bill Receipt</title></head>");
    builder.append("<body id=\"page\" style=\"font-size: 5px\"><table><tr>");
    builder.append(
        "<td> <div id=\"logo\"> <p>  <a href=\"http://www.sampleshop.example/\"><img src='");
    builder.append(imgsrc);
    builder.append("' width='100' height='75' border='0'></a> </p> </div> </td>");
    builder.append(
        "<td><table id=\"msLogoTab\"><tr><td id=\"hdr\" align=LEFT><strong>");
    builder.append(ToolProperties.HEADER_NAME);
    builder.append("</td></tr>");
    builder.append("<tr><td id=\"hdr1\" align=CENTER>");
    builder.append(ToolProperties.CLIENT_FOOTER);
    builder.append("</td></tr><tr><td id=\"hdr2\"><strong>");
    // Here the GSTN depends only on CLIENT_GSTN being non-empty, since no flag is passed in.
    if (ToolProperties.CLIENT_GSTN != null && !ToolProperties.CLIENT_GSTN.isEmpty()) {
      builder.append("GSTN #");
      builder.append(ToolProperties.CLIENT_GSTN);
    }
    builder.append("</td></tr></table></td>");
    builder.append("<td>");
    builder.append(ToolProperties.CLIENT_LAND_MARK);
    builder.append("<br>");
    builder.append(ToolProperties.CLIENT_ADDRESS);
    builder.append(", ");
    builder.append(ToolProperties.CLIENT_LOCATION);
    builder.append("<br>");
    builder.append("Contact no : ");
    builder.append(ToolProperties.CLIENT_CONTACT);
    builder.append("<br> Mail:");
    builder.append(ToolProperties.CLIENT_MAIL);
    return builder.toString();

  }

}
