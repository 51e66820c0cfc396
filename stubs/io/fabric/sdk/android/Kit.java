// Stand-in for the crash-reporting service's kit type: the service is not served here.
package io.fabric.sdk.android;

public abstract class Kit {
}
