/*
 * Holds one chat line: its text and whether the user sent it (side true).
 */
package com.brivimex.developer.cdacris;

public class ChatMessage {
    public boolean side;
    public String message;

    public ChatMessage(boolean side, String message) {
        this.side = side;
        this.message = message;
    }
}
