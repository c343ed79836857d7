/*
 * Colour and string resource ids as non-final static ints, all taken from R so they follow the ids
 * the build generates; any reassignment changes what every reader sees.
 */
package eu.valriza.game.worldprovinces;

/**
 * Resource ids of the map colours and of strings, read through R. The colours keep their numeric
 * ids through res/values/public.xml.
 */
public abstract class StringIds {

    /**
     * Colour ids, not colour values: an ARGB int comes only from resolving one through Resources,
     * for example getColor, and passing an id where a colour is expected gives a wrong colour with
     * no error.
     */
    public static int mapButtonDefault = R.color.map_button_default;
    public static int mapButtonSelected = R.color.map_button_selected;
    public static int mapButtonActiveType = R.color.map_button_active_type;
    /**
     * The blink colours come as a first and a second id, as the touched colours below do.
     */
    public static int mapBlinkFirst = R.color.map_blink_first;
    public static int mapBlinkSecond = R.color.map_blink_second;
    /**
     * Alliance, unmarked, pact, peace and war each have their own id, so each can be restyled
     * alone in the colour resources.
     */
    public static int mapAlliance = R.color.map_alliance;
    public static int mapUnmarked = R.color.map_unmarked;
    public static int mapPact = R.color.map_pact;
    public static int mapPeace = R.color.map_peace;
    public static int mapWar = R.color.map_war;

    /**
     * A single light fill colour id.
     */
    public static int mapLightFill = R.color.map_light_fill;

    /**
     * Lake, border and highlight border colour ids.
     */
    public static int mapLake = R.color.map_lake;
    public static int mapBorder = R.color.map_border;
    public static int mapHighlightBorder = R.color.map_highlight_border;

    /**
     * Panel, outline, sea with its gradient end, neutral level, and the touched colours.
     */
    public static int mapPanel = R.color.map_panel;
    public static int mapOutline = R.color.map_outline;
    public static int mapSea = R.color.map_sea;
    public static int mapSeaGradientEnd = R.color.map_sea_gradient_end;
    public static int mapNeutralLevel = R.color.map_neutral_level;
    public static int mapTouchedFirst = R.color.map_touched_first;
    public static int mapTouchedSecond = R.color.map_touched_second;
    public static int mapTouchedSea = R.color.map_touched_sea;

    /**
     * Default province and region colours, neutral, and the tutorial outline.
     */
    public static int mapProvinceDefault = R.color.map_province_default;
    public static int mapNeutral = R.color.map_neutral;
    public static int mapRegionDefault = R.color.map_region_default;
    public static int mapTutorialOutline = R.color.map_tutorial_outline;

    /**
     * String ids in alphabetical order; getString on one returns the text for the current locale.
     */
    public static int appTitle = R.string.appTitle;
    public static int arrowDown = R.string.arrowDown;
    public static int arrowUp = R.string.arrowUp;
    public static int buttonApply = R.string.buttonApply;
    public static int buttonCancel = R.string.buttonCancel;
    public static int creatingDatabase = R.string.creatingDatabase;
    public static int defaultName = R.string.defaultName;
    public static int dialogTitlePrefix = R.string.dialogTitlePrefix;
    public static int entriesLabel = R.string.entriesLabel;
    public static int entryPickerTitle = R.string.entryPickerTitle;
    /**
     * Three error prefixes, followed by the error title.
     */
    public static int errorDataPrefix = R.string.errorDataPrefix;
    public static int errorDuplicatePrefix = R.string.errorDuplicatePrefix;
    public static int errorMissingPrefix = R.string.errorMissingPrefix;
    public static int errorTitle = R.string.errorTitle;
    /**
     * Filter strings: a button, two suffixes, hidden and shown states, and two labels.
     */
    public static int filterButton = R.string.filterButton;
    public static int filterCollapsedSuffix = R.string.filterCollapsedSuffix;
    public static int filterExpandedSuffix = R.string.filterExpandedSuffix;
    public static int filterHidden = R.string.filterHidden;
    public static int filterLabel = R.string.filterLabel;
    public static int filterShown = R.string.filterShown;
    public static int filtersLabel = R.string.filtersLabel;
    public static int formTitle = R.string.formTitle;
    public static int formTitleNote = R.string.formTitleNote;
    public static int kindRequired = R.string.kindRequired;
    public static int listTitle = R.string.listTitle;
    public static int loadingMessage = R.string.loadingMessage;
    public static int menuClear = R.string.menuClear;
    public static int menuOpen = R.string.menuOpen;
    public static int menuUnlock = R.string.menuUnlock;
    public static int nameLabel = R.string.nameLabel;
    public static int nameRequired = R.string.nameRequired;
    public static int nameTaken = R.string.nameTaken;
    public static int noParent = R.string.noParent;
    public static int searchTitle = R.string.searchTitle;
    public static int spinnerNone = R.string.spinnerNone;
    public static int stageTitle = R.string.stageTitle;
    public static int subtypeRequired = R.string.subtypeRequired;
    /**
     * The update message comes in a full and a lite form.
     */
    public static int updateMessage = R.string.updateMessage;
    public static int updateMessageLite = R.string.updateMessageLite;
    public static int updatingDatabase = R.string.updatingDatabase;
}
