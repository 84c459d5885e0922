/*
 * Holds a customer's name, place, notes, address, contact number and regular flag, with creation
 * and update stamps. The place link is stored on this row as placename_id. Sales orders point to a
 * customer through their customername field, and this class exposes those orders as a lazily
 * loaded inverse set.
 */
package tile.app.entity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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

// customer; row 0 is the walk-in customer entity, table customername
@Entity
@Table(name = "customername")
public class Customername {

    /**
     * Generated by the database on insert; null on a new object until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Many customers can share one place; loaded eagerly with the customer, the JPA default for
     * many-to-one.
     */
    @ManyToOne
    @JoinColumn(name = "placename_id")
    private Placename placename;

    @Column(name = "about_cust")
    private String aboutCust;

    private String address;

    /**
     * Starts at 0 on a new object instead of null, so a customer saved without a number stores 0.
     * A loaded customer takes its value from the column.
     */
    @Column(name = "contact_no")
    private Long contactNo = 0L;

    /**
     * A one-character flag held in a Character wrapper, so it may be null.
     */
    private Character regular;

    @Column(name = "created_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdOn;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "updated_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedOn;

    @Column(name = "updated_by")
    private String updatedBy;

    /**
     * Read-only in effect: the foreign key lives on salesorder, so adding to this set saves
     * nothing. Because it is lazy, reading it after the session closes fails.
     */
    @OneToMany(mappedBy = "customername", fetch = FetchType.LAZY)
    private Set<Salesorder> salesorders = new HashSet<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Placename getPlacename() {
        return placename;
    }

    public void setPlacename(Placename placename) {
        this.placename = placename;
    }

    public String getAboutCust() {
        return aboutCust;
    }

    public void setAboutCust(String aboutCust) {
        this.aboutCust = aboutCust;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getContactNo() {
        return contactNo;
    }

    public void setContactNo(Long contactNo) {
        this.contactNo = contactNo;
    }

    public Character getRegular() {
        return regular;
    }

    public void setRegular(Character regular) {
        this.regular = regular;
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

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * Hands back the set itself, so callers see and change the same collection the entity holds.
     */
    public Set<Salesorder> getSalesorders() {
        return salesorders;
    }
}
