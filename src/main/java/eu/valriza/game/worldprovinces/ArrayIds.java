package eu.valriza.game.worldprovinces;

/**
 * Array resource ids, some read through R. Each one has to name an existing array resource.
 */
public abstract class ArrayIds {

    public static int arrayA = 2130903040;
    public static int arrayB = 2130903041;
    public static int infoLines = R.array.infoLines;
    public static int provinceArray = R.array.provinceArray;
    public static int versionArray = R.array.versionArray;
    public static int arrayF = 2130903067;
    public static int arrayG = 2130903070;
    public static int arrayH = 2130903085;

    public static int countries = R.array.countries;
    public static int imageTypes = R.array.imageTypes;
    public static int kinds = R.array.kinds;
    public static int provinces = R.array.provinces;
    public static int subtypes = R.array.subtypes;
}
