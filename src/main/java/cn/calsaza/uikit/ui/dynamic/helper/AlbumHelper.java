/*
 * Loads the device's videos and its JPEG and PNG images from the media store on background threads
 * and turns each row into an Album record. requestAlbum chains the two loaders: the video query
 * runs first, and the picture query starts only when it succeeds. The two lists are then merged
 * and sorted newest first by take time before the caller's success callback runs. Each loader
 * builds its result off the main thread and delivers it in onPostExecute, so callbacks run on the
 * main thread.
 */
package cn.calsaza.uikit.ui.dynamic.helper;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.BaseError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.common.result.HNModelResult;
import cn.calsaza.nativeui.common.result.HNModelResultImpl;
import cn.calsaza.uikit.model.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * desc : 相册工具类
 */
public class AlbumHelper {

    public static void requestAlbum(Context context, final HNCallback<List<Album>, BaseError> listener) {
        final List<Album> videoList = new ArrayList<>();
        final List<Album> pictureList = new ArrayList<>();
        requestAlbumVideo(context, new HNCallback<List<Album>, BaseError>() {

            @Override
            public void onFail(BaseError httpError) {
                // A failed video load is reported here and the picture query is never started.
                listener.onFail(httpError);
            }

            @Override
            public void onSuccess(List<Album> list) {
                // Kept in a captured final list so the nested picture callback can still reach it
                // after both asynchronous steps finish.
                videoList.addAll(list);
                requestAlbumPicture(context, new HNCallback<List<Album>, BaseError>() {

                    @Override
                    public void onFail(BaseError httpError) {
                        listener.onFail(httpError);
                    }

                    @Override
                    public void onSuccess(List<Album> list) {
                        pictureList.addAll(list);
                        List<Album> sortList = getSortAlbumByTakenTime(videoList, pictureList);
                        listener.onSuccess(sortList);
                    }
                });
            }
        });
    }

    /**
     * 合并视频和图片，按拍摄时间由大到小排序
     */
    private static List<Album> getSortAlbumByTakenTime(List<Album> videoList, List<Album> pictureList) {
        // Videos go first, then pictures, and the sort below moves an item ahead of another only
        // when its take time is strictly larger, so equal times keep this order.
        List<Album> resList = new ArrayList<>();
        resList.addAll(videoList);
        resList.addAll(pictureList);

        // Insertion sort: the prefix before i is already descending, so once tmpAlbum is not
        // larger than resList[j], no earlier entry is smaller and the rest of the inner loop swaps
        // nothing. Example: take times 5, 9, 7 become 9, 5, 7 at i = 1, then 9, 7, 5 at i = 2.
        for (int i = 1; i < resList.size(); ++i) {
            Album tmpAlbum = resList.get(i);
            int j = i - 1;
            for (; j >= 0; --j) {
                if (tmpAlbum.getTakeTime() > resList.get(j).getTakeTime()) {
                    // Shifts the smaller entry up one slot and puts tmpAlbum into slot j, moving
                    // it one step toward the front on each iteration.
                    resList.set(j + 1, resList.get(j));
                    resList.set(j, tmpAlbum);
                }
            }
        }

        return resList;
    }

    public static void requestAlbumPicture(Context context, final HNCallback<List<Album>, BaseError> listener) {
        final List<Album> pictureList = new ArrayList<>();
        AsyncTask<Void, Void, HNModelResult<List<Album>, BaseError>> task = new AsyncTask<Void, Void, HNModelResult<List<Album>, BaseError>>() {

            @Override
            protected HNModelResult<List<Album>, BaseError> doInBackground(Void... voids) {

                HNModelResultImpl<List<Album>, BaseError> result = new HNModelResultImpl<>();
                // Matches only rows whose MIME type is JPEG or PNG, bound through the two
                // placeholders.
                String select = MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?";
                String[] selectArgs = new String[]{"image/jpeg", "image/png"};
                // Rows come back sorted ascending by DATE_TAKEN, and requestAlbum sorts them again
                // after merging.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, select, selectArgs, MediaStore.Images.ImageColumns.DATE_TAKEN);
                // A null cursor is reported as a NoThrowError result with no data.
                if (cursor == null) {
                    result.setError(new NoThrowError());
                    return result;
                }
                while (cursor.moveToNext()) {
                    //图片路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    //图片文件夹
                    String directory = new File(path).getParentFile().getName();
                    //图片大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    Album media = new Album();
                    // In these records, type 2 marks a picture and type 1 a video, and pictures
                    // carry no duration.
                    media.setType(2);
                    media.setSize(size);
                    media.setDirectory(directory);
                    media.setPath(path);
                    media.setTakeTime(time);
                    pictureList.add(media);
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }

                result.setData(pictureList);
                return result;
            }

            @Override
            protected void onPostExecute(HNModelResult<List<Album>, BaseError> result) {
                if (!result.isOK()) {
                    listener.onFail(result.error());
                    return;
                }
                listener.onSuccess(result.data());
            }
        };
        // Runs on the shared thread pool, so this query can overlap other AsyncTasks instead of
        // waiting in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void requestAlbumVideo(Context context, final HNCallback<List<Album>, BaseError> listener) {
        final List<Album> videoList = new ArrayList<>();
        AsyncTask<Void, Void, HNModelResult<List<Album>, BaseError>> task = new AsyncTask<Void, Void, HNModelResult<List<Album>, BaseError>>() {

            @Override
            protected HNModelResult<List<Album>, BaseError> doInBackground(Void... voids) {
                HNModelResultImpl<List<Album>, BaseError> result = new HNModelResultImpl<>();
                // With no selection, every video row in external storage is read, whatever its
                // format.
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        MediaStore.Video.VideoColumns.DATE_TAKEN);
                if (cursor == null) {
                    result.setError(new NoThrowError());
                    return result;
                }
                while (cursor.moveToNext()) {
                    Album album = new Album();
                    //视频文件路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                    String directory = new File(path).getParentFile().getName();
                    //视频大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    // DURATION fills the video duration, while DATE_TAKEN alone drives the merge
                    // order.
                    long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

                    long takenTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));

                    album.setType(1);
                    album.setSize(size);
                    album.setVideoDuration(time);
                    album.setDirectory(directory);
                    album.setPath(path);
                    album.setTakeTime(takenTime);

                    videoList.add(album);
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }

                result.setData(videoList);
                return result;
            }

            @Override
            protected void onPostExecute(HNModelResult<List<Album>, BaseError> result) {
                if (!result.isOK()) {
                    listener.onFail(result.error());
                    return;
                }
                listener.onSuccess(result.data());
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
