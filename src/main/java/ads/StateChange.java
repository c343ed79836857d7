package ads;

/**
 * What happened to the ad named by the StateEvent.
 */
public enum StateChange {
    A_LOADED,
    B_NOT_FILLED,
    C_SHOW_SCREEN,
    D_LOAD
}
