/*
 * Records how much of one sales order line went out with one dispatch. Each row carries two
 * foreign keys, one to its dispatch and one to the sales line, plus a delivered quantity.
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

// dispatched quantity of a sales order line entity, table dispatchdetail
@Entity
@Table(name = "dispatchdetail")
public class Dispatchdetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side of the dispatch link, written as dispatchrorder_id; the set on Dispatchrorder
     * only mirrors it.
     */
    @ManyToOne
    @JoinColumn(name = "dispatchrorder_id")
    private Dispatchrorder dispatchrorder;

    /**
     * Several rows may point at the same sales line through salesdetail_id, each with its own
     * delivered amount.
     */
    @ManyToOne
    @JoinColumn(name = "salesdetail_id")
    private Salesdetail salesdetail;

    /**
     * A Double wrapper, so it can be null on a new row.
     */
    @Column(name = "delivered_qty")
    private Double deliveredQty;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Dispatchrorder getDispatchrorder() {
        return dispatchrorder;
    }

    public void setDispatchrorder(Dispatchrorder dispatchrorder) {
        this.dispatchrorder = dispatchrorder;
    }

    public Salesdetail getSalesdetail() {
        return salesdetail;
    }

    public void setSalesdetail(Salesdetail salesdetail) {
        this.salesdetail = salesdetail;
    }

    public Double getDeliveredQty() {
        return deliveredQty;
    }

    public void setDeliveredQty(Double deliveredQty) {
        this.deliveredQty = deliveredQty;
    }
}
