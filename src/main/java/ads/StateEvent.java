package ads;

/**
 * Which ad an AdManager event is about.
 */
public enum StateEvent {
    B_BANER,
    C_SCREEN
}
