// Stand-in for multi-image-selector (a local fork not served by any registry): picks device images from MediaStore in a checkbox list.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yongchun.library.view.ImageCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_ASPECT_X = "aspect_x";
    public static final String EXTRA_ASPECT_Y = "aspect_y";
    /** Lists videos instead of images (used by the PictureSelector stand-in). */
    public static final String EXTRA_VIDEO = "video";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final List<String> paths = new ArrayList<>();
    private ListView list;
    private int max;

    public static void startSelect(Activity activity, int requestCode, int maxNum, int mode) {
        startSelect(activity, requestCode, maxNum, mode, false, 0, 0);
    }

    /**
     * Result: extra "select_result", the chosen paths. With aspectX and aspectY above 0 each chosen
     * image is returned cropped centrally to that ratio. This list offers no camera entry.
     */
    public static void startSelect(Activity activity, int requestCode, int maxNum, int mode,
                                   boolean showCamera, int aspectX, int aspectY) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, maxNum);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_ASPECT_X, aspectX);
        intent.putExtra(EXTRA_ASPECT_Y, aspectY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        max = in.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE ? 1
                : Math.max(1, in.getIntExtra(EXTRA_SELECT_COUNT, 9));
        boolean video = in.getBooleanExtra(EXTRA_VIDEO, false);
        loadPaths(video);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (String p : paths) {
            names.add(new File(p).getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> limit(position));
        TextView empty = new TextView(this);
        empty.setText(video ? "没有可选的视频" : "没有可选的图片");
        root.addView(empty);
        list.setEmptyView(empty);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> confirm());
        root.addView(ok);
        setContentView(root);
    }

    private void loadPaths(boolean video) {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                if (c.getString(0) != null) {
                    paths.add(c.getString(0));
                }
            }
        } catch (RuntimeException e) {
            Log.w("MultiImageSelector", "cannot list media: " + e);
        }
    }

    /** Keeps at most max items ticked: a single pick moves the tick, otherwise the extra tick is undone. */
    private void limit(int position) {
        if (!list.isItemChecked(position) || list.getCheckedItemCount() <= max) {
            return;
        }
        if (max == 1) {
            list.clearChoices();
            list.setItemChecked(position, true);
        } else {
            list.setItemChecked(position, false);
            Toast.makeText(this, "最多选择" + max + "项", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirm() {
        final ArrayList<String> chosen = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (list.isItemChecked(i)) {
                chosen.add(paths.get(i));
            }
        }
        if (chosen.size() < minCount()) {
            Toast.makeText(this, "至少选择" + minCount() + "项", Toast.LENGTH_SHORT).show();
            return;
        }
        final int ax = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        final int ay = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
        if (ax <= 0 || ay <= 0) {
            deliver(chosen);
            return;
        }
        new Thread(() -> {
            final ArrayList<String> cropped = new ArrayList<>();
            for (String p : chosen) {
                String out = ImageCropActivity.crop(getApplicationContext(), p, ax, ay);
                cropped.add(out != null ? out : p);
            }
            runOnUiThread(() -> deliver(cropped));
        }, "SelectorCrop").start();
    }

    protected int minCount() {
        return 0;
    }

    /** Returns the chosen paths to the caller. */
    protected void deliver(ArrayList<String> chosen) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, chosen);
        setResult(RESULT_OK, data);
        finish();
    }
}
