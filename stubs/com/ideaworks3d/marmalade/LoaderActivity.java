// Stand-in for the Marmalade engine's LoaderActivity (not rebuilt here): the activity that hosts the
// game's native code. It only keeps the running activity for LoaderAPI and the bridges.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
