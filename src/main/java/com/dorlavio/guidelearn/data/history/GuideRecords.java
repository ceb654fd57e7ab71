/*
 * Holds GuideRecord, a history row parsed from a JSON object, whose equality depends only on dxh
 * so that lists can drop repeats of the same record.
 */
package com.dorlavio.guidelearn.data.history;

import org.json.JSONObject;

import java.util.Objects;

public class GuideRecords {
    public static class GuideRecord {
        private String userId;
        private String checkTime;
        private String dxh;
        private String previewImgPath;
        private String sid;
        private boolean loaded = false;

        public GuideRecord() {

        }

        /**
         * Fields are filled in order; if a key is missing or mistyped, the exception is printed
         * and that field and every later one stay null. userId is read as a number and kept as its
         * decimal string, e.g. 42 becomes "42".
         */
        public GuideRecord(JSONObject json) {
            try {
                userId = json.getInt("userId") + "";
                checkTime = json.getString("checkTime");
                dxh = json.getString("dxh");
                previewImgPath = json.getString("previewImgPath");
                sid = json.getString("sid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getDxh() {
            return dxh;
        }

        public String getCheckTime() {
            return checkTime;
        }

        public String getPreviewImgPath() {
            return previewImgPath;
        }

        @Override
        public boolean equals(Object o) {
            // Only dxh is compared, so rows with the same dxh but different check times are equal,
            // and two rows with null dxh are equal too.
            return o instanceof GuideRecord && Objects.equals(dxh, ((GuideRecord) o).getDxh());
        }

        @Override
        public int hashCode() {
            // Hashes dxh alone to match equals; a null dxh hashes to 0.
            return Objects.hashCode(dxh);
        }
    }
}
