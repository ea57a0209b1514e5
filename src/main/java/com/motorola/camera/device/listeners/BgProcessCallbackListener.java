/*
 * Describes the data a background-processing callback carries and the codes used to read it. Data
 * bundles a sequence id, a command code, a snapshot type and a payload buffer. Its int snap type
 * is converted through SnapType.fromIdx, so unknown values become UNKNOWN rather than null.
 * CallbackType maps an ordinal back to a constant, and SnapType pairs each index with a suffix
 * string.
 */
package com.motorola.camera.device.listeners;

import android.util.SparseArray;

import com.motorola.camera.device.FaceBeauty;

import java.nio.ByteBuffer;

public interface BgProcessCallbackListener extends CallableEventListener<BgProcessCallbackListener.Data> {
    public static class Data {
        public final int mSeqId;
        public final int mCmd;
        public final SnapType mSnapType;
        public final ByteBuffer mData;
        public final FaceBeauty[] mBeautyFaceData;

        /**
         * snapType is an index, not an ordinal; for example 6 maps to VIDEO_HDR and 9 maps to
         * UNKNOWN.
         */
        public Data(int seqId, int cmd, int snapType, ByteBuffer data, FaceBeauty[] beautyFaceData) {
            mSeqId = seqId;
            mCmd = cmd;
            mSnapType = SnapType.fromIdx(snapType);
            mData = data;
            mBeautyFaceData = beautyFaceData;
        }

        @Override
        public String toString() {
            // Reports the buffer's capacity rather than its remaining bytes, or NA when the buffer
            // is null; beauty face data is not printed.
            return new StringBuilder()
                    .append(Data.class.getSimpleName())
                    .append(" mSeqId:").append(mSeqId)
                    .append(", mCmd:").append(mCmd)
                    .append(", mSnapType:").append(mSnapType)
                    .append(", mData.size:").append(mData != null ? mData.capacity() : "NA")
                    .toString();
        }
    }

    public static enum CallbackType {
        BEAUTY_FACE, ERROR, DISCONNECT, POSTVIEW, JPEG, VIDEO, METADATA, DONE, UNKNOWN;

        /**
         * Only POSTVIEW, JPEG, VIDEO, DONE, METADATA and BEAUTY_FACE are matched; the ordinals of
         * ERROR, DISCONNECT and UNKNOWN, and any out-of-range value, all return UNKNOWN.
         */
        public static CallbackType fromOrdinal(int ordinal) {
            return POSTVIEW.ordinal() == ordinal ? POSTVIEW :
                    JPEG.ordinal() == ordinal ? JPEG :
                    VIDEO.ordinal() == ordinal ? VIDEO :
                    DONE.ordinal() == ordinal ? DONE :
                    METADATA.ordinal() == ordinal ? METADATA :
                    BEAUTY_FACE.ordinal() == ordinal ? BEAUTY_FACE :
                    UNKNOWN;
        }
    }

    public static enum SnapType {
        NORMAL(0, ""),
        BEST_SHOT(1, "_COVER"),
        ALT_BEST_SHOT_2(2, "_TP2"),
        ALT_BEST_SHOT_3(3, "_TP3"),
        ALT_BEST_SHOT_4(4, "_TP4"),
        ALT_BEST_SHOT_5(5, "_TP5"),
        VIDEO_HDR(6, "_HDR"),
        UNKNOWN(-1, "");

        /**
         * Keyed by mIdx, not by ordinal; the static block below fills it once the constants exist,
         * and UNKNOWN is stored under -1.
         */
        private static SparseArray<SnapType> mLookup = new SparseArray<SnapType>();

        static {
            for (SnapType snapType : SnapType.values()) {
                mLookup.put(snapType.mIdx, snapType);
            }
        }

        public final int mIdx;
        public final String mSuffix;

        private SnapType(int idx, String suffix) {
            mIdx = idx;
            mSuffix = suffix;
        }

        public static SnapType fromIdx(int idx) {
            SnapType result = mLookup.get(idx);
            if (result == null) {
                result = UNKNOWN;
            }

            return result;
        }

        /**
         * False for NORMAL and UNKNOWN, whose suffix is empty.
         */
        public boolean hasSuffix() {
            return mSuffix != null && !mSuffix.isEmpty();
        }

    }

    /**
     * Called when there is an event related to this callback
     */
    public abstract void onProgressCallBack(int seqId, int useCase, int indicator, int timeMs);
}
