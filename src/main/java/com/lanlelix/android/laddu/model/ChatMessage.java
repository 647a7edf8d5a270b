/*
 * Holds one chat message: its body, image, file type, time, and whether it is mine; the
 * constructor takes filetypes before image.
 */
package com.lanlelix.android.laddu.model;

public class ChatMessage {

    public boolean isMine;
    public String body, image,filetypes,time;

    public ChatMessage(String body, String filetypes, String image, boolean isMine, String time) {
        this.body = body;
        this.isMine = isMine;
        this.image = image;
        this.filetypes = filetypes;
        this.time = time;
    }
}
