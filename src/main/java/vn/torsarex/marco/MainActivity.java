/*
 * Launch screen: it inflates activity_main and applies the app font to the whole view tree under
 * content, and its buttons' handlers come from BaseActivity.
 */
package vn.torsarex.marco;

import android.os.Bundle;

import vn.torsarex.marco.helper.TypefaceUtil;

/**
 * The launcher: Login and Register buttons, handled by BaseActivity. Logout opens it again.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TypefaceUtil.overrideFonts(findViewById(R.id.content));
    }
}
