/*
 * Runs a company group chat on the application's shared Socket.IO socket, backing a RecyclerView
 * with one in-memory message list. onAttach creates the adapter over that list. onCreate registers
 * the socket listeners, connects, and starts SocketLogin for a result. onCreateView loads earlier
 * messages over HTTP, and onActivityResult then supplies the user and group ids. Listeners parse
 * each event's JSON on the UI thread and act only when its companyId equals groupId, adding or
 * removing rows and notifying the adapter. Typing state uses a debounced Handler task, and
 * onDestroy disconnects and removes every listener.
 */
package com.ixvelor.salestrack.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.activity.Dashboard_Tab_Activity;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {

    private static final String TAG = "MainFragment";
    /**
     * Row kinds stored in each Message: chat text, a system line such as the participant count,
     * and a typing indicator for one sender.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_LOG = 1;
    private static final int TYPE_ACTION = 2;
    private RecyclerView messageList;
    private RecyclerView.Adapter messageAdapter;
    private EditText messageInput;
    private List<Message> messages = new ArrayList<>();
    private boolean isTyping = false;
    private Handler handler = new Handler();
    private Socket socket;
    String userId;
    String groupId;
    String userName;
    /**
     * Starts true, so the first connect announces nothing; only a reconnect after onDisconnect
     * cleared it sends add user and add groupId again.
     */
    private Boolean isConnected = true;
    int credit;
    RelativeLayout inputLayout;
    private String imagePath;

    String companyName;

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks arrive off the main thread, so each listener posts its work with
            // runOnUiThread. This needs the fragment attached, since getActivity() returns null
            // otherwise.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isConnected) {
                        if (null != userName)
                            socket.emit("add user", userName);

                        socket.emit("add groupId", groupId);
                        isConnected = true;
                    }
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("MainFragment", "diconnected");
                    isConnected = false;
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("MainFragment", "Error connecting");
                }
            });
        }
    };


    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.e("onNewMessage called", "");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The payload is the event's first argument as a JSONObject; an event missing
                    // employeeName, message or companyId is logged and dropped.
                    JSONObject data = (JSONObject) args[0];
                    Log.e("ReceivedMsg ", "" + data);
                    String employeeName;
                    String message;
                    String mGroupId;

                    try {
                        employeeName = data.getString("employeeName");
                        message = data.getString("message");
                        mGroupId = data.getString("companyId");
                        Log.e("Emit_groupId", mGroupId);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }

                    // The sender's typing row is removed before the message is appended, so the
                    // indicator ends when that person's message arrives.
                    if (mGroupId.equals(groupId)) {
                        Log.e("rj 1", " ");
                        removeTypingMessage(employeeName);
                        addMessage(employeeName, message);
                    } else {
                        Log.e("rj 2", "");
                    }
                }
            });
        }
    };

    private Emitter.Listener onUserJoined = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.e("show rjJoin ", " " + data);
                    int numUsers;
                    String mGroupId;
                    try {
                        // The value is discarded; the call only makes a payload without
                        // employeeName throw and be dropped.
                        data.getString("employeeName");
                        numUsers = data.getInt("numUsers");
                        mGroupId = data.getString("companyId");
                        Log.e("rj joined ", mGroupId + " " + groupId);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                    if (mGroupId.equals(groupId)) {
                        updateUserCount(numUsers);
                    }

                }
            });
        }
    };

    private Emitter.Listener onUserLeft = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.e("show rjLeft ", " " + data);
                    String employeeName;
                    int numUsers;
                    String mGroupId;

                    try {
                        employeeName = data.getString("employeeName");
                        numUsers = data.getInt("numUsers");
                        mGroupId = data.getString("companyId");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                    // A departing user's typing row is cleared too, so it does not stay after they
                    // leave.
                    if (mGroupId.equals(groupId)) {
                        updateUserCount(numUsers);
                        removeTypingMessage(employeeName);
                    }
                }

            });
        }
    };

    private Emitter.Listener onTyping = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.e("show rjTyping ", " " + data);
                    String employeeName;
                    String mGroupId;
                    try {
                        employeeName = data.getString("employeeName");
                        mGroupId = data.getString("companyId");
                        Log.e("EmiLisuserName+groupId",employeeName+" "+mGroupId);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                    if (mGroupId.equals(groupId)) {
                        addTypingMessage(employeeName);
                    }
                }
            });
        }
    };

    private Emitter.Listener onStopTyping = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.e("show rjStopTypin ", " " + data);
                    String employeeName;
                    String mGroupId;
                    try {
                        employeeName = data.getString("employeeName");
                        mGroupId = data.getString("companyId");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                    if (mGroupId.equals(groupId)) {
                        removeTypingMessage(employeeName);
                    }
                }
            });
        }
    };

    /**
     * Appends a log row: 1 gives "There is 1 participant", 3 gives "There are 3 participants".
     */
    private void updateUserCount(int numUsers) {
        messages.add(new Message.Builder(TYPE_LOG)
                .setText(numUsers == 1 ? "There is 1 participant" : "There are " + numUsers + " participants").build());
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    private void addTypingMessage(String username) {
        messages.add(new Message.Builder(TYPE_ACTION)
                .setSender(username).build());
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    private void addMessage(String username, String message) {
        messages.add(new Message.Builder(TYPE_MESSAGE)
                .setSender(username).setText(message).build());
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    private void removeTypingMessage(String username) {
        // Walks backward so removing index i leaves the unvisited lower indexes in place; every
        // typing row from this sender is removed, not just the newest.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.getType() == TYPE_ACTION && message.getSender().equals(username)) {
                messages.remove(i);
                messageAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The adapter wraps the same list object that the listeners and loadHistory mutate, so the
        // list must only be changed in place, never reassigned.
        messageAdapter = new MessageAdapter(context, messages);
        if (context instanceof Activity) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // The host's Application must be ChatApplication. The socket outlives this fragment, which
        // is why onDestroy removes the listeners again.
        socket = ((ChatApplication) getActivity().getApplication()).getSocket();
        Log.e("Socket Value ", socket + "");
        // Listeners are registered before connect so no early event is missed.
        socket.on("connect", onConnect);
        socket.on("disconnect", onDisconnect);
        socket.on("connect_error", onConnectError);
        socket.on("connect_timeout", onConnectError);
        socket.on("new message", onNewMessage);
        socket.on("user joined", onUserJoined);
        socket.on("user left", onUserLeft);
        socket.on("typing", onTyping);
        socket.on("stop typing", onStopTyping);
        socket.connect();
        userId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "userId");
        Log.e("MainFrag userId  ", userId);
        // Request code 0 marks the login result in onActivityResult.
        launchLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // History is requested before the view exists; its callback later fills the list and calls
        // notifyDataSetChanged.
        loadHistory();
        Log.e("JSON DATAS CAlled", "");
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each off call passes the same listener object given to on, so a later fragment on the
        // shared socket gets no duplicate handlers.
        socket.disconnect();
        socket.off("connect", onConnect);
        socket.off("disconnect", onDisconnect);
        socket.off("connect_error", onConnectError);
        socket.off("connect_timeout", onConnectError);
        socket.off("new message", onNewMessage);
        socket.off("user joined", onUserJoined);
        socket.off("user left", onUserLeft);
        socket.off("typing", onTyping);
        socket.off("stop typing", onStopTyping);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            AppSharedPrefs.getInstance(getContext()).getString(getContext(), "credit");
            // Dashboard_Tab_Activity hosts read cmpCredit and others read credit. A missing or
            // non-numeric value makes parseInt throw, and credit stays 0.
            credit = Integer.parseInt(AppSharedPrefs.getInstance(getContext()).getString(getContext(), getActivity() instanceof Dashboard_Tab_Activity ? "cmpCredit" : "credit"));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }


        inputLayout = (RelativeLayout) view.findViewById(R.id.l1);
        messageList = (RecyclerView) view.findViewById(R.id.messages);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.setAdapter(messageAdapter);

        messageInput = (EditText) view.findViewById(R.id.message_input);
        // Input is shown when credit is zero or negative and hidden when positive, so a stored "5"
        // hides it.
        if (credit <= 0) {
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.INVISIBLE);
        }
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Sends on the send-button action id or on IME_NULL, which a hardware Enter key
                // produces.
                if (id == R.id.bt_send || id == EditorInfo.IME_NULL) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null == userName) return;
                if (!socket.connected()) return;

                // The typing event goes out once per burst of edits. Every edit pushes the stop
                // task back to 600 ms later, so stop typing is emitted 600 ms after the last
                // change.
                if (!isTyping) {
                    isTyping = true;
                    socket.emit("typing");
                }
                handler.removeCallbacks(stopTypingTask);
                handler.postDelayed(stopTypingTask, 600);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        FloatingActionButton sendButton = (FloatingActionButton) view.findViewById(R.id.bt_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private Runnable stopTypingTask = new Runnable() {
        @Override
        public void run() {
            // sendMessage clears isTyping, so a task still pending after a send emits nothing.
            if (!isTyping) return;

            isTyping = false;
            socket.emit("stop typing");
        }
    };

    private void sendMessage() {
        // The name is re-read from preferences on each send, replacing any value set by the login
        // result.
        userName = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "userName");
        if (null == userName) return;
        if (!socket.connected()) return;

        isTyping = false;

        // Whitespace-only input counts as empty and only refocuses the field.
        String message = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            messageInput.requestFocus();
            return;
        }

        messageInput.setText("");
        // The message is shown locally first, then emitted with groupId as a second argument.
        addMessage(userName, message);
        // perform the sending message attempt.
        socket.emit("new message", message, groupId);
    }

    private void scrollToBottom() {
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void launchLogin() {
        userName = "null";

        // Started from the fragment so the result arrives in this fragment's onActivityResult.
        startActivityForResult(new Intent(getActivity(), SocketLogin.class), 0);
    }


    public void loadHistory() {
        // Clearing without notifying leaves the adapter to catch up only when the callback
        // succeeds.
        messages.clear();
        groupId = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "companyId");
        Log.e("mGroupId==", "" + groupId);

        AbstractAQuery<AQuery> aq = new AQuery(getContext());
        String accountIp = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "accountIp");
        // The URL is accountIp, then companyId, then /getChat, with no separator added between the
        // first two.
        String chatUrl = accountIp + groupId + "/getChat";
        Log.e("TermApi==", chatUrl);
        Log.e("accountIp==", accountIp);
        aq.ajax(chatUrl, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                if (object != null) {
                    try {
                        // Declared outside the loop, so an entry missing employeeName or msg
                        // reuses the previous entry's value. For example,
                        // [{employeeName:A,msg:hi},{msg:yo}] gives the second row sender A.
                        String emp_name = null;
                        String mesg = null;
                        for (int i = 0; i < object.length(); i++) {

                            JSONObject message = object.getJSONObject(i);

                            if (message.has("employeeName") && !message.isNull("employeeName")) {
                                emp_name = message.getString("employeeName");
                            }
                            if (message.has("msg") && !message.isNull("msg")) {
                                mesg = message.getString("msg");
                            }

                            messages.add(new Message.Builder(TYPE_MESSAGE)
                                    .setSender(emp_name).setText(mesg).build());



                        }
                        // If any entry throws, the rows added so far stay in the list but this
                        // notification is skipped.
                        messageAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-zero request code with RESULT_OK is treated as an image pick: the path is read
        // from the MediaStore DATA column and the host activity finishes. A failure there falls
        // through to the login handling below.
        if (requestCode != 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                try {

                    Cursor cursor = getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                    cursor.close();

                    getActivity().finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Any non-null data, whatever the result code, supplies userId, groupId and userName;
        // numUsers defaults to 1.
        if (data != null) {
            Log.e("Data called", "" + data);

            userId = data.getStringExtra("userId");
            groupId = data.getStringExtra("groupId");
            userName = data.getStringExtra("userName");
            int numUsers = data.getIntExtra("numUsers", 1);

            Log.e("Data values", " UserId= " + userId + " mGroupId= " + groupId + " mUserName" + userName);

            companyName = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(),"companyName");

            scrollToBottom();
            updateUserCount(numUsers);
        }
    }

}
