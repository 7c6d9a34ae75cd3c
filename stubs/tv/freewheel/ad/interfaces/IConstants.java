// Stand-in for the FreeWheel ad SDK (not served by Maven Central): the SDK's constants.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    int ID_TYPE_CUSTOM();
    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();
    int VIDEO_ASSET_DURATION_TYPE_EXACT();
    String PARAMETER_CLICK_DETECTION();
    int PARAMETER_LEVEL_OVERRIDE();
    String EVENT_AD_PAUSE();
    String EVENT_AD_RESUME();
    String EVENT_AD_STARTED();
    String EVENT_AD_CLICK();
    String EVENT_SLOT_STARTED();
    String EVENT_SLOT_ENDED();
    String EVENT_REQUEST_COMPLETE();
    String INFO_KEY_CUSTOM_ID();
    String INFO_KEY_SUCCESS();
    int TIME_POSITION_CLASS_PREROLL();
    int VIDEO_STATE_PLAYING();
    int VIDEO_STATE_PAUSED();
    int VIDEO_STATE_STOPPED();
    int VIDEO_STATE_COMPLETED();
    int ACTIVITY_STATE_START();
    int ACTIVITY_STATE_RESUME();
    int ACTIVITY_STATE_PAUSE();
    int ACTIVITY_STATE_STOP();
    int ACTIVITY_STATE_DESTROY();
}
