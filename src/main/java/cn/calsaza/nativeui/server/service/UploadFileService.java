/*
 * Declares multipart POST calls that each send one file part to the upload script. The path fixes
 * the type as image, video or audio, and the module goes in mod. Images also take a directory. A
 * video is sent either whole or in numbered chunks through the overload.
 */
package cn.calsaza.nativeui.server.service;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadFileService {

    @Multipart
    @POST("include/upload.inc.php?type=image")
    Call<JsonObject> uploadImage(@Part MultipartBody.Part file, @Query("mod") String module, @Query("dir") String dir);

    @Multipart
    @POST("include/upload.inc.php?type=video")
    Call<JsonObject> uploadVideo(@Part MultipartBody.Part file, @Query("mod") String module);

    /**
     * One chunk of a larger video: index from 0, chunk the number of chunks.
     */
    @Multipart
    @POST("include/upload.inc.php?type=video")
    Call<JsonObject> uploadVideo(@Part MultipartBody.Part file, @Query("mod") String module,
                                 @Query("index") int index, @Query("chunk") int chunk);

    @Multipart
    @POST("include/upload.inc.php?type=audio")
    Call<JsonObject> uploadAudio(@Part MultipartBody.Part file, @Query("mod") String module);
}
