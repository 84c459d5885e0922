/*
 * Records a customer's pre-order: who guided and created it, whether and when it was delivered,
 * the amount paid and a ledger time. Its product lines are Appointmentdetail rows that point back
 * through appointmentorder_id. Deleting an order through Hibernate also deletes those lines.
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

// customer register (ledger) / pre-order entity, table appointmentorder
@Entity
@Table(name = "appointmentorder")
public class Appointmentorder {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Loaded eagerly, the JPA default for a many-to-one link; a null customer stores null in
     * customername_id.
     */
    @ManyToOne
    @JoinColumn(name = "customername_id")
    private Customername customername;

    @Column(name = "guided_by")
    private String guidedBy;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "created_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdOn;

    /**
     * Stored as one character in the delivered column; as a wrapper it may be null.
     */
    private Character delivered;

    /**
     * Stored as a date only, so any time of day set here is dropped when the row is saved.
     */
    @Column(name = "delivery_date")
    @Temporal(TemporalType.DATE)
    private Date deliveryDate;

    /**
     * A Double wrapper, so it may be null, which is not the same as 0.0 when read back.
     */
    @Column(name = "paid_amount")
    private Double paidAmount;

    /**
     * Its own timestamp, separate from created_on, so the ledger time can differ from when the
     * record was made.
     */
    @Column(name = "ledger_dtime")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ledgerDtime;

    /**
     * Inverse side of the link, so adding to this set alone writes nothing. It is lazy, so it can
     * be read only while the loading session is open. The REMOVE cascade deletes the lines along
     * with the order.
     */
    @OneToMany(mappedBy = "appointmentorder", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private Set<Appointmentdetail> appointmentdetails = new HashSet<>();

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

    public String getGuidedBy() {
        return guidedBy;
    }

    public void setGuidedBy(String guidedBy) {
        this.guidedBy = guidedBy;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Character getDelivered() {
        return delivered;
    }

    public void setDelivered(Character delivered) {
        this.delivered = delivered;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public Date getLedgerDtime() {
        return ledgerDtime;
    }

    public void setLedgerDtime(Date ledgerDtime) {
        this.ledgerDtime = ledgerDtime;
    }
}
