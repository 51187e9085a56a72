/*
 * Empty final class with no members, holding no state or behavior.
 */
package org.telvara.mochi;

public final class MochiApplication_ComponentTreeDeps {
}
