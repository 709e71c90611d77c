package com.calterex.braecowaiter.Interfaces;

import java.util.ArrayList;

public interface OnSetCategoryDeleteMultiAsyncTaskListener {
    /**
     * success passes deleteCategoryIdList, an ArrayList of Integer values.
     */
    void success(ArrayList<Integer> deleteCategoryIdList);

    void fail(String errmsg);

    void signOut();
}
