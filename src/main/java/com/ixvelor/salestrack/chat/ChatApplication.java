/*
 * Creates one Socket.IO client when the app process starts and hands that same, not yet connected,
 * instance to every getSocket caller.
 */
package com.ixvelor.salestrack.chat;

import android.app.Application;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.ixvelor.salestrack.R;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class ChatApplication extends Application {

    private Socket socket;

    @Override
    public void onCreate() {
        super.onCreate();
        AQUtility.setContext(this);
        try {

            socket = IO.socket(getString(R.string.chat_server_url));
        } catch (URISyntaxException e) {
            // A malformed chat server URL resource fails app startup here.
            throw new RuntimeException(e);
        }
    }

    public Socket getSocket() {

        Log.e("getSocketCalled", "");
        return socket;
    }
}
