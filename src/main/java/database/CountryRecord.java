/*
 * Bean for one ma row. The constructor and setters fill eight stored fields, plus the id inherited
 * from BaseRecord. rowType and tag exist only for list display and neither constructor sets them,
 * so every record starts as an ordinary row with rowType 0.
 */
package database;

/**
 * One row of table ma: a page (a match) with its own players and assignments.
 */
public class CountryRecord extends BaseRecord {
    private String name;
    private int type;
    private long timestamp;
    private long position;
    private long parentId;
    private int currentRound;
    private int status;
    private int number;

    /**
     * Leaves every field at its Java default, a null name and zero numbers, for callers that fill
     * it through the setters.
     */
    public CountryRecord() {
    }

    /**
     * Stores each argument unchecked in declaration order, with the id going into the inherited
     * field.
     */
    public CountryRecord(long id, String name, int type, long timestamp, long position, long parentId,
                         int currentRound, int status, int number) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.timestamp = timestamp;
        this.position = position;
        this.parentId = parentId;
        this.currentRound = currentRound;
        this.status = status;
        this.number = number;
    }

    public String getName() {return name;}
    public int getType() {return type;}
    public long getTimestamp() {return timestamp;}
    public long getPosition() {return position;}
    public long getParentId() {return parentId;}
    public int getCurrentRound() {return currentRound;}
    public int getStatus() {return status;}
    public int getNumber() {return number;}

    public void setName(String value) {this.name = value;}
    public void setType(int value) {this.type = value;}
    public void setTimestamp(long value) {this.timestamp = value;}
    public void setPosition(long value) {this.position = value;}
    public void setParentId(long value) {this.parentId = value;}
    public void setCurrentRound(int value) {this.currentRound = value;}
    public void setStatus(int value) {this.status = value;}
    public void setNumber(int value) {this.number = value;}

    // The table keeps no saved game state.
    public String getSavedState() {return "";}
    // List-only marks (not stored): the pages list's row type (1 = marker row) and the marker's tag
    private int rowType;
    private String tag;
    /**
     * Callers find marker rows by comparing with 1. Any other value, including the default 0, is
     * an ordinary page.
     */
    public int getRowType() {return rowType;}
    public void setRowType(int value) {this.rowType = value;}
    public void setTag(String value) {this.tag = value;}
}
