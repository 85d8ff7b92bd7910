/*
 * Adds one image view per face from Face.getFaces, then delete and send buttons, and reports taps
 * to a single listener. Each handler checks for a listener when it runs, so setFaceViewListener
 * can be called after construction.
 */
package cn.calsaza.uikit.ui.post.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.uikit.R;

/**
 * The faces to put into a text, with send and delete.
 */
public class FaceView extends LinearLayout {

    public interface FaceViewListener {
        void onSelectFace(Face face);

        void onClickSend();

        void onClickDelete();
    }

    private FaceViewListener mListener;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Every face gets a 40 dp square, converted to pixels once for all of them.
        int size = DensityUtil.dip2px(context, 40);
        for (Face face : Face.getFaces(context)) {
            ImageView faceIV = new ImageView(context);
            faceIV.setImageResource(face.getImageRes());
            // The face's code also serves as its accessibility description.
            faceIV.setContentDescription(face.getCode());
            faceIV.setScaleType(ImageView.ScaleType.CENTER);
            faceIV.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelectFace(face);
                }
            });
            addView(faceIV, new LayoutParams(size, size));
        }
        // These lambdas call the listener without their own check because addButton runs them only
        // when a listener is set.
        addButton(R.string.delete, () -> mListener.onClickDelete());
        addButton(R.string.send, () -> mListener.onClickSend());
    }

    private void addButton(int text, Runnable action) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.color_main, null));
        button.setOnClickListener(v -> {
            if (mListener != null) {
                action.run();
            }
        });
        // Zero width with weight 1 makes the two buttons split the width the faces leave.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setFaceViewListener(FaceViewListener listener) {
        mListener = listener;
    }
}
