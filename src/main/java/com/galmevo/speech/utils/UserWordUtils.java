package com.galmevo.speech.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UserWordUtils {
    private static final String FILE_NAME = "wujia_hot_words.txt";
    /**
     * Reads the asset line by line and drops lines containing the marker. On IOException, the
     * lines read so far are returned, possibly none.
     */
    public static List<String> getInnerWordsItems(Context ctx) {
        List<String> items = new ArrayList<String>();
        try {
            InputStream open = ctx.getApplicationContext().getAssets().open(FILE_NAME);
            BufferedReader bf = new BufferedReader(new InputStreamReader(open));
            String line;
            while ((line = bf.readLine()) != null) {
                if (!line.contains("#悟家热词")) {
                    items.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }
}
