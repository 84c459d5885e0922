/*
 * Describes one dispatch made against a sales order: destination place, driver, contact number,
 * vehicle, whether it was a self dispatch, and the creation stamp. Its delivered lines are
 * Dispatchdetail rows that point back through dispatchrorder_id, and deleting a dispatch through
 * Hibernate deletes them too.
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

// dispatch order of a sales order entity, table dispatchrorder
@Entity
@Table(name = "dispatchrorder")
public class Dispatchrorder {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side of the link to the sales order; the salesorder_id column comes from this field,
     * and one sales order may have several dispatches.
     */
    @ManyToOne
    @JoinColumn(name = "salesorder_id")
    private Salesorder salesorder;

    /**
     * Destination place, stored in its own column, so it can differ from the customer's place.
     */
    @ManyToOne
    @JoinColumn(name = "placename_id")
    private Placename placename;

    private String drivername;

    /**
     * A Long wrapper with no default, so unlike the customer's contact number it stays null when
     * not set.
     */
    @Column(name = "contact_no")
    private Long contactNo;

    @Column(name = "vehicle_detail")
    private String vehicleDetail;

    /**
     * A one-character flag in self_dispatch; it may be null.
     */
    @Column(name = "self_dispatch")
    private Character selfDispatch;

    @Column(name = "created_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdOn;

    @Column(name = "created_by")
    private String createdBy;

    /**
     * Mirror of Dispatchdetail.dispatchrorder, loaded lazily. The REMOVE cascade deletes the
     * detail rows when this dispatch is deleted through Hibernate, so they are not left pointing
     * at a removed row.
     */
    @OneToMany(mappedBy = "dispatchrorder", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private Set<Dispatchdetail> dispatchdetails = new HashSet<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Salesorder getSalesorder() {
        return salesorder;
    }

    public void setSalesorder(Salesorder salesorder) {
        this.salesorder = salesorder;
    }

    public Placename getPlacename() {
        return placename;
    }

    public void setPlacename(Placename placename) {
        this.placename = placename;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public Long getContactNo() {
        return contactNo;
    }

    public void setContactNo(Long contactNo) {
        this.contactNo = contactNo;
    }

    public String getVehicleDetail() {
        return vehicleDetail;
    }

    public void setVehicleDetail(String vehicleDetail) {
        this.vehicleDetail = vehicleDetail;
    }

    public Character getSelfDispatch() {
        return selfDispatch;
    }

    public void setSelfDispatch(Character selfDispatch) {
        this.selfDispatch = selfDispatch;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
}
