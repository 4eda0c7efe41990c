/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): the called members only. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view where an ad's AdChoices icon would go. */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
