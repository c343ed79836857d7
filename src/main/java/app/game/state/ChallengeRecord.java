/*
 * Stores one record whose timestamp doubles as its id, plus a code, a label and checked and
 * flagged flags. Checked can be read and set, flagged is only ever written, and toString shows the
 * code and checked state.
 */
package app.game.state;

public class ChallengeRecord {

    private long timestamp;
    private String label;
    private String code;
    private boolean checked;
    private boolean flagged;

    public ChallengeRecord(long timestamp, String code, String label, boolean checked, boolean flagged) {

        this.timestamp = timestamp;
        this.code = code;
        this.label = label;
        this.checked = checked;
        this.flagged = flagged;
    }

    public long getId() {
        return timestamp;
    }

    public String getName() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Writes the flagged field and leaves checked unchanged.
     */
    public void setChanged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String toString() {
        return "s_code=" + code + " b_check=" + checked;
    }
}
