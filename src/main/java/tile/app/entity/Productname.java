/*
 * Describes a product held in stock: its company and unit of measure, name and codes, prices,
 * discount, GST rate, stock quantity, and creation and update stamps. Loading a product always
 * loads its company and unit in the same fetch, so their names can be read after the session is
 * closed. Pre-order lines refer to a product through their productname field, and this class
 * exposes them as a lazy inverse set.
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

// product / stock item entity, table productname
@Entity
@Table(name = "productname")
public class Productname {

    /**
     * Assigned by the database on insert; null on a new product until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * EAGER is stated outright; it matches the many-to-one default and brings the company along
     * with every loaded product.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "companyname_id")
    private Companyname companyname;

    /**
     * Loaded together with the product, like the company; a null unit leaves measuretype_id empty.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "measuretype_id")
    private Measuretype measuretype;

    @Column(name = "product_name")
    private String productName;

    @Column(name = "product_code")
    private String productCode;

    /**
     * Stored as text, so leading zeros in the code are kept.
     */
    @Column(name = "hsn_no")
    private String hsnNo;

    @Column(name = "track_no")
    private String trackNo;

    /**
     * Has no default, so unlike the two prices below it can be null on a new product.
     */
    @Column(name = "price_per_quantity")
    private Double pricePerQuantity;

    /**
     * Starts at 0.0 on a new object, as does retailPrice, so a product saved without these prices
     * stores zero rather than null.
     */
    @Column(name = "wholesale_price")
    private Double wholesalePrice = 0.0;

    @Column(name = "retail_price")
    private Double retailPrice = 0.0;

    private Double discount;

    /**
     * A whole-number rate, as on estimate lines.
     */
    private Integer gst;

    /**
     * A primitive double, so it is never null in Java and starts at 0.0. A NULL in total_quantity
     * cannot be loaded into it.
     */
    @Column(name = "total_quantity")
    private double totalQuantity;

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
     * Inverse of Appointmentdetail.productname; loaded lazily, so it can be read only inside an
     * open session.
     */
    @OneToMany(mappedBy = "productname", fetch = FetchType.LAZY)
    private Set<Appointmentdetail> appointmentdetails = new HashSet<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Companyname getCompanyname() {
        return companyname;
    }

    public void setCompanyname(Companyname companyname) {
        this.companyname = companyname;
    }

    public Measuretype getMeasuretype() {
        return measuretype;
    }

    public void setMeasuretype(Measuretype measuretype) {
        this.measuretype = measuretype;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getHsnNo() {
        return hsnNo;
    }

    public void setHsnNo(String hsnNo) {
        this.hsnNo = hsnNo;
    }

    public String getTrackNo() {
        return trackNo;
    }

    public void setTrackNo(String trackNo) {
        this.trackNo = trackNo;
    }

    public Double getPricePerQuantity() {
        return pricePerQuantity;
    }

    public void setPricePerQuantity(Double pricePerQuantity) {
        this.pricePerQuantity = pricePerQuantity;
    }

    public Double getWholesalePrice() {
        return wholesalePrice;
    }

    public void setWholesalePrice(Double wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public Double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Double retailPrice) {
        this.retailPrice = retailPrice;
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

    /**
     * Returns a primitive, so callers need no null check here, unlike the Double price and
     * discount getters.
     */
    public double getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(double totalQuantity) {
        this.totalQuantity = totalQuantity;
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
     * Returns the set itself. Adding a line here does not save its link, because that link is set
     * on Appointmentdetail.
     */
    public Set<Appointmentdetail> getAppointmentdetails() {
        return appointmentdetails;
    }
}
