// Stand-in for Qt's Android binding QtActivity: Qt, the host that loads this app's Java side, is not
// rebuilt here; this only gives AndroidActivity its Android base class.
package org.qtproject.qt5.android.bindings;

/**
 * Empty, unlike Qt's QtActivity, which starts Qt.
 */
public class QtActivity extends android.app.Activity {
}
