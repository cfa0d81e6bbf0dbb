/*
 * Three-level region tree for a picker. A province holds its cities in district, each city holds
 * its areas in its own district, and every level returns fullname as its picker text. Because the
 * code, fullname and district keys repeat at the first two levels, the same JSON shape nests
 * inside itself.
 */
package com.zenbeza.pangu.retrofit.model;

import com.bigkoo.pickerview.model.IPickerViewData;
import java.util.List;

/**
 * A province of the region table; field names match the JSON keys, since Gson reads fields.
 */
public class JsonBean implements IPickerViewData {

    /**
     * code is kept as a string, so it is matched as exact text rather than as a number.
     */
    private String code;
    private String fullname;
    private List<CityBean> district;

    public String getCode() {
        return code;
    }

    public String getFullname() {
        return fullname;
    }

    public List<CityBean> getDistrict() {
        return district;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setDistrict(List<CityBean> district) {
        this.district = district;
    }

    @Override
    public String getPickerViewText() {
        // The picker label comes straight from fullname. code is never shown.
        return fullname;
    }

    public static class CityBean implements IPickerViewData {

        private String code;
        private String fullname;
        /**
         * The city's own list of areas, under the same district key as the province's city list.
         */
        private List<AreaBean> district;

        public String getCode() {
            return code;
        }

        public String getFullname() {
            return fullname;
        }

        public List<AreaBean> getDistrict() {
            return district;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public void setDistrict(List<AreaBean> district) {
            this.district = district;
        }

        @Override
        public String getPickerViewText() {
            return fullname;
        }

        /**
         * Leaf level: AreaBean has no district field, so the tree stops after three levels.
         */
        public static class AreaBean implements IPickerViewData {

            private String code;
            private String fullname;

            public String getCode() {
                return code;
            }

            public String getFullname() {
                return fullname;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setFullname(String fullname) {
                this.fullname = fullname;
            }

            @Override
            public String getPickerViewText() {
                return fullname;
            }
        }
    }
}
