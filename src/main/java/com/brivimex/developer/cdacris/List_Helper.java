/*
 * One group of the expandable list: header text, description, phone, layout type, font color code
 * and its child messages.
 */
package com.brivimex.developer.cdacris;

import java.util.ArrayList;

public class List_Helper {
    int Header_type,Header_Font_Color;
    String Header_Text,Header_Phone,Header_Desc;
    ArrayList<Message_Helper> Messages=new  ArrayList<Message_Helper>();
    public List_Helper(String HeaderText,String HeaderDesc,String HeaderPhone,int ViewType,int FontColor, ArrayList<Message_Helper> Msgs){
        Header_type=ViewType;
        Header_Desc=HeaderDesc;
        Header_Text=HeaderText;
        Header_Phone=HeaderPhone;
        Header_Font_Color=FontColor;
        // The list passed in is kept, not copied.
        Messages=Msgs;
    }
}
