/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api;

/**
 * The engine's transaction; the stand-in keeps its data in memory and needs no state for it.
 */
public class SharkTransaction {
}
