/*
 * Loads an image URL into an ImageView with Picasso. It skips the call when the view is null or
 * the URL is empty or the text "null".
 */
package com.quaviza.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {

    /**
     * 判断 String 是否为空
     *
     * @param content the string content
     * @return the result
     */
    private static boolean isEmpty(String content) {
        return TextUtils.isEmpty(content) || content.equals("null");
    }

    /**
     * 通过 Picasso 加载图片
     *
     * @param context   界面环境
     * @param url       图片 Url
     * @param imageView 加载后的 ImageView
     * @param errorId   加载中及加载失败时默认的图片
     */
    public static void loadImage(Context context, String url, ImageView imageView, int errorId) {
        if (imageView != null && !isEmpty(url)) {
            // errorId serves both as the placeholder while loading and as the image left in place
            // on failure.
            Picasso.with(context).load(url).error(errorId).placeholder(errorId).into(imageView);
        }
    }
}
