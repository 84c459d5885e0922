/*
 * Names a unit of measure. Products link to it through measuretype_id and load it eagerly with
 * each product.
 */
package tile.app.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// unit of measure (ids 1..n) entity, table measuretype
@Entity
@Table(name = "measuretype")
public class Measuretype {

    /**
     * Generated by the database when a new unit is inserted; null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "type_name")
    private String typeName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
