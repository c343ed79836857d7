package eu.valriza.game.worldprovinces;

/**
 * Holds the progress-listener type of the loading jobs (the database fill and upgrade, the map
 * loader).
 */
public class SplashActivity {

    public static class LoadingTask {

        /**
         * values[0] is the percent as text, values[1] the message.
         */
        public interface ProgressListener {
            void onProgress(String... values);
        }
    }
}
