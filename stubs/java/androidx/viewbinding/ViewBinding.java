// Stand-in for androidx.viewbinding:viewbinding, which no registry here serves: the member the bindings call.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
