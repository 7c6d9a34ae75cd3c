// Stand-in for the FreeWheel ad SDK (not served by Maven Central): event names, info keys and enums of ad contexts.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum IdType { CUSTOM }
    enum VideoAssetDurationType { EXACT }
    enum VideoAssetAutoPlayType { ATTENDED }
    enum CapabilityStatus { ON, OFF }
    enum ParameterLevel { OVERRIDE }
    enum TimePositionClass { PREROLL }
    enum VideoState { PLAYING, PAUSED, STOPPED, COMPLETED }
    enum ActivityState { STARTED, RESUMED, PAUSED, STOPPED, DESTROYED }
    String ADUNIT_PREROLL();
    String PARAMETER_CLICK_DETECTION();
    String EVENT_REQUEST_INITIATED();
    String EVENT_REQUEST_COMPLETE();
    String EVENT_SLOT_STARTED();
    String EVENT_SLOT_ENDED();
    String EVENT_AD_STARTED();
    String EVENT_AD_PAUSE();
    String EVENT_AD_RESUME();
    String EVENT_AD_CLICK();
    String INFO_KEY_SUCCESS();
    String INFO_KEY_SLOT_CUSTOM_ID();
    int ID_TYPE_CUSTOM();
    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();
    int VIDEO_ASSET_DURATION_TYPE_EXACT();
    int PARAMETER_LEVEL_OVERRIDE();
    String INFO_KEY_CUSTOM_ID();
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
