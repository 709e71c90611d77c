package com.calterex.braecowaiter.Interfaces;

import java.util.ArrayList;

public interface OnSetCategoryDeleteMultiAsyncTaskListener {
    /**
     * success passes deleteDishIdList, an ArrayList of Integer values.
     */
    void success(ArrayList<Integer> deleteDishIdList);

    void fail(String errmsg);

    void signOut();
}
