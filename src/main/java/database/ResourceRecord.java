/*
 * Adds a path, label, summary, start and end times, an owner id and a version to BaseRecord's id.
 * Only path, label and summary have getters; the times, owner id and version can be set but not
 * read back through this class.
 */
package database;

public class ResourceRecord extends BaseRecord {
    private String path;
    private String label;
    private long startTime;
    private long endTime;
    private long ownerId;
    private long version;
    private String summary;
    public String getLabel() {return label;}
    public String getSummary() {return summary;}
    public String getPath() {return path;}

    public void setLabel(String value) {
        this.label = value;
    }

    public void setOwnerId(long value) {
        this.ownerId = value;
    }

    public void setSummary(String value) {
        this.summary = value;
    }

    public void setVersion(long value) {
        this.version = value;
    }

    public void setStartTime(long value) {
        this.startTime = value;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public void setEndTime(long value) {
        this.endTime = value;
    }
}
