// Stand-in for Qt's Android binding QtService: Qt, the host that loads this app's Java side, is not
// rebuilt here; this only gives AndroidService its Android base class.
package org.qtproject.qt5.android.bindings;

import android.content.Intent;
import android.os.IBinder;

public class QtService extends android.app.Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
