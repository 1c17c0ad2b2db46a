/*
 * Receives the install referrer broadcast, takes the URL-encoded cp parameter from the referrer
 * query string, and stores it as the referer parrain code. It then saves the raw referrer string
 * as the debug value.
 */
package com.torberex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;

public class InstallReferer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any failure, such as a cp pair with no '=' so that values[1] is out of range, goes to
        // the catch and skips the debug write.
        try {
            MyBddParam bp = new MyBddParam(new MyBdd(context).getLink());

            Log.i("DEBUG", "InstallReferer.onReceive");

            if (intent.hasExtra("referrer")) {

                String referrer = intent.getStringExtra("referrer");

                // Example: "utm_source=x&cp=AB%2012" splits into two pairs, and only the cp pair
                // is kept, decoded to "AB 12".
                String[] split = referrer.split("&");

                for (String s : split) {

                    Log.i("DEBUG", "referrerValue=" + s);

                    String[] values = s.split("=");

                    // Obtenir le nom de la variable
                    String cleValeur = values[0];

                    String key = URLDecoder.decode(cleValeur, "UTF-8");
                    if (key.equals("cp")) {
                        bp.setRefererCodeParrain(URLDecoder.decode(values[1], "UTF-8"));
                    }
                }
            }

            bp.setDebug(intent.getStringExtra("referrer"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
