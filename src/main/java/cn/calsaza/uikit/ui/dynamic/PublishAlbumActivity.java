/*
 * Receives PublishAlbum items in its intent and shows each one's file as a square thumbnail, 96 dp
 * per side, added to a linear layout. openWithPhoto and openWithVideo both go through open and put
 * the same extra, so this screen cannot tell a photo launch from a video launch.
 */
package cn.calsaza.uikit.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.model.PublishAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The publish screen, as far as its callers show it: the photos or the video to publish.
 */
public class PublishAlbumActivity extends BaseActivity {

    public static final String EXTRA_PUBLISH_ALBUM = "PublishAlbumActivity.publishAlbum";

    public static void openWithPhoto(Activity activity, List<PublishAlbum> albums) {
        open(activity, albums);
    }

    public static void openWithVideo(Activity activity, List<PublishAlbum> albums) {
        open(activity, albums);
    }

    private static void open(Activity activity, List<PublishAlbum> albums) {
        activity.startActivity(new Intent(activity, PublishAlbumActivity.class)
                .putParcelableArrayListExtra(EXTRA_PUBLISH_ALBUM, new ArrayList<>(albums)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_album);
        getView(R.id.iv_back).setOnClickListener(v -> finish());
        LinearLayout albumsLayout = getView(R.id.layout_albums);
        List<PublishAlbum> albums = getIntent().getParcelableArrayListExtra(EXTRA_PUBLISH_ALBUM);
        // 96 is in dp, and DensityUtil.dip2px turns it into the pixel size used for both width and
        // height.
        int size = DensityUtil.dip2px(this, 96);
        for (PublishAlbum album : albums) {
            ImageView imageView = new ImageView(this);
            // Each view is added with its fixed size before its image loads, so the row keeps its
            // layout while images arrive.
            albumsLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
            GlideUtils.load(this, album.getAlbum().getPath(), 4, R.drawable.shape_holder_home_rect, imageView);
        }
    }
}
