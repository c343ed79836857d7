/*
 * Produces a game code that no stored game uses, asking GameDbQueries.findSingleGameByCode about
 * each candidate. generateCode uppercases the requested code, pads it to two random letters or
 * digits, and returns it at once if it is free. Otherwise each failed check keeps a two-character
 * prefix and appends a new random character. After 1000 and 2000 failures tweakCode alters the
 * prefix, and after 2500 randomCode restarts the search with the counter at zero.
 */
package app.game.state;

import eu.valriza.game.worldprovinces.TMApplication;

import app.util.GameDbQueries;

import java.util.Random;

public class CodeGenerator {

    private Random random;

    public CodeGenerator() {
        random = new Random();
    }

    /**
     * A code counts as free when the lookup returns null for it.
     */
    private boolean isCodeFree(TMApplication app, String codeStr) {

        boolean isCodeAvailble = false;

        if (GameDbQueries.findSingleGameByCode(app, codeStr) == null)
            isCodeAvailble = true;

        return isCodeAvailble;
    }

    private char randomChar() {
        String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        return s.charAt(random.nextInt(s.length()));
    }

    /**
     * Keeps at most the first two characters and swaps the chosen end for a different random
     * character; with isStart false, "ABX" becomes "A" plus any character but B.
     */
    private String tweakCode(String codeStr, boolean isStart) {

        if (codeStr.length() < 2)
            return String.valueOf(randomChar());

        int count = 2;
        int min = Math.min(codeStr.length(), count);
        char[] code = codeStr.substring(0, min).toCharArray();

        int index = isStart ? 0 : code.length - 1;
        char randomChar = code[index];

        while (randomChar == code[index])
            randomChar = randomChar();

        code[index] = randomChar;
        return new String(code);
    }

    public String generateCode(TMApplication app, String gameCode) {

        String codeStr = "";

        if (gameCode != null)
            codeStr = gameCode;

        codeStr = codeStr.toUpperCase();

        int count = 2;
        while (codeStr.length() < count) {
            codeStr += randomChar();
        }

        // Varies the last character; after many attempts the prefix is changed, and finally a new random code is used
        int tries = 0;
        while (!isCodeFree(app, codeStr)) {

            if (++tries == 1000)
                codeStr = tweakCode(codeStr, false);

            else if (tries == 2000)
                codeStr = tweakCode(codeStr, true);

            else if (tries > 2500) {
                codeStr = randomCode();
                tries = 0;
            }

            // A two-character code grows to three; a longer one is cut to its first two characters
            // before a new one is appended, so "ABX" is retried as "AB" plus a random character.
            if (codeStr.length() < 3) {
                codeStr += randomChar();
            } else {
                codeStr = codeStr.substring(0, count);
                codeStr += randomChar();
            }
        }

        return codeStr;
    }

    public String randomCode() {

        StringBuilder code = new StringBuilder();

        for (int i = 0; i < 3; i++)
            code.append(randomChar());

        return code.toString();
    }
}
