/*
 * Parses member level labels into six tiers and renders each tier as a Chinese label or an Android
 * drawable resource id. The stored code is only the "LVn" prefix, which toString() and
 * toDrawableResource() use, while value() expects the longer form with a dot and tier name, so the
 * input and output formats differ.
 */
package com.calterex.braecowaiter.Enums;

import com.calterex.braecowaiter.R;

public enum LevelType {
    LV0("LV0"), LV1("LV1"), LV2("LV2"), LV3("LV3"), LV4("LV4"), LV5("LV5");

    String code;

    LevelType(String code) {
        this.code = code;
    }

    public static LevelType value(String code) {
        // Input must match a full label exactly; anything else, including a bare "LV3" or the text
        // that toString() produces, maps to LV0.
        switch (code) {
            case "LV0.黑铁":
                return LevelType.LV0;
            case "LV1.青铜":
                return LevelType.LV1;
            case "LV2.白银":
                return LevelType.LV2;
            case "LV3.黄金":
                return LevelType.LV3;
            case "LV4.白金":
                return LevelType.LV4;
            case "LV5.钻石":
                return LevelType.LV5;
            default:
                return LevelType.LV0;
        }
    }

    @Override
    public String toString() {
        // Output uses the "Lv.n" form, which value() does not accept back.
        switch (code) {
            case "LV0":
                return "Lv.0 黑铁级";
            case "LV1":
                return "Lv.1 青铜级";
            case "LV2":
                return "Lv.2 白银级";
            case "LV3":
                return "Lv.3 黄金级";
            case "LV4":
                return "Lv.4 白金级";
            case "LV5":
                return "Lv.5 钻石级";
            default:
                return "Lv.0 黑铁级";
        }
    }

    public int toDrawableResource() {
        switch (code) {
            case "LV0":
                return R.drawable.shape_lv0;
            case "LV1":
                return R.drawable.shape_lv1;
            case "LV2":
                return R.drawable.shape_lv2;
            case "LV3":
                return R.drawable.shape_lv3;
            case "LV4":
                return R.drawable.shape_lv4;
            case "LV5":
                return R.drawable.shape_lv5;
            default:
                return R.drawable.shape_lv0;
        }
    }

}
