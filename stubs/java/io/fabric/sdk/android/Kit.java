// Stand-in for Fabric's SDK: the type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
