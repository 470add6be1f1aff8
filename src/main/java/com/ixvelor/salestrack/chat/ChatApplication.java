package com.ixvelor.salestrack.chat;

import android.app.Application;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class ChatApplication extends Application {

    private Socket socket;

    {
        try {

            socket = IO.socket("http://203.0.113.10:8000/");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public Socket getSocket() {

        Log.e("getSocketCalled", "");
        return socket;
    }
}
