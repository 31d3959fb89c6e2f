// Stand-in written for this project, replacing the library FishBun (com.sangcomz.fishbun),
// with only the members the app calls.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;
import com.sangcomz.fishbun.ui.PickerActivity;

/**
 * Builder for the picture picker. startAlbum() opens PickerActivity for result with request
 * code 27; the picked file Uris come back as the "intent_path" ArrayList<Uri>.
 */
public final class FishBun {

    private final Activity activity;
    private int maxCount = 10;
    private int minCount = 1;
    private boolean exceptGif;
    private int pickerSpanCount = 4;

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBun setImageAdapter(GlideAdapter adapter) {
        return this;
    }

    public FishBun setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public FishBun setMinCount(int count) {
        minCount = count;
        return this;
    }

    public FishBun exceptGif(boolean except) {
        exceptGif = except;
        return this;
    }

    /** There is no album screen in the stand-in, so this is accepted and ignored. */
    public FishBun setAlbumSpanCount(int portrait, int landscape) {
        return this;
    }

    public FishBun setPickerSpanCount(int count) {
        pickerSpanCount = count;
        return this;
    }

    public void startAlbum() {
        Intent intent = new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_MAX, maxCount)
                .putExtra(PickerActivity.EXTRA_MIN, minCount)
                .putExtra(PickerActivity.EXTRA_EXCEPT_GIF, exceptGif)
                .putExtra(PickerActivity.EXTRA_SPAN, pickerSpanCount);
        activity.startActivityForResult(intent, 27);
    }
}
