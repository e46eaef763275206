/*
 * Hands callers the single shared ad API instance, backed by MetaAdApiImpl.
 */
package app.ads.api;

import app.ads.api.contract.AdApi;
import app.ads.api.impl.MetaAdApiImpl;

public final class AdApiProvider {
    public static AdApi getApi(){
        return MetaAdApiImpl.getInstance();
    }
}
