/*
 * Checks whether any account of the ACCOUNT_TYPE_GOOGLE type on the device ends with the
 * USER_DOMAIN_MOTOROLA suffix. The accounts are read once in the constructor.
 */
package com.motorola.camera;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class AuthManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final String USER_DOMAIN_MOTOROLA = "@corp.example";

    private Account[] mAccounts;

    public AuthManager(Context context){
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Kept as a snapshot, so accounts added after construction are not seen by
        // isUserAMotorolan.
        mAccounts = manager.getAccountsByType(ACCOUNT_TYPE_GOOGLE);
    }

    public boolean isUserAMotorolan(){

        boolean result = false;
        for(Account account : mAccounts){
            // A plain suffix test with case kept.
            if(account.name.endsWith(USER_DOMAIN_MOTOROLA)) {
                result = true;
                break;
            }
        }

        if(Util.DEBUG){
            Log.d(TAG, "company account on device: " + result);
        }
        return result;
    }

}
