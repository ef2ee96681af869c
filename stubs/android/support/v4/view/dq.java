// Stand-in for the support library's page transformer (android.support.v4.view.dq).
package android.support.v4.view;

import android.view.View;

public interface dq {
    void a(View page, float position);
}
