/*
 * Holds one outgoing socket message: its id, version, type, method, path, auth headers and JSON
 * payload.
 */
package com.tallatia.mobile.core.models.socket

import com.google.gson.JsonObject
import com.tallatia.mobile.core.models.socket.items.Auth

/**
 * A message sent on the upload-complete websocket; fields left null are not sent.
 */
class SocketItem {
    var id: Int? = null
    var version: String? = null
    var type: String? = null
    var method: String? = null
    var path: String? = null
    var auth: Auth? = null
    /**
     * The payload is a free-form Gson tree.
     */
    var payload: JsonObject? = null
}
