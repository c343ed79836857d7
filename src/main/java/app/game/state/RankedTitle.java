/*
 * Pairs an integer rank with a title string in public fields.
 */
package app.game.state;

public class RankedTitle {

    public int rank;
    public String title;

    public RankedTitle(int rank, String title) {

        this.rank = rank;
        this.title = title;
    }

}
