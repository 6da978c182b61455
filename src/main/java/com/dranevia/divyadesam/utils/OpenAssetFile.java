/*
 * Reads a text file from the app's assets into a single string; if opening or reading fails, it
 * returns whatever was read so far, which may be empty.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OpenAssetFile {
    public static String readJsonData(Context context, String fileName) {

        StringBuffer buf = new StringBuffer();

        BufferedReader reader = null;

        try {

            reader = new BufferedReader(

                    new InputStreamReader(context.getAssets().open(fileName))

            );

            String mLine;

            // readLine strips line terminators and none are added back, so a file holding "{",
            // "\"a\":1" and "}" on three lines comes back as "{"a":1}".
            while ((mLine = reader.readLine()) != null) {

                buf.append(mLine);

            }

        } catch (IOException e) {

            //log the exception

            e.printStackTrace();

        } finally {

            // reader is null only when opening the asset failed; otherwise it is closed here, even
            // after a read error.
            if (reader != null) {

                try {

                    reader.close();

                } catch (IOException e) {

                    //log the exception

                    e.printStackTrace();

                }

            }

        }

        return buf.toString();
    }
}
