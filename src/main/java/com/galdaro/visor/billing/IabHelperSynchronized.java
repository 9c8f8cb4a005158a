/*
 * Extends OpenIabHelper, adding a reentrant lock, a condition made from it, an access flag
 * starting true and a current-operation field.
 */
package com.galdaro.visor.billing;

import android.content.Context;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.onepf.oms.OpenIabHelper;

public class IabHelperSynchronized extends OpenIabHelper {

    private static final String LOG_TAG = IabHelperSynchronized.class.getSimpleName();
    private static final boolean verbose = false;
    private String mCurrentOperation;
    private ReentrantLock mLock;
    private Condition mCanAccess;
    private boolean accesible = true;

    public IabHelperSynchronized(@NotNull Context context, OpenIabHelper.Options options) {
        super(context, options);
        mLock = new ReentrantLock();
        // The condition is bound to mLock, so awaiting or signalling it requires holding mLock.
        mCanAccess = mLock.newCondition();
    }
}
