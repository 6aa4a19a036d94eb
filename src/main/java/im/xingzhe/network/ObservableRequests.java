/*
 * Nests a CallBuilder subclass whose addParam returns the nested type, so a chain of addParam
 * calls keeps that type.
 */
package im.xingzhe.network;

import okhttp3.Call;

public class ObservableRequests {

    public static class CallBuilder extends im.xingzhe.network.CallBuilder {
        public CallBuilder(Call call) {
            super(call);
        }

        @Override
        public CallBuilder addParam(String key, Object value) {
            super.addParam(key, value);
            return this;
        }
    }
}
