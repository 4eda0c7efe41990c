/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): the called members only. */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
