// Stand-in for Fast Android Networking's Priority (not served here); see AndroidNetworking.
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only MEDIUM here; the library also has LOW, HIGH and IMMEDIATE.
     */
    MEDIUM
}
