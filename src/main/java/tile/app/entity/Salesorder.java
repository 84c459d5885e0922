/*
 * Holds a sales order: customer, payment type, the saving user and a guide user, dates, money
 * totals, flags and dispatch order text. Envers records a revision for each change to an order's
 * own columns. The linked customer, payment type and users are recorded only by id. Order lines
 * and dispatches point back here through their salesorder fields, and deleting an order through
 * Hibernate deletes both.
 */
package tile.app.entity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;

// sales order (audited) entity, table salesorder
@Entity
@Table(name = "salesorder")
@Audited
public class Salesorder {

    /**
     * Generated by the database on insert; Envers keys the order's revisions by this id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * NOT_AUDITED lets the order be audited without auditing customers. An old revision loads the
     * customer as it is now. The payment type and user links below work the same way.
     */
    @ManyToOne
    @JoinColumn(name = "customername_id")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Customername customername;

    @ManyToOne
    @JoinColumn(name = "paymenttype_id")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Paymenttype paymenttype;

    /**
     * One of two links to the same user table, stored in stockadmin_id; guide below uses guide_id.
     * Both are loaded eagerly.
     */
    @ManyToOne
    @JoinColumn(name = "stockadmin_id")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Stockadmin stockadmin;

    /**
     * guide_id points at a user, while guidedBy below holds free text. The two are stored
     * separately, and nothing in this class keeps them in step.
     */
    @ManyToOne
    @JoinColumn(name = "guide_id")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Stockadmin guide;

    @Column(name = "guided_by")
    private String guidedBy;

    /**
     * Keeps the date and the time. delivery_date below keeps only the date, so any time set there
     * is dropped on save.
     */
    @Column(name = "order_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date orderDate;

    @Column(name = "delivery_date")
    @Temporal(TemporalType.DATE)
    private Date deliveryDate;

    /**
     * updatedDate and updatedBy stay null until code sets them, since this class fills in nothing
     * itself.
     */
    @Column(name = "updated_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    @Column(name = "updated_by")
    private String updatedBy;

    /**
     * None of totalAmount, reduction, paid, shopPaid or balance is computed in this class; each is
     * stored as it is set and may be null.
     */
    @Column(name = "total_amount")
    private Double totalAmount;

    private Double reduction;

    private Double paid;

    @Column(name = "shop_paid")
    private Double shopPaid;

    private Double balance;

    /**
     * A Double, unlike the whole-number gst on products and estimate lines, so it can hold a
     * fraction.
     */
    private Double gst;

    private Double charge;

    /**
     * One-character flags stored in the whole and adjusted columns; both may be null.
     */
    private Character whole;

    private Character adjusted;

    @Column(name = "dispatch_order")
    private String dispatchOrder;

    /**
     * Lazy inverse set of the order's lines; the REMOVE cascade deletes them along with the order.
     */
    @OneToMany(mappedBy = "salesorder", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private Set<Salesdetail> salesdetails = new HashSet<>();

    @OneToMany(mappedBy = "salesorder", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @NotAudited
    private Set<Dispatchrorder> dispatchrorders = new HashSet<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Customername getCustomername() {
        return customername;
    }

    public void setCustomername(Customername customername) {
        this.customername = customername;
    }

    public Paymenttype getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(Paymenttype paymenttype) {
        this.paymenttype = paymenttype;
    }

    public Stockadmin getStockadmin() {
        return stockadmin;
    }

    public void setStockadmin(Stockadmin stockadmin) {
        this.stockadmin = stockadmin;
    }

    public Stockadmin getGuide() {
        return guide;
    }

    public void setGuide(Stockadmin guide) {
        this.guide = guide;
    }

    public String getGuidedBy() {
        return guidedBy;
    }

    public void setGuidedBy(String guidedBy) {
        this.guidedBy = guidedBy;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getReduction() {
        return reduction;
    }

    public void setReduction(Double reduction) {
        this.reduction = reduction;
    }

    public Double getPaid() {
        return paid;
    }

    public void setPaid(Double paid) {
        this.paid = paid;
    }

    public Double getShopPaid() {
        return shopPaid;
    }

    public void setShopPaid(Double shopPaid) {
        this.shopPaid = shopPaid;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getGst() {
        return gst;
    }

    public void setGst(Double gst) {
        this.gst = gst;
    }

    public Double getCharge() {
        return charge;
    }

    public void setCharge(Double charge) {
        this.charge = charge;
    }

    public Character getWhole() {
        return whole;
    }

    public void setWhole(Character whole) {
        this.whole = whole;
    }

    public Character getAdjusted() {
        return adjusted;
    }

    public void setAdjusted(Character adjusted) {
        this.adjusted = adjusted;
    }

    public String getDispatchOrder() {
        return dispatchOrder;
    }

    public void setDispatchOrder(String dispatchOrder) {
        this.dispatchOrder = dispatchOrder;
    }

    /**
     * Returns the set itself. Changing it does not move lines, because each line's salesorder
     * field owns the link.
     */
    public Set<Salesdetail> getSalesdetails() {
        return salesdetails;
    }
}
