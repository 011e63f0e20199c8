/*
 * Reports whether debugging is enabled; the answer is fixed at false.
 */
package com.talrilio.edu.webview;

class WebSwitchManager {

    public static boolean isDebugEnable(){
        return false;
    }
}
