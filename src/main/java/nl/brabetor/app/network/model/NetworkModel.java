package nl.brabetor.app.network.model;

/**
 * Describes a NetworkManager request. methodType "getNonBody" is a GET without a body; any other
 * value names the HTTP method, sent with an empty JSON body.
 */
public class NetworkModel {
    private boolean haveParam;
    private boolean hasAuthToken;
    private String methodType = "getNonBody";

    public void setHaveParam(boolean haveParam) {
        this.haveParam = haveParam;
    }

    public void setHasAuthToken(boolean hasAuthToken) {
        this.hasAuthToken = hasAuthToken;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public boolean hasAuthToken() {
        return hasAuthToken;
    }

    public String getMethodType() {
        return methodType;
    }
}
