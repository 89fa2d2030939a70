/*
 * Holds shared settings as public static fields that are not final, so any class can read or
 * reassign them.
 */
package com.rendaza.milangames.Utility;

public class AppConstent {

    public static String baseUrl = "https://panel-host.example/adminpanel/";
    public static String APPKeyCode = "myapp";
    public static String createOrderUrl = "https://skb24pay.in/api/create-order";
}
