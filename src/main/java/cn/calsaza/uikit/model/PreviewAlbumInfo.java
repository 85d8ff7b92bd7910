/*
 * Carries the album preview's state between screens as a Parcelable: the list of selectable items
 * plus counters that the preview updates as items are picked. The constructor keeps the given list
 * by reference, so changes to its items are seen by whoever holds the same list. The counters
 * change only through setters.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the album preview shows and edits: the albums, the kind chosen so far (0 nothing,
 * 1 a video, 2 photos), how many are selected, the next select order, the most that may be
 * selected and the page to start on.
 */
public class PreviewAlbumInfo implements Parcelable {

    private final List<SelectAlbum> selectAlbumList;
    private int currentAlbumType;
    private int selectAlbumCount;
    private int selectAlbumIndex;
    /**
     * The maximum count and the start page are fixed at construction and have no setters.
     */
    private final int maxAlbumCount;
    private final int previewStartPos;

    public PreviewAlbumInfo(List<SelectAlbum> selectAlbumList, int currentAlbumType, int selectAlbumCount,
                            int maxAlbumCount, int previewStartPos) {
        this.selectAlbumList = selectAlbumList;
        this.currentAlbumType = currentAlbumType;
        this.selectAlbumCount = selectAlbumCount;
        // The next select order starts equal to the current count, so 2 selected gives an index of
        // 2. It is parcelled separately and can then move apart from the count through its own
        // setter.
        this.selectAlbumIndex = selectAlbumCount;
        this.maxAlbumCount = maxAlbumCount;
        this.previewStartPos = previewStartPos;
    }

    private PreviewAlbumInfo(Parcel in) {
        // A fresh ArrayList is filled from the parcel, so an unparcelled copy does not share the
        // list object with the sender.
        selectAlbumList = new ArrayList<>();
        in.readTypedList(selectAlbumList, SelectAlbum.CREATOR);
        currentAlbumType = in.readInt();
        selectAlbumCount = in.readInt();
        selectAlbumIndex = in.readInt();
        maxAlbumCount = in.readInt();
        previewStartPos = in.readInt();
    }

    public List<SelectAlbum> getSelectAlbumList() {
        return selectAlbumList;
    }

    public int getCurrentAlbumType() {
        return currentAlbumType;
    }

    public void setCurrentAlbumType(int currentAlbumType) {
        this.currentAlbumType = currentAlbumType;
    }

    public int getSelectAlbumCount() {
        return selectAlbumCount;
    }

    public void setSelectAlbumCount(int selectAlbumCount) {
        this.selectAlbumCount = selectAlbumCount;
    }

    public int getSelectAlbumIndex() {
        return selectAlbumIndex;
    }

    public void setSelectAlbumIndex(int selectAlbumIndex) {
        this.selectAlbumIndex = selectAlbumIndex;
    }

    public int getMaxAlbumCount() {
        return maxAlbumCount;
    }

    public int getPreviewStartPos() {
        return previewStartPos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, then five ints in the same order the Parcel constructor reads them;
        // both sides must change together.
        dest.writeTypedList(selectAlbumList);
        dest.writeInt(currentAlbumType);
        dest.writeInt(selectAlbumCount);
        dest.writeInt(selectAlbumIndex);
        dest.writeInt(maxAlbumCount);
        dest.writeInt(previewStartPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreviewAlbumInfo> CREATOR = new Creator<PreviewAlbumInfo>() {
        @Override
        public PreviewAlbumInfo createFromParcel(Parcel in) {
            return new PreviewAlbumInfo(in);
        }

        @Override
        public PreviewAlbumInfo[] newArray(int size) {
            return new PreviewAlbumInfo[size];
        }
    };
}
