/*
 * Plain record of one complaint: its text, ID, status, time, location and chat.
 */
package com.brivimex.developer.cdacris;

public class ComplaintsData {
    String ComplaintText;
    int ComplaintID;
    Boolean ComplainShow=true;
    String ComplaintTime;
    int ComplaintStatus;
    ChatData Chat;
    double lat,lng;
}
