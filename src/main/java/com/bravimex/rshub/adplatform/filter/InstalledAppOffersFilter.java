package com.bravimex.rshub.adplatform.filter;

import android.content.Context;

import com.bravimex.rshub.adplatform.category.AdType;
import com.bravimex.rshub.adplatform.data.AppData;
import com.bravimex.rshub.adplatform.util.Utils;

/**
 * Implments the OfferFilter interface for filtering the exist the app in mobile
 */
public class InstalledAppOffersFilter implements OffersFilter{

    private Context mContext;

    public InstalledAppOffersFilter(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Link offers always pass. App offers pass only while their package is not installed. The ad
     * type must be a decimal integer string, or parseInt throws.
     */
    @Override
    public boolean accept(AppData appData) {
        boolean ifAccept = false;
        if (Integer.parseInt(appData.getAdType()) == AdType.AD_TYPE_LINK){
            // link offers are always accepted
            ifAccept = true;
        }else if(Utils.isAppInstalled(mContext, appData.getPackageName()) == false){
            ifAccept = true;
        }
        return ifAccept;
    }
}
