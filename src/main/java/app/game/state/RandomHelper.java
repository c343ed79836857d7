/*
 * Draws a random int in [0, number) and raises it to min if it is lower; with number 10 and min 3,
 * a draw of 1 gives 3.
 */
package app.game.state;

import java.util.Random;

public class RandomHelper {

    private Random random;

    public RandomHelper() {
        this.random = new Random();
    }

    public int randomClamped(int number, int min) {

        int value = this.random.nextInt(number);

        if (value < min)
            value = min;

        if (value > number)
            value = number;

        return value;
    }
}
