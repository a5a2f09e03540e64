/*
 * Image viewer that pages through a list of ShareItem entries passed in the launch bundle. It
 * keeps the shown item's path in currentImagePath, set at start and updated by onPageSelected. The
 * edit, share and delete menu actions all act on that path. Edit builds a one-image MediaDatabase
 * for EditorActivity. Share sends the file through a chooser. Delete removes the database row and
 * the file after a confirm dialog.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.PreviewPagerAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.photoview.HackyViewPager;
import com.obsavel.videoeditor.windowmanager.ImageDbHelper;
import com.obsavel.videoeditor.windowmanager.ShareItem;

import java.io.File;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;

import app.analytics.Analytics;

public class ImageLookActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    HackyViewPager pager;
    PreviewPagerAdapter pagerAdapter;
    List<ShareItem> imageList;

    private static final String TAG = ImageLookActivity.class.getSimpleName();

    /**
     * Path of the displayed image, taken from ShareItem.getName().
     */
    String currentImagePath;
    private Context context;
    private Toolbar toolbar;

    private void deleteImage() {
        // The same analytics action is logged here when the dialog opens, and again on confirm.
        Analytics.getInstance(context).logAction("CAMERA_SUC_DELETE", "截图删除");
        DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance(context).logAction("CAMERA_SUC_DELETE", "截图删除");
                // Removes the database row and the file. It then broadcasts imageDbRefresh and
                // asks the media scanner to rescan the path so the media store reflects the
                // deletion, and finally closes the viewer.
                new ImageDbHelper(context).deleteByPath(currentImagePath);
                FileUtil.deleteFile(currentImagePath);
                context.sendBroadcast(new Intent("imageDbRefresh"));
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri data = Uri.fromFile(new File(currentImagePath));
                scanIntent.setData(data);
                context.sendBroadcast(scanIntent);
                ToastManager.show(getResources().getString(R.string.string_image_deleted_succuss));
                finish();

            }
        });
    }

    private void editImage() {
        // Output and temp directories are created before the MediaDatabase is built on them.
        String RootPath = FileManager.ensureVideoEditDir(3);
        FileUtil.createDir(RootPath);
        String TmpRootPath = FileManager.getTmpRootDir();
        FileUtil.createDir(TmpRootPath);

        final MediaDatabase mediaDatabase = new MediaDatabase(RootPath, TmpRootPath);

        // The project holds just the one image currently shown.
        mediaDatabase.addClip(currentImagePath, "image", true);

        Analytics.getInstance(context).logAction("CAMERA_SUC_EDIT", "截图编辑");
        Intent intent_editor = new Intent(context, EditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("load_type", "image");
        bundle.putSerializable("serializableImgData", mediaDatabase);
        intent_editor.putExtras(bundle);
        context.startActivity(intent_editor);
    }

    private void shareImage() {
        Analytics.getInstance(context).logAction("CAMERA_SUC_SHARE", "截图分享");
        // With a null path nothing is shared, but the analytics action above is still logged.
        if (currentImagePath != null) {
            File shareFile = new File(currentImagePath);
            Uri share_uri = Uri.fromFile(shareFile);
            Intent intentShare = new Intent();
            try {
                // 分享截图
                if (Build.VERSION.SDK_INT >= 24) {//A7.0 FileProvider.getUriForFile代替uri.fromFile方式
                    intentShare.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share_uri = FileProvider
                            .getUriForFile(context, context.getPackageName() + ".fileprovider",
                                    shareFile);
                }
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.putExtra(Intent.EXTRA_STREAM, share_uri);
                intentShare.setType("image/*");
                context.startActivity(Intent.createChooser(intentShare, "share"));
            } catch (Throwable t) {
                Logger.error(TAG, t.toString());
            }
        }


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the action target in step with the visible page.
        currentImagePath = imageList.get(position).getName();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Starting page, and 0 when the bundle lacks a position.
     */
    int currentPosition = 0;

    @SuppressWarnings("unchecked")
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The list and start position come from the launch bundle. A missing "position" key
            // reads as 0.
            imageList = (List<ShareItem>) bundle.getSerializable("imageDetailsBeanList");
            currentPosition = bundle.getInt("position");
            // Set directly because setCurrentItem to the page already shown fires no
            // onPageSelected.
            currentImagePath = imageList.get(currentPosition).getName();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        pager = (HackyViewPager) findViewById(R.id.pager);
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(),imageList);
        // The listener is registered before setCurrentItem, so a jump to a later start page also
        // updates currentImagePath.
        pager.addOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_look);
        context = this;
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_preview_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_video_edit) {
            editImage();
            return true;
        } else if (id == R.id.action_video_share) {
            shareImage();
            return true;
        } else if (id == R.id.action_video_delete) {
            deleteImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

}
