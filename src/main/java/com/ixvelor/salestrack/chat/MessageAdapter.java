/*
 * Binds chat messages to a RecyclerView row chosen by each message's type, and fills that row
 * through the inner ViewHolder. Each bind sets the text, then the sender, then the text again for
 * text rows and the bitmap for image rows. setUsername compares the sender with the stored
 * "userName" preference and records the result in the adapter-wide alignment field. setMessage
 * then reads that field to place the row on the right or the left.
 */
package com.ixvelor.salestrack.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private int[] usernameColors;
    /**
     * Shared by all holders of this adapter because ViewHolder is an inner class; setUsername
     * writes 0 for the current user and 1 for anyone else, setMessage reads it, and it starts at
     * 0.
     */
    int alignment;

    private List<Message> messages;

    public MessageAdapter(Context context, List<Message> messages) {
        this.messages = messages;
        usernameColors = context.getResources().getIntArray(R.array.username_colors);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Message message = messages.get(i);

        viewHolder.setMessage(message.getText());
        viewHolder.setUsername(message.getSender());
        // Setting the text again after setUsername applies this sender's alignment, while the
        // first setMessage call reads whatever value the previous bind left.
        if (message.getType() == 0) {
            viewHolder.setMessage(message.getText());
        }
        if (message.getType() ==3) {
            viewHolder.setImage(message.getImage());
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message type doubles as the view type, so its values must match the cases in
        // onCreateViewHolder.
        return messages.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int id = -1;
        switch (viewType) {
            case 0:
                id = R.layout.item_message;
                break;
            case 1:
                id = R.layout.item_log;
                break;
            case 2:
                id = R.layout.item_action;
                break;
            case 3:
                id = R.layout.layout_image;
                break;
        }
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(id, viewGroup, false);

        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView usernameView;
        private TextView messageView;
        private ImageView imageView;
        private LinearLayout container;


        public ViewHolder(View itemView) {
            super(itemView);
            // Not every layout holds each of these views, so a lookup may yield null; each setter
            // checks the view it writes before using it.
            usernameView = (TextView) itemView.findViewById(R.id.username);
            messageView = (TextView) itemView.findViewById(R.id.message);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            container = (LinearLayout) itemView.findViewById(R.id.l1);

        }

        private int colorForName(String name) {
            int nameLength = name.length();
            int colorRandom = 7;

            // Each step multiplies the running value by 31 (a shift by 5 minus itself) and adds
            // one code point, wrapping on int overflow. For "ab": 97 + 7*31 = 314, then 98 +
            // 314*31 = 9832.
            for(int i = 0; i < nameLength; i++) {
                colorRandom = name.codePointAt(i) + (colorRandom << 5) - colorRandom;
            }

            // The remainder may be negative after overflow, but its magnitude is below the array
            // length, so Math.abs gives a valid index without overflowing. With 8 colors, 9832 % 8
            // = 0.
            colorRandom = Math.abs(colorRandom % usernameColors.length);
            return usernameColors[colorRandom];
        }
        public void setImage(Bitmap bitmap) {
            if (imageView == null) return;
            // A null bitmap leaves whatever image a recycled holder showed before.
            if(bitmap==null)return;
            this.imageView.setImageBitmap(bitmap);
        }
        public void setMessage(String message) {
            if (messageView == null) return;
            //chat message on right if message belongs to current user.
            if(alignment==0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                container.setLayoutParams(layoutParams);
                messageView.setGravity(Gravity.END);
            }
            else if(alignment==1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.LEFT;
                container.setLayoutParams(layoutParams);
                messageView.setGravity(Gravity.START);
            }
            messageView.setTextSize(16);
            messageView.setText(message);
        }


        public void setUsername(String username) {
            if (usernameView == null) return;
            usernameView.setText(username);
            usernameView.setTextSize(15);

            // A match with the stored "userName" preference marks the current user's row.
            // setMessage reads the alignment set here, so this call must come before the text is
            // set.
            if(AppSharedPrefs.getInstance(AQUtility.getContext()).getString(AQUtility.getContext(),"userName").equals(usernameView.getText().toString()))
            {
                usernameView.setGravity(Gravity.END);
                alignment = 0;
            }
            else
            {
                usernameView.setGravity(Gravity.START);
                alignment = 1;
            }
            usernameView.setTextColor(colorForName(username));
        }
    }
}
