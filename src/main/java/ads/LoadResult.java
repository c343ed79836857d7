package ads;

/**
 * Outcome of one app-open ad step, as TMApplication reports it to a GameApplication.ResultListener.
 */
public enum LoadResult {
    ON_AD_LOADED,
    ON_AD_FAILED_TO_LOAD,
    ON_AD_IS_ALREADY_SHOWING,
    ON_AD_CAN_NOT_REQUEST_ADS,
    NOT_AD_AVAILABLE,
    ON_AD_PAUSE_LOAD,
    AD_DISMISSED_FULL_SCREEN_CONTENT,
    AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT
}
