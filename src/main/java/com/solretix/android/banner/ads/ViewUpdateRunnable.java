/*
 * Calls release on the FloatingAdView when run, on whichever thread runs it.
 */
package com.solretix.android.banner.ads;

class ViewUpdateRunnable implements Runnable
{

    ViewUpdateRunnable(FloatingAdView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.release();
    }

    final FloatingAdView owner;
}
