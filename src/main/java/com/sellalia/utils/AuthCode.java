/*
 * genAuthCode and createAuthCode work independently. The caller generates a code, keeps it for the
 * comparison and passes it in to get an image. Both use one SecureRandom, so each image places and
 * colours the same digits differently.
 */
package com.sellalia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Picture check code: a random digit string and an image of it with noise lines, checked on the
 * device against what the user types.
 */
public class AuthCode {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int TEXT_SIZE = 48;
    private static final int LINE_COUNT = 4;

    private final Random random = new SecureRandom();

    /**
     * length random digits.
     */
    public String genAuthCode(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * A new image of the code on each call.
     */
    public BitmapDrawable createAuthCode(String code) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setFakeBoldText(true);
        // The width is split into length + 1 slots: 4 digits give step 200 / 5 = 40. An empty code
        // uses the full width, so there is no division by zero, and no text is drawn.
        int step = code.length() == 0 ? WIDTH : WIDTH / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            // Digit i starts between step*i + step/2 and step*i + step. With step 40, the first
            // digit lands between 20 and 40.
            int x = step * i + step / 2 + random.nextInt(step / 2 + 1);
            // The baseline is 40 + 16 = 56, plus 0 to 13 and minus 6, so it falls between 50 and
            // 63.
            int y = HEIGHT / 2 + TEXT_SIZE / 3 + random.nextInt(HEIGHT / 6 + 1) - HEIGHT / 12;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        // The drawable is built with the system resources, so it takes their display density.
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    private int randomColor() {
        // Capping each channel below 160 keeps the digits and lines dark against the light grey
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
