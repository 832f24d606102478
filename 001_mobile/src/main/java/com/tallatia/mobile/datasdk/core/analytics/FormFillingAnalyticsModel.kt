/*
 * Plain mutable classes shaped like the saved form-filling analytics JSON, so that Gson can fill
 * them by field name. Each Details holds a key, a type and a list of value records.
 */
package com.tallatia.mobile.datasdk.core.analytics

import java.util.ArrayList

class FormFillingAnalyticsModel {

    var details: List<Details> = ArrayList<Details>()

    class Details {

        var analytics_data_key: String? = null
        var analytics_data_type: String? = null
        var analytics_data_value: List<AnalyticsDataValue> = ArrayList<AnalyticsDataValue>()


        class AnalyticsDataValue {
            var beginning_value: String? = null
            var timestamp: Long = 0
            var ending_value: String? = null
        }
    }

}
