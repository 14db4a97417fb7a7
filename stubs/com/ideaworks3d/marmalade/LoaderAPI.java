// Stand-in for the Marmalade engine's LoaderAPI (not rebuilt here): the calls the bridges make into
// the engine from the game thread.
package com.ideaworks3d.marmalade;

public class LoaderAPI {
    public static LoaderActivity getActivity() {
        return LoaderActivity.m_Activity;
    }

    /**
     * Lets the calling game thread wait ms milliseconds while the UI thread runs.
     */
    public static void s3eDeviceYield(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
