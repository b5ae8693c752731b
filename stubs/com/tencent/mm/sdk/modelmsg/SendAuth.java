package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK sign-in request and answer.
 */
public final class SendAuth {

    public static final int COMMAND_TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public Req() {
        }

        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return COMMAND_TYPE;
        }

        @Override
        public boolean checkArgs() {
            return scope != null && !scope.isEmpty() && scope.length() <= 1024
                    && (state == null || state.length() <= 1024);
        }

        @Override
        public void toBundle(Bundle bundle) {
            // Unlike the WeChat SDK, whose bundle keys start with _wxapi_, this stub uses its own
            // key prefix, so neither can read a request the other wrote.
            super.toBundle(bundle);
            bundle.putString("_wxstandin_sendauth_req_scope", scope);
            bundle.putString("_wxstandin_sendauth_req_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scope = bundle.getString("_wxstandin_sendauth_req_scope");
            state = bundle.getString("_wxstandin_sendauth_req_state");
        }
    }

    public static class Resp extends BaseResp {
        /** The one-time code the app trades for an access token. */
        public String code;
        public String state;
        public String url;
        public String lang;
        public String country;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return COMMAND_TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            // As in Req, these keys differ from the WeChat SDK's _wxapi_ keys, so a sign-in answer
            // written by WeChat is not read here.
            super.toBundle(bundle);
            bundle.putString("_wxstandin_sendauth_resp_code", code);
            bundle.putString("_wxstandin_sendauth_resp_state", state);
            bundle.putString("_wxstandin_sendauth_resp_url", url);
            bundle.putString("_wxstandin_sendauth_resp_lang", lang);
            bundle.putString("_wxstandin_sendauth_resp_country", country);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxstandin_sendauth_resp_code");
            state = bundle.getString("_wxstandin_sendauth_resp_state");
            url = bundle.getString("_wxstandin_sendauth_resp_url");
            lang = bundle.getString("_wxstandin_sendauth_resp_lang");
            country = bundle.getString("_wxstandin_sendauth_resp_country");
        }
    }
}
