/*
 * Holds one line of an estimate: product, quantity, selling cost, discount, GST rate, serial
 * number and a note. Envers keeps a revision history of each change to these rows. The product
 * link is recorded only by its id, since the product itself is not audited.
 */
package tile.app.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

// estimate order line (audited) entity, table esalesdetail
@Entity
@Table(name = "esalesdetail")
@Audited
public class Esalesdetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side of the link to its estimate, written as esalesorder_id; a change to it is
     * recorded in the line's history.
     */
    @ManyToOne
    @JoinColumn(name = "esalesorder_id")
    private Esalesorder esalesorder;

    /**
     * NOT_AUDITED lets the line keep audit history while the product is not audited. An old
     * revision then loads the product as it is now, not as it was then.
     */
    @ManyToOne
    @JoinColumn(name = "productname_id")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Productname productname;

    private Double quantity;

    /**
     * Price stored on the line itself, so it can differ from the product's current prices.
     */
    @Column(name = "selling_cost")
    private Double sellingCost;

    private Double discount;

    /**
     * A whole-number Integer, unlike the Double gst on the sales order.
     */
    private Integer gst;

    @Column(name = "serial_no")
    private Integer serialNo;

    @Column(name = "short_desc")
    private String shortDesc;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Esalesorder getEsalesorder() {
        return esalesorder;
    }

    public void setEsalesorder(Esalesorder esalesorder) {
        this.esalesorder = esalesorder;
    }

    public Productname getProductname() {
        return productname;
    }

    public void setProductname(Productname productname) {
        this.productname = productname;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getSellingCost() {
        return sellingCost;
    }

    public void setSellingCost(Double sellingCost) {
        this.sellingCost = sellingCost;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Integer getGst() {
        return gst;
    }

    public void setGst(Integer gst) {
        this.gst = gst;
    }

    public Integer getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(Integer serialNo) {
        this.serialNo = serialNo;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }
}
