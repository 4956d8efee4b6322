/*
 * Sends synchronization commands for one site to the content provider by inserting a row whose
 * command column is 0 for startSynchro or 1 for syncInternal, each on its own contract URI built
 * from address and user, and returns the URI that insert yields.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;

public class SiteSynchroManager {
    /**
     * Static, so each new instance replaces the resolver used by every instance; the last one
     * constructed wins.
     */
    private static ContentResolver _contentResolver;

    public SiteSynchroManager(ContentResolver cr)
    {
        _contentResolver = cr;
    }

    public Uri startSynchro(String address, long user) {
        Uri uri = TydomContract.TydomSynchroContract.getUri(address, user);
        ContentValues cv = new ContentValues();
        cv.put("command", 0);
        return _contentResolver.insert(uri, cv);
    }

    public Uri syncInternal(String address, long user) {
        Uri uri = TydomContract.TydomSynchroContract.getInternalUri(address, user);
        ContentValues cv = new ContentValues();
        cv.put("command", 1);
        return _contentResolver.insert(uri, cv);
    }
}
