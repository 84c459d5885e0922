/*
 * Names a product company or brand and keeps who created and last updated it, and when. Products
 * refer to it through their companyname field, and the set here is the inverse view of those rows.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

// product company / brand entity, table companyname
@Entity
@Table(name = "companyname")
public class Companyname {

    /**
     * Generated by the database on insert; null on a new object until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "created_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdOn;

    /**
     * Both update fields stay null until code sets them, since nothing in this class fills them
     * in.
     */
    @Column(name = "updated_by")
    private String updatedBy;

    @Column(name = "updated_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedOn;

    /**
     * This side does not own the link, so changing this set does not move a product to another
     * company. It is lazy, so it loads on first access within an open session.
     */
    @OneToMany(mappedBy = "companyname", fetch = FetchType.LAZY)
    private Set<Productname> productnames = new HashSet<>();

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

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Returns the set itself, not a copy; for a loaded company it is Hibernate's lazy collection.
     */
    public Set<Productname> getProductnames() {
        return productnames;
    }
}
