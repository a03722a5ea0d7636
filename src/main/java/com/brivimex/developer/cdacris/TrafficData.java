/*
 * Mutable holder for the current and next section's names, travel times, average speeds and
 * pending speech text, defaulting to empty strings and zeros.
 */
package com.brivimex.developer.cdacris;

public class TrafficData {
    String Current_Section="",Next_Section="",ToSpeek="",CurrentTotal="";
    String Current_TravelTime="",Next_TravelTime="";
    int CUR_AVG=0,next_AVG=0,IsNext=0,IsMoving=0;
    public  String NextSpeech = "",NextSpeechTime="",NextSpeechSpeed="";
    double Current_Distance;


}
