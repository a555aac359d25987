package com.bravimex.rshub.adplatform.data;

import java.util.List;

/**
 * The offers of one answer, after filtering.
 */
public class AppFeedData {
    private List<AppData> appDataList;

    public List<AppData> getAppDataList() {
        return appDataList;
    }

    public void setAppDataList(List<AppData> appDataList) {
        this.appDataList = appDataList;
    }
}
