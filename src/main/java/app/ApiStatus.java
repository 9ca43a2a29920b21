package app;

/**
 * Status codes of API responses.
 */
public enum ApiStatus {
    OK(0);

    private final int code;

    ApiStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
