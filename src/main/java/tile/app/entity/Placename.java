/*
 * Names a place in a full form and a short form. Customers point to it through placename_id, and
 * this class offers them as a lazily loaded inverse set.
 */
package tile.app.entity;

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

// place of customers and dispatches entity, table placename
@Entity
@Table(name = "placename")
public class Placename {

    /**
     * A Short key, so ids go up to 32767; the database assigns them on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Short id;

    @Column(name = "place_name")
    private String placeName;

    @Column(name = "short_name")
    private String shortName;

    /**
     * Inverse of Customername.placename. To move a customer, set that field, because editing this
     * set changes nothing in the database.
     */
    @OneToMany(mappedBy = "placename", fetch = FetchType.LAZY)
    private Set<Customername> customernames = new HashSet<>();

    public Short getId() {
        return id;
    }

    public void setId(Short id) {
        this.id = id;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Set<Customername> getCustomernames() {
        return customernames;
    }
}
