// Stand-in for Sophisticated Core's IInventoryPartHandler: a part of a storage's inventory; Default is the plain part.
package net.p3pp3rf1y.sophisticatedcore.inventory;

public interface IInventoryPartHandler {
    final class Default implements IInventoryPartHandler {}
}
