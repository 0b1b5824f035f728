/*
 * Launch activity whose only own work is handing itself to AndroidUtils.init after the base
 * onCreate runs.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.init(this);
    }
}
