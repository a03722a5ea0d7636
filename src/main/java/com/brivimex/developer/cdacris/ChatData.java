/*
 * Three parallel lists hold one chat's messages by index, plus the complaint ID they belong to.
 */
package com.brivimex.developer.cdacris;

import java.util.ArrayList;

public class ChatData {
    ArrayList<String> ChatText=new ArrayList<String>();
    ArrayList<String> ChatTime=new ArrayList<String>();
    /**
     * true marks a message Chat draws as sent, false as received.
     */
    ArrayList<Boolean> ChatDirection=new ArrayList<Boolean>();

    int ComplaintID;
}
