/*
 * Wraps the Headers that carry a socket message's authorization.
 */
package com.tallatia.mobile.core.models.socket.items

class Auth {
    var headers: Headers? = null
}
