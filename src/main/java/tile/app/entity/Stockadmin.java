/*
 * Holds a program user's name, password and admin flag. Sales orders reference a user both as the
 * saving user and as the guide.
 */
package tile.app.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// user of the program (login name, password, administrator flag) entity, table stockadmin
@Entity
@Table(name = "stockadmin")
public class Stockadmin {

    /**
     * Generated by the database on insert; null until saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    private String password;

    /**
     * A primitive boolean, so a new user is not an admin until this is set, and a NULL in the
     * column cannot be loaded into it.
     */
    private boolean admin;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
