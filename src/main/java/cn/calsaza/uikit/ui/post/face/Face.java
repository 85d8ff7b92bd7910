package cn.calsaza.uikit.ui.post.face;

import android.content.Context;
import android.content.res.TypedArray;

import cn.calsaza.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A face: the code that stands for it in a text, and its image.
 */
public class Face {

    private final String code;
    private final int imageRes;

    public Face(String code, int imageRes) {
        this.code = code;
        this.imageRes = imageRes;
    }

    public String getCode() {
        return code;
    }

    public int getImageRes() {
        return imageRes;
    }

    /**
     * The app's faces, from the face_codes and face_images arrays.
     */
    public static List<Face> getFaces(Context context) {
        String[] codes = context.getResources().getStringArray(R.array.face_codes);
        // Both arrays are read by the same index, so they must list the faces in the same order.
        // The image array must be at least as long as the codes.
        TypedArray images = context.getResources().obtainTypedArray(R.array.face_images);
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            // 0 is returned for an entry that isn't a resource.
            faces.add(new Face(codes[i], images.getResourceId(i, 0)));
        }
        // The TypedArray has to be recycled once read, and it isn't touched after this.
        images.recycle();
        return faces;
    }
}
