/*
 * Holds the data SDK's settings: a forced locale, the four permission-screen layouts, a Wi-Fi-only
 * switch and one switch per data source.
 */
package com.tallatia.mobile.datasdk

import com.tallatia.mobile.R

/**
 * What the data SDK collects and how its permission screens look: the layouts of the intro,
 * rationale, feedback and thank-you screens, in that order.
 */
class ClientOptions {
    var forcedLocale = ""
    var customMPermissionLayout = intArrayOf(R.layout.permissionintro, R.layout.permissionrationale,
            R.layout.permissionfeedback, R.layout.permissionthankyou)
    /**
     * Every switch starts false, so no data source is enabled until the host turns it on.
     */
    var isWifiOnly = false
    var isEnableSMS = false
    var isEnableContact = false
    var isEnableGalleryMetaData = false
    var isEnableMediaMetaData = false
    var isEnableLocation = false
    var isEnableAccountsInfo = false
    var isEnableCalendarEvent = false
    var isEnableGmailLabelsInfo = false
}
