/*
 * Holds the authorization value sent in a socket message's auth.
 */
package com.tallatia.mobile.core.models.socket.items

class Headers {
    var authorization: String? = null
}
