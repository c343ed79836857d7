package eu.valriza.game.worldprovinces;

/**
 * Array resource ids held as int literals. Each one has to name an existing array resource.
 */
public abstract class ArrayIds {

    public static int arrayA = 2130903040;
    public static int arrayB = 2130903041;
    public static int infoLines = 2130903051;
    public static int provinceArray = 2130903052;
    public static int versionArray = 2130903063;
    public static int arrayF = 2130903067;
    public static int arrayG = 2130903070;
    public static int arrayH = 2130903085;

    public static int countries = R.array.countries;
    public static int imageTypes = R.array.imageTypes;
    public static int kinds = R.array.kinds;
    public static int provinces = R.array.provinces;
    public static int subtypes = R.array.subtypes;
}
