/*
 * Holds a parsed response whose nested "resourceReference" object carries a "resourceURL" value,
 * which getResourceUrl returns.
 */
package com.att.billing.responses;

import com.google.gson.annotations.SerializedName;

public final class ResourceReferenceResponse {

    public static final class ResourceReference {
        @SerializedName("resourceURL")
        public String resourceUrl;
    }

    @SerializedName("resourceReference")
    private ResourceReference resourceReference;

    public final String getResourceUrl() {
        // Throws NullPointerException when the response had no "resourceReference" object.
        return resourceReference.resourceUrl;
    }
}
