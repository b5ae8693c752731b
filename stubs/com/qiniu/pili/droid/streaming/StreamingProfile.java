package com.qiniu.pili.droid.streaming;

import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the Pili streaming profile: where to publish (a stream description or a publish
 * URL). Keeps what it is given.
 */
public class StreamingProfile {

    /** A stream as the server describes it (JSON). */
    public static class Stream {
        private final JSONObject json;

        public Stream(JSONObject json) {
            this.json = json;
        }

        public JSONObject toJSONObject() {
            return json;
        }

        public String getStreamId() {
            return json == null ? null : json.optString("id", null);
        }
    }

    private Stream stream;
    private URI publishUrl;

    public StreamingProfile setStream(Stream stream) {
        this.stream = stream;
        return this;
    }

    public Stream getStream() {
        return stream;
    }

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        if (url == null) {
            throw new URISyntaxException("null", "publish url is null");
        }
        URI uri = new URI(url);
        if (uri.getScheme() == null) {
            throw new URISyntaxException(url, "publish url has no scheme");
        }
        this.publishUrl = uri;
        return this;
    }

    public URI getPublishUrl() {
        return publishUrl;
    }
}
