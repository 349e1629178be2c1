// Stand-in for the AdWhirl SDK's banner layout: a plain view in which no real ad is ever shown.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    public final String key;
    public AdWhirlInterface adWhirlInterface;
    public int maxWidth, maxHeight;

    public AdWhirlLayout(Activity activity, String key) {
        super(activity);
        this.key = key;
    }

    public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
        this.adWhirlInterface = adWhirlInterface;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
