package eu.valriza.game.worldprovinces;

/**
 * Layout resource ids of the dialogs and the editor, read through R.
 */
public abstract class LayoutIds {

    public static int editorFragment = R.layout.editor_fragment;
    public static int searchDialog = R.layout.search_dialog;
    public static int searchListItem = R.layout.search_list_item;
}
