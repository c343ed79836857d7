package map;

/**
 * One country's state on the map: its code and name, the value and score shown in the highlights
 * panel, and its status.
 */
public class Province {
    private long id;
    private String code;
    private String name = "";
    private int value;
    private long score;
    private int status;

    public Province(String code, int value, long score, int status) {
        this.code = code;
        this.value = value;
        this.score = score;
        this.status = status;
    }

    public Province(long id, String code, String name, int value) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getCount() {
        return value;
    }
}
