// Stand-in for the old Mortar API (only Mortar 0.19 is served, and it has none of these types).
package mortar;

/** Names a scope and gives the Dagger module of its child graph. */
public interface Blueprint {
  String getMortarScopeName();

  Object getDaggerModule();
}
