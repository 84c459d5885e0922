/*
 * Holds one product line of a pre-order: its order, its product, a quantity, a discount and a
 * short note. Both links are stored on this row as foreign key columns.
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

// pre-order line entity, table appointmentdetail
@Entity
@Table(name = "appointmentdetail")
public class Appointmentdetail {

    /**
     * Filled in by the database on insert, so it stays null on a new object until the row is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * This side owns the link. The appointmentorder_id column is written from this field, so a
     * line is tied to its order only by setting it here, not by adding it to the order's set.
     */
    @ManyToOne
    @JoinColumn(name = "appointmentorder_id")
    private Appointmentorder appointmentorder;

    @ManyToOne
    @JoinColumn(name = "productname_id")
    private Productname productname;

    /**
     * A Double wrapper, so it may be null on a new line, which reads back differently from 0.0.
     */
    private Double quantity;

    private Double discount;

    @Column(name = "short_desc")
    private String shortDesc;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Appointmentorder getAppointmentorder() {
        return appointmentorder;
    }

    public void setAppointmentorder(Appointmentorder appointmentorder) {
        this.appointmentorder = appointmentorder;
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

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }
}
