/*
 * Joins the chat over a shared socket and returns the login result to the calling activity. If a
 * user name is stored, onCreate calls attemptLogin, which emits "add user" with the name, the
 * company id and the user id. The "login" listener then packs those values and the server's user
 * count into a RESULT_OK intent and finishes. That listener is registered in onCreate and removed
 * in onDestroy.
 */
package com.ixvelor.salestrack.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketLogin extends Activity {

    private String userName, groupId,userId;
    private Socket socket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        // The socket comes from the application object and so outlives this activity, which is why
        // onDestroy must remove the listener.
        socket = ((ChatApplication) getApplication()).getSocket();
        String localuserName = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"userName");
        Log.e("LocalUserName", localuserName);

        if (!localuserName.isEmpty()) {
            attemptLogin();
        }

        socket.on("login", loginListener);
    }

    // server answer to "add user"
    private Emitter.Listener loginListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            JSONObject data = (JSONObject) args[0];

            int numUsers;
            try {
                numUsers = data.getInt("numUsers");
            } catch (JSONException e) {
                // Without numUsers the activity sets no result and stays open.
                return;
            }

            Intent intent = new Intent();
            // These values come from attemptLogin: userId is read before the empty-name check,
            // while userName and groupId are set only after that check passes.
            intent.putExtra("userName",userName);
            intent.putExtra("numUsers",numUsers);
            intent.putExtra("groupId",groupId);
            intent.putExtra("userId",userId);

            Log.e("Intent SocketLogin ", groupId+" " +userName+" "+numUsers+" "+userId);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private void attemptLogin() {

        String localuserName = "" + AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(), "userName");
        userId = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"userId");
        String groupId = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"companyId");
        Log.e("show selected Grp", " " + groupId);
        Log.e("AttemptLogin data", localuserName+" "+userId+" "+groupId);
        // Check for a user name
        if (TextUtils.isEmpty(localuserName)) { // user name invalid
            return; //so dont add user and return.
        }

        userName = localuserName;
        // Assigns the field, which the local groupId otherwise shadows.
        this.groupId = groupId;

        Log.e("mUserName + mGroupId ",userName+" "+this.groupId);
        // The arguments go in this order: name, company id as the group id, then user id.
        socket.emit("add user", localuserName,groupId,userId); // username send to server.
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        socket.off("login", loginListener);
    }
}
