/* Stand-in for Fabric's Kit base type (not served here): something that can be handed to Fabric.with. */
package io.fabric.sdk.android;

public abstract class Kit {
}
