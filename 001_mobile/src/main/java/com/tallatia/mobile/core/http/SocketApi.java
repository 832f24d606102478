/*
 * Scarlet generates this interface's implementation, turning the @Receive methods into Flowable
 * streams read from one WebSocket and the @Send method into an outgoing message.
 */
package com.tallatia.mobile.core.http;

import com.tallatia.mobile.core.models.socket.SocketItem;
import com.tallatia.mobile.core.models.socket.response.SocketResponse;
import com.tinder.scarlet.WebSocket;
import com.tinder.scarlet.ws.Receive;
import com.tinder.scarlet.ws.Send;

import io.reactivex.Flowable;

import org.jetbrains.annotations.NotNull;

public interface SocketApi {

    @Receive
    @NotNull
    Flowable<WebSocket.Event> events();

    @Receive
    @NotNull
    Flowable<SocketResponse> responses();

    @Send
    void send(@NotNull SocketItem socketItem);
}
