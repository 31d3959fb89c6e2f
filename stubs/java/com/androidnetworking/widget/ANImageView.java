// Stand-in written for this project, replacing the library Fast Android Networking
// (com.androidnetworking), with only the members the app calls. Images load through Glide.
package com.androidnetworking.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/** An ImageView that shows the picture at a url. */
public class ANImageView extends AppCompatImageView {

    public ANImageView(Context context) {
        super(context);
    }

    public ANImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ANImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        Glide.with(this).load(url).into(this);
    }
}
