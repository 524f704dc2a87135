/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

public class SubmitScoreResponse extends RequestResponse {
    public SubmitScoreResponse(String request, ErrorCode error) {
        super(request, error);
    }
}
