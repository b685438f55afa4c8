/*
 * Reads the current Wi-Fi connection's RSSI in dBm and buckets it into a level from 0 to 4. It
 * prints a console line describing that level and returns the level. There is no stored state, and
 * each call queries WifiManager again.
 */
package com.quarebex.bchat.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class TnternetManagerUtil {
    public int wifiManager(Context context){
       WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo=wifiManager.getConnectionInfo();
        int level=wifiInfo.getRssi();
        int wifi_state;
        // Bands are: 0 down to -50 gives 3, below -50 down to -70 gives 2, below -70 down to -80
        // gives 1, and below -80 down to -100 gives 0. A positive value or one below -100 gives 4.
        // For example, -65 maps to 2.
        if (level<=0&&level>=-50){
            wifi_state=3;
        }else if(level<-50&&level>=-70){
            wifi_state=2;
        }else if(level<-70&&level>=-80){
            wifi_state=1;
        }else if(level<-80&&level>=-100){
            wifi_state=0;
        }else{
            wifi_state=4;
        }
        // The printed label mirrors the bucket, and the returned value is the same bucket number.
        switch (wifi_state) {
            case 0:
                System.out.println("信号强度："+level+" 信号较差");
                break;

            case 1:
                System.out.println("信号强度："+level+" 信号一般");
                break;

            case 2:
                System.out.println("信号强度："+level+" 信号较好");
                break;

            case 3:
                System.out.println("信号强度："+level+" 信号最好");
                break;
            case 4:
                System.out.println("信号强度："+level+" 无信号");
                break;

            default:
                System.out.println("无信号");
                break;
        }
        return wifi_state;
    }
}
