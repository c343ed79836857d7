/*
 * Gives each record a long id; DatabaseDataSource's insert methods treat 0 as not yet stored.
 */
package database;

public abstract class BaseRecord {
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    protected long id;
}
