/*
 * Turns the face codes in a text into inline images. withFaces scans the plain text for every code
 * of every known face and covers each match with an ImageSpan of that face's drawable, sized to a
 * square of the given pixel size. setMixedText applies it at the view's text size, and
 * FaceEditText reuses it for what it inserts.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.ui.post.face.Face;

/**
 * A TextView that shows the face codes of its text as their images.
 */
@SuppressWarnings("AppCompatCustomView")
public class FaceTextView extends TextView {

    public FaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMixedText(String text) {
        // A null text becomes empty, so the SpannableString is never built from null.
        setText(withFaces(getContext(), text == null ? "" : text, (int) getTextSize()));
    }

    /**
     * The text with each face code spanned by its image, size by size.
     */
    static SpannableString withFaces(Context context, CharSequence text, int size) {
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        for (Face face : Face.getFaces(context)) {
            // Each match gets its own drawable, since bounds are set per drawable; the search
            // resumes one character after the match start.
            for (int at = plain.indexOf(face.getCode()); at >= 0; at = plain.indexOf(face.getCode(), at + 1)) {
                Drawable image = ResourceUtils.getDrawable(context, face.getImageRes());
                image.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(image), at, at + face.getCode().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
