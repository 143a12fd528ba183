/*
 * Loads the image at the "path" extra as a square bitmap scaled to the screen width, and lets the
 * user pick a crop with a fixed square ratio. On confirm, the crop is taken on the UI thread and
 * SaveImageTask writes it as a JPEG into the temp directory off the main thread. The task then
 * returns the file's absolute path as the "path" result and closes the activity. croppedImage is
 * the state shared between onClick and the task, so it must be set before execute().
 */
package com.dallara.atp.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.util.Util;
import com.dallara.fulicenter.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片裁剪
 */
public class CropperActivity extends BaseActivity {

    /**
     * Only the ratio between the two values matters, so 10:10 fixes the crop box at 1:1.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    @ViewInject(R.id.right_title)
    private TextView rightText;
    private CropImageView cropImageView;
    private Bitmap croppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        ViewUtils.inject(this);
        rightText.setText("确定");
        initMiddleTitle("选择图片");

        String path = getIntent().getStringExtra("path");
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        //将bitmap对象 缩放成正方形展示  
        Bitmap bitmap = Util.getBitmap(path, MyApplication.screenWidth, MyApplication.screenWidth);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        cropImageView.setFixedAspectRatio(true);

    }

    @OnClick(value = { R.id.left_title, R.id.right_title })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title:
                finish();
                break;
            case R.id.right_title:
                // Grabbing the crop before the task starts leaves the background thread only
                // compression and disk writing to do.
                croppedImage = cropImageView.getCroppedImage();
                new SaveImageTask().execute();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Writes at JPEG quality 100. It returns true only when the stream opens, the bitmap is
     * compressed and the stream closes without an IOException; otherwise the trace is printed and
     * it returns false.
     */
    private boolean saveOutput(File file, Bitmap croppedImage) {
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private File file;

        @Override
        protected void onPreExecute() {
            // The name resolves to the second, so two saves within the same second target the same
            // file and the later one overwrites it.
            String tstamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            file = new File(Util.getTempDirectoryPath(CropperActivity.this), "IMG_" + tstamp + ".jpg");
            // The temp directory is created first, because FileOutputStream cannot create missing
            // parent folders.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveOutput(file, croppedImage);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Intent intent = new Intent();
            // The caller reads the saved file's location from the "path" extra.
            setResult(RESULT_OK, intent.putExtra("path", file.getAbsolutePath()));
            finish();
            super.onPostExecute(result);
        }
    }

}
