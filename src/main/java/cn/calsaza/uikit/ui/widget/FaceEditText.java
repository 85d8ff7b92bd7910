package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.calsaza.uikit.ui.post.face.Face;

/**
 * An EditText that shows the faces put into it as their images.
 */
@SuppressWarnings("AppCompatCustomView")
public class FaceEditText extends EditText {

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the face's code in at the cursor.
     */
    public void insertFace(Face face) {
        // getSelectionStart is -1 with no cursor, so the face then goes in at the start.
        int start = Math.max(getSelectionStart(), 0);
        // The face is as tall as the text, so it sits in line.
        getText().insert(start, FaceTextView.withFaces(getContext(), face.getCode(), (int) getTextSize()));
    }
}
