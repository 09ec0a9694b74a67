// Stand-in for Qt's Android binding QtApplication: Qt, the host that loads this app's Java side, is
// not rebuilt here; this only gives AndroidApplication its Android base class.
package org.qtproject.qt5.android.bindings;

public class QtApplication extends android.app.Application {
}
