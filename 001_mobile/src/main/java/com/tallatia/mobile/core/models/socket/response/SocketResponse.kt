/*
 * Holds an incoming socket message's type and its payload of overall verdict plus per-rule
 * results.
 */
package com.tallatia.mobile.core.models.socket.response

/**
 * A message received on the upload-complete websocket. A null success in the payload means the
 * check has no verdict yet.
 */
class SocketResponse {
    var type: String? = null
    var payload: Payload = Payload()

    class Payload {
        var success: Boolean? = null
        // The results list starts empty, so reading it never yields null.
        var results: MutableList<Result> = mutableListOf()
    }
}
