// Stand-in for the app's C++ side, which Qt loads and which is not rebuilt here: a Robolectric shadow
// of AndroidActivity whose native controlActionRequestJava prints each action it gets and keeps them
// in order.
package com.ixmero;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(AndroidActivity.class)
public class ShadowAndroidActivity extends ShadowActivity {
    /*
    * The actions received, oldest first.
    * */
    public static final List<String> actions = new ArrayList<>();

    @Implementation
    protected static void controlActionRequestJava(String action) {
        System.out.println("native side: controlActionRequestJava(" + action + ")");
        actions.add(action);
    }
}
