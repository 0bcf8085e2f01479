/*
 * Decodes the part of a comma-separated base64 string that follows the first comma, either into an
 * ImageView or into bytes written to a file path. Both methods take the same payload: for "a,b"
 * that is "b", and for "a,b,c" only "b".
 */
package com.gartatec.soft.swhy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * bitmap工具类
 */
public class BitmapUtils {

    /**
     * base64转bitmap
     * @param base64 base64源码
     * @param image 所要赋值的图片控件
     */
    public static void base64ToBitmap(String base64, ImageView image){
        if (image == null || base64.isEmpty()){
            return;
        }
        // Index 1 is the text between the first and second comma, and a string without a comma
        // makes this index throw.
        String payload = base64.split(",", -1)[1];
        byte[] bytes = Base64.decode(payload,Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray yields null for bytes that are not an image, and then the view keeps its
        // current content.
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * base64转binary文件
     * @param base64
     * @param filePath
     */
    public static boolean base64ToFile(String base64, String filePath){
        boolean isSuccess = false;
        if (base64 == null || base64.isEmpty() || filePath == null){
            return false;
        }
        try {
            String payload = base64.split(",", -1)[1];
            //解码
            byte[] bytes = Base64.decode(payload,Base64.DEFAULT);
            // A payload that decodes to no bytes returns false without touching the file.
            if(bytes.length > 0 ){
                File file = new File(filePath);
                File fileParent = file.getParentFile();
                // mkdir creates only the immediate parent directory; when the parent already
                // exists, FileOutputStream creates the file.
                if (!fileParent.exists()) {
                    fileParent.mkdir();
                    file.createNewFile();
                }
                // Closed also when the write fails.
                try (OutputStream out = new FileOutputStream(filePath)) {
                    out.write(bytes);
                    out.flush();
                }
                isSuccess = true;
            }
        } catch (IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
            // A write that fails, a payload that is not base64 or input without a comma returns false.
            e.printStackTrace();
        }
        return  isSuccess;
    }

}
