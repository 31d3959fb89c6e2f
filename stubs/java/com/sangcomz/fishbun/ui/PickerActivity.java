// Stand-in written for this project, replacing the library FishBun (com.sangcomz.fishbun),
// with only the members the app calls: the picture picker screen that FishBun.startAlbum() opens.
package com.sangcomz.fishbun.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Grid of the pictures under Pictures and DCIM (newest first). A tap picks or unpicks one (picked
 * cells get a green frame and their pick number); Done returns the file Uris in pick order as
 * "intent_path" with RESULT_OK, and is enabled only while the count is within min..max.
 * Back returns RESULT_CANCELED.
 */
public class PickerActivity extends Activity {

    public static final String EXTRA_MAX = "fishbun.max";
    public static final String EXTRA_MIN = "fishbun.min";
    public static final String EXTRA_EXCEPT_GIF = "fishbun.exceptGif";
    public static final String EXTRA_SPAN = "fishbun.span";

    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<File> picked = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private int max;
    private int min;
    private int cell;
    private TextView title;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        max = in.getIntExtra(EXTRA_MAX, 10);
        min = in.getIntExtra(EXTRA_MIN, 1);
        int span = in.getIntExtra(EXTRA_SPAN, 4);
        boolean exceptGif = in.getBooleanExtra(EXTRA_EXCEPT_GIF, false);
        // This stub finds pictures by walking the public Pictures and DCIM folders on disk,
        // including their sub-folders, so images stored anywhere else never appear. FishBun itself
        // lists images through the MediaStore, so it also shows pictures outside these two
        // folders.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), exceptGif);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), exceptGif);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        cell = getResources().getDisplayMetrics().widthPixels / span;
        int pad = cell / 25;

        title = new TextView(this);
        title.setTextSize(18);
        done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (File f : picked) {
                    // This stub returns file Uris built from the scanned paths. FishBun returns
                    // MediaStore content Uris, so any code that reads the picked pictures receives
                    // a different Uri scheme here.
                    uris.add(Uri.fromFile(f));
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", uris));
                finish();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad * 4, pad, pad * 4, pad);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);

        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        adapter = new Thumbs(pad);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(files.get(position));
            }
        });
        TextView empty = new TextView(this);
        empty.setText("No pictures found");
        empty.setGravity(Gravity.CENTER);
        grid.setEmptyView(empty);
        FrameLayout content = new FrameLayout(this);
        content.addView(grid);
        content.addView(empty);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        update();
    }

    /** Adds the image files found in dir and its sub-folders (hidden ones skipped). */
    private void collect(File dir, boolean exceptGif) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, exceptGif);
            } else if (name.matches(".*\\.(jpg|jpeg|png|webp)") || (!exceptGif && name.endsWith(".gif"))) {
                files.add(f);
            }
        }
    }

    private void toggle(File file) {
        if (!picked.remove(file)) {
            if (picked.size() >= max) {
                Toast.makeText(this, "You can pick up to " + max + " pictures", Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(file);
        }
        update();
    }

    private void update() {
        title.setText("Picked " + picked.size() + " (" + min + " to " + max + ")");
        done.setEnabled(picked.size() >= min && picked.size() <= max);
        adapter.notifyDataSetChanged();
    }

    /** Decodes a picture at about the cell size, keeping recent ones in memory. */
    private Bitmap thumb(File file) {
        String path = file.getAbsolutePath();
        Bitmap bitmap = thumbs.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= cell && options.outHeight / (sample * 2) >= cell) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                thumbs.put(path, bitmap);
            }
        }
        return bitmap;
    }

    private class Thumbs extends BaseAdapter {

        private final int pad;

        Thumbs(int pad) {
            this.pad = pad;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout frame = (FrameLayout) convertView;
            if (frame == null) {
                frame = new FrameLayout(PickerActivity.this);
                frame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                frame.setPadding(pad, pad, pad, pad);
                ImageView image = new ImageView(PickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frame.addView(image);
                TextView badge = new TextView(PickerActivity.this);
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(0xFF2E7D32);
                badge.setPadding(pad * 2, 0, pad * 2, 0);
                frame.addView(badge, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            File file = files.get(position);
            int order = picked.indexOf(file);
            ImageView image = (ImageView) frame.getChildAt(0);
            TextView badge = (TextView) frame.getChildAt(1);
            image.setImageBitmap(thumb(file));
            image.setAlpha(order < 0 ? 1f : 0.7f);
            frame.setBackgroundColor(order < 0 ? Color.TRANSPARENT : 0xFF2E7D32);
            badge.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            badge.setText(String.valueOf(order + 1));
            return frame;
        }
    }
}
