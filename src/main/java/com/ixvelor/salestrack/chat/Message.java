/*
 * Holds one chat list entry, with its type code, sender and text, built only through the nested
 * Builder. The Builder fixes the type in its constructor and copies its fields into a new Message
 * on build.
 */
package com.ixvelor.salestrack.chat;

import android.graphics.Bitmap;

public class Message {
    private int type;
    private String text;
    private String sender;
    private Bitmap image;
    /**
     * Private, so instances come only from Builder.build.
     */
    private Message() {}

    public Bitmap getImage() {
        return image;
    }


    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }


    public static class Builder {
        private final int type;
        private String sender;
        private String text;
        private Bitmap image;


        public Builder(int type) {
            this.type = type;
        }

        public Builder setSender(String username) {
            this.sender = username;
            return this;
        }

        public Builder setText(String message) {
            this.text = message;
            return this;
        }

        /**
         * Each call returns a fresh Message, so one Builder can produce several entries with the
         * same values.
         */
        public Message build() {
            Message message = new Message();
            message.type = type;
            message.sender = sender;
            message.text = text;
            message.type = type;
            message.image=image;

            return message;
        }
    }
}
