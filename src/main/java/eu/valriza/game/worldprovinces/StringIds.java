package eu.valriza.game.worldprovinces;

/**
 * String resource ids held as int literals. Gaps in the sequence are ids not listed here. Each
 * value must stay equal to the built resource it names.
 */
public abstract class StringIds {

    public static int stringA = 2131099701;
    public static int stringB = 2131099702;
    public static int stringC = 2131099703;
    public static int stringD = 2131099704;
    public static int stringE = 2131099705;
    public static int stringF = 2131099706;
    public static int stringG = 2131099707;
    public static int stringH = 2131099709;
    public static int stringI = 2131099710;
    public static int stringJ = 2131099711;

    public static int stringK = 2131099713;

    public static int stringL = 2131099717;
    public static int stringM = 2131099718;
    public static int stringN = 2131099719;

    public static int stringO = 2131099721;
    public static int stringP = 2131099722;
    public static int stringQ = 2131099723;
    public static int stringR = 2131099724;
    public static int stringS = 2131099725;
    public static int stringT = 2131099726;
    public static int stringU = 2131099727;
    public static int stringV = 2131099728;

    public static int stringW = 2131099731;
    public static int stringX = 2131099732;
    public static int stringY = 2131099733;
    public static int stringZ = 2131099744;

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
    public static int errorDataPrefix = R.string.errorDataPrefix;
    public static int errorDuplicatePrefix = R.string.errorDuplicatePrefix;
    public static int errorMissingPrefix = R.string.errorMissingPrefix;
    public static int errorTitle = R.string.errorTitle;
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
    public static int updateMessage = R.string.updateMessage;
    public static int updateMessageLite = R.string.updateMessageLite;
    public static int updatingDatabase = R.string.updatingDatabase;
}
