/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.target;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.dependency.Dependency;

import java.util.ArrayList;
import java.util.List;

/** A target that dependencies start or end at. */
public abstract class DependentTarget extends Target {
    private final List<Dependency> inDependencies = new ArrayList<>();
    private final List<Dependency> outDependencies = new ArrayList<>();

    public DependentTarget(Package pkg, String identifierName) {
        super(pkg, identifierName);
    }

    public void addDependencyOut(Dependency d) {
        outDependencies.add(d);
    }

    public void addDependencyIn(Dependency d) {
        inDependencies.add(d);
    }

    public void removeDependencyOut(Dependency d) {
        outDependencies.remove(d);
    }

    public void removeDependencyIn(Dependency d) {
        inDependencies.remove(d);
    }

    /** The dependencies that start at this target. */
    public List<Dependency> dependentsAsList() {
        return new ArrayList<>(outDependencies);
    }

    public void removeAllInDependencies() {
        for (Dependency d : new ArrayList<>(inDependencies)) getPackage().removeDependency(d, false);
    }

    public void removeAllOutDependencies() {
        for (Dependency d : new ArrayList<>(outDependencies)) getPackage().removeDependency(d, false);
    }
}
