/* Stand-in for the Android Market API client's messages: the apps query and its answer. */
package com.gc.android.market.api.model;

import java.util.List;

/**
 * Plain classes stand in for the real protocol buffer messages and carry only the fields that the
 * query and its answer need.
 */
public class Market {

    public static class RequestContext {
        private String androidId;

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public String getAndroidId() {
            return androidId;
        }
    }

    public static class ResponseContext {
    }

    public static class App {
        private final String packageName;
        private final int versionCode;

        public App(String packageName, int versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    public static class AppsRequest {
        private String query;
        private int startIndex;
        private int entriesCount;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getQuery() {
            return query;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEntriesCount() {
            return entriesCount;
        }

        public static class Builder {
            private final AppsRequest request = new AppsRequest();

            public Builder setQuery(String query) {
                request.query = query;
                return this;
            }

            public Builder setStartIndex(int startIndex) {
                request.startIndex = startIndex;
                return this;
            }

            public Builder setEntriesCount(int entriesCount) {
                request.entriesCount = entriesCount;
                return this;
            }

            /**
             * Ignores the flag, where the real request carries it to ask for extended app details.
             */
            public Builder setWithExtendedInfo(boolean withExtendedInfo) {
                return this;
            }

            public AppsRequest build() {
                return request;
            }
        }
    }

    public static class AppsResponse {
        private final List<App> apps;

        public AppsResponse(List<App> apps) {
            this.apps = apps;
        }

        public List<App> getAppList() {
            return apps;
        }
    }
}
