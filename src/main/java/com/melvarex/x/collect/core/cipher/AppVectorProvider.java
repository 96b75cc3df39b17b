/*
 * Supplies initialization vector bytes from the same manifest app key that AppKeyProvider reads,
 * applying the same stripping but keeping everything from index 16 on, so the two providers split
 * one key without overlap.
 */
package com.melvarex.x.collect.core.cipher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvarex.location.collect.core.Constants;
import com.melvarex.x.log.SWLog;

public class AppVectorProvider implements VectorProvider {

    private Context context;

    public AppVectorProvider(Context context) {
        this.context = context;
    }

    public AppVectorProvider() {
    }

    @Override
    public byte[] getVector(){
        // Without a context the vector is zero length rather than an exception.
        if(context == null) {
            return new byte[0];
        }
        Bundle metaData = null;
        try{
            metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e){
            SWLog.tag("e").w(e, "getVector fail 1");
        }
        // A lookup failure above is only logged, then reported through this exception.
        if (metaData == null){
            throw new RuntimeException("Have you set APP_KEY and APP_ID correctly? Please check your it in AndroidManifest.xml file");
        }
        String appKey = metaData.getString(Constants.ENCODED_APP_KEY);
        if(TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("APP_KEY is null,please check your client key in AndroidManifest.xml file");
        }

        try {
            String replace = appKey.replaceAll(new String(new byte[]{(byte) 0x2D}), new String(new byte[]{}));
            // A 32-character stripped key yields characters 16 to 31; fewer than 16 characters
            // makes substring throw, caught below and returned as a zero-length array.
            return replace.substring(16).getBytes("UTF-8");
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getVector fail 2");
        }
        return new byte[0];
    }

}
