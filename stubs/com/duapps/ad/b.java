// Stand-in for the DU ad SDK's ad-choices view: a plain View for an ad (a native ad or its
// placement id).
package com.duapps.ad;

import android.content.Context;
import android.view.View;

public class b extends View {

    public b(Context context, Object ad, boolean expand) {
        super(context);
    }
}
