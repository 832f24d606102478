/*
 * Event-name string constants grouped by area: SDK start and permission screens, data collection
 * and sending, two sets of onboarding lifecycle events, and a test event.
 */
package com.tallatia.mobile.datasdk.core.analytics

object TrackerEvents {

    const val Android_Data_SDK_Initialized = "android_data_sdk_initialized"
    /**
     * Names and values do not always match in form. This value and the cancelled one below use the
     * android_sdk_secured_ prefix, so search by value when tracing an event.
     */
    const val Android_Permissions_Screen_Skipped = "android_sdk_secured_permissions_screen_skipped"
    const val Android_Permissions_Screen = "android_permissions_screen"
    const val Android_Permissions_Screen_Intro_Cancelled = "android_sdk_secured_permissions_cancelled"
    const val Android_Permissions_Feedback = "android_permission_feedback"
    const val Android_Permissions_Granted = "android_permissions_granted"

    const val Android_Permissions_Check_ContextNULL = "android_permissions_check_contextnull"
    const val Android_Sending_Initial_Data = "android_sending_initial_data"
    const val Android_HTTP_Exception = "android_http_exception"
    const val Android_Send_Sentinel = "android_send_sentinel"
    const val Android_Data_Sent = "android_data_sent"
    const val Android_Data_Sending_Skipped = "android_data_sending_skipped"
    const val Android_Stop_Data_Collection = "android_stop_data_collection"
    const val Android_Send_Facebook_Token = "android_send_facebook_token"
    const val Android_Send_Provider_Access_Token = "android_send_provider_access_token"
    const val Android_Send_Partner_Application_Data = "android_send_partner_application_data"
    const val Android_Submit_Form_Filling_Analytics = "android_submit_form_filling_analytics"

    const val Android_Onboarding_SDK_Initialized = "android_onboarding_sdk_initialized"
    const val Android_Onboarding_SDK_Cancelled = "android_onboarding_sdk_cancelled"
    const val Android_Onboarding_SDK_Completed = "android_onboarding_sdk_completed"


    /**
     * The SJ constants repeat the three onboarding outcomes, but their values use the
     * android_supervisedjourney_ prefix, so they stay distinct from the group above.
     */
    const val Android_SJ_Onboarding_SDK_Initialized = "android_supervisedjourney_sdk_initialized"
    const val Android_SJ_Onboarding_SDK_Cancelled = "android_supervisedjourney_sdk_cancelled"
    const val Android_SJ_Onboarding_SDK_Completed = "android_supervisedjourney_sdk_completed"

    const val Android_Test_Event = "android_test_event"

}
