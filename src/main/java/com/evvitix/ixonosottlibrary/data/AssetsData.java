/*
 * Wraps an ordered list of AssetData on top of the GenericData base. It parcels the base part
 * before the list, so the reading constructor can undo it in the same order. Equality needs the
 * base comparison to pass and the lists to match element by element; hasValidUrl looks only at the
 * first asset.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AssetsData extends GenericData implements Parcelable {
    /** FW tag */
    public static final String TAG = AssetsData.class.getSimpleName();

    /** Assets data. */
    private List<AssetData> mAssetsData;

    /**
     * super(in) must run first because the base fields sit ahead of the list in the parcel; the
     * list is created empty and then filled by readTypedList.
     */
    protected AssetsData(Parcel in) {
        super(in);
        mAssetsData = new ArrayList<>();
        in.readTypedList(mAssetsData, AssetData.CREATOR);
    }

    public AssetsData() {
        mAssetsData = new ArrayList<>();
    }

    public static final Creator<AssetsData> CREATOR = new Creator<AssetsData>() {
        @Override
        public AssetsData createFromParcel(Parcel in) {
            return new AssetsData(in);
        }

        @Override
        public AssetsData[] newArray(int size) {
            return new AssetsData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof AssetsData) {
            AssetsData obj = (AssetsData) o;
            return super.equals(o) && this.assetsDataEquals(obj.getAssetsData());
        }
        return false;
    }

    /**
     * Order matters: the same assets in a different order make the lists unequal.
     */
    private boolean assetsDataEquals(List<AssetData> objAssetsData) {
        if (objAssetsData.size() != mAssetsData.size()) {
            return false;
        }
        for (int i = 0; i < mAssetsData.size(); i++) {
            if (!mAssetsData.get(i).equals(objAssetsData.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mAssetsData);
    }

    public void setAssetsData(List<AssetData> assetsData) {
        this.mAssetsData = assetsData;
    }

    public List<AssetData> getAssetsData() {
        return mAssetsData;
    }

    /**
     * Only the first asset decides; for example, an empty list gives false, and a first asset
     * whose URL is "" gives false even if later assets have URLs.
     */
    public boolean hasValidUrl() {
        return mAssetsData.size() > 0 && !"".equals(mAssetsData.get(0).getUrl());
    }
}
