// Stand-in for the messaging and call service SDK (io.agora.rtm), which can't be had here:
// a small in-process replacement, written from this project's calls.
package io.agora.rtm;

/** Why a request failed: 1 refused (not logged in, not joined, not pending, bad argument), 4 peer offline, 5 bad token. */
public class ErrorInfo {
    private final int code;
    private final String description;

    public ErrorInfo(int code) {
        this(code, "");
    }

    public ErrorInfo(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ErrorInfo " + code + ": " + description;
    }
}
